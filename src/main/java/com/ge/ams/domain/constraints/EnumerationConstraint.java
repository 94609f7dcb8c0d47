/*
 * Checks each value of an enumerable attribute against a fixed list of allowed strings. Each value
 * is first turned into its string form by the attribute's kind. The constructor passes to Checks
 * whether the kind is enumerable. validate reports one violation for each value that is not in the
 * list or cannot be converted.
 */
package com.ge.ams.domain.constraints;

import com.ge.ams.common.Checks;
import com.ge.ams.common.InternationalizedException;
import com.ge.ams.common.Message;
import com.ge.ams.domain.metamodel.Attribute;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.List;

public class EnumerationConstraint implements Constraint {

    private Attribute attribute;
    private List<String> enumeration = new ArrayList<>();

    public EnumerationConstraint(Attribute attribute, List<String> enumeration) {
        // The kind must be enumerable; INVALID_ARGUMENT and the reason text go to Checks.check for
        // the case where it is not.
        Checks.check(attribute.kind().isEnumerable(), Message.INVALID_ARGUMENT, new Object[]{"attribute", 
                        "attribute type is not appropriate for an enumeration constraint"});
        this.attribute = attribute;
        this.enumeration = enumeration;
    }

    @Override
    public List<Violation> validate(List<?> values) {
        List<Violation> violations = new ArrayList<>();
        if (values == null) {
            return violations;
        }
        for (Object value : values) {
            try {
                String valueStr = attribute.kind().asString(value);
                // Matching is exact string equality on the converted form, so repeated bad values
                // each yield their own violation.
                if (!enumeration.contains(valueStr)) {
                    violations.add(new Violation(this, attribute.getName(), valueStr));
                }
            } catch(InternationalizedException ex) {
                // A value the kind cannot convert is reported with its raw toString and the
                // exception text as extra info, and the loop moves on to the next value.
                violations.add(new Violation(this, attribute.getName(), value.toString(), ex.toString()));
            }
        }
        return violations;
    }

    @Override
    public String toString() {
        return String.format("Enumeration of %s constraint; value must be one of: [%s]", 
                        attribute.kind(), Joiner.on(",").join(enumeration));
    }
}
