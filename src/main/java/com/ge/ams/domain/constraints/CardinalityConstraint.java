/*
 * Checks that the number of values given for an attribute lies within the cardinality's optional
 * min and max bounds, and reports at most one violation.
 */
package com.ge.ams.domain.constraints;

import com.ge.ams.domain.metamodel.Attribute;
import com.ge.ams.domain.metamodel.Cardinality;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.List;

public class CardinalityConstraint implements Constraint {

    private Attribute attribute;
    private Cardinality cardinality;

    public CardinalityConstraint(Attribute attribute, Cardinality cardinality) {
        this.attribute = attribute;
        this.cardinality = cardinality;
    }

    @Override
    public List<Violation> validate(List<?> values) {
        List<Violation> violations = new ArrayList<>();
        // A null list counts as no data to check rather than zero values, so it never breaks even
        // a min bound.
        if (values == null) {
            return violations;
        }
        int size = values.size();
        // A null min or max leaves that side open; with max 3 and 4 values, 3 < 4 fails.
        if ((cardinality.min() != null && cardinality.min() > size)
            || (cardinality.max() != null && cardinality.max() < size)) {
            // The value lists every element, with nulls printed as "null", e.g. [a,null,b].
            violations.add(new Violation(this, attribute.getName(), String.format("[%s]", Joiner.on(",").useForNull("null").join(values))));
        }
        return violations;
    }

    @Override
    public String toString() {
        return String.format("%s constraint: values size is not in range", cardinality);
    }

}
