/*
 * Flags a required attribute that has no values. A null or empty list yields a single violation
 * with a null value; otherwise the result is an empty list.
 */
package com.ge.ams.domain.constraints;

import com.ge.ams.domain.metamodel.Attribute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RequiredConstraint implements Constraint {

    private Attribute attribute;
    private boolean required = false;

    public RequiredConstraint(Attribute attribute, boolean required) {
        this.attribute = attribute;
        this.required = required;
    }

    @Override
    public List<Violation> validate(List<?> values) {
        // Arrays.asList returns a fixed-size list, so in the failing case callers cannot add to
        // the result.
        return required && (values == null || values.isEmpty()) ?
                        Arrays.asList(new Violation(this, attribute.getName(), null)) : new ArrayList<>();
    }

    @Override
    public String toString() {
        return String.format("Attribute %s is missing the value. ", attribute.getName());        
    }  
}
