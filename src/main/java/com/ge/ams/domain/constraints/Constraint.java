/*
 * Defines the contract every constraint follows: validate a list of attribute values and return
 * the violations found, an empty list when all pass. Violation carries the attribute key, the
 * offending value and a readable description built from the constraint's own text.
 */
package com.ge.ams.domain.constraints;

import com.google.common.base.Joiner;

import java.util.List;

public interface Constraint {
    
    public List<Violation> validate(List<?> values);
    
    public static class Violation {
        
        public final String key;
        public final String value;
        public final String description;
        
        protected Violation(Constraint constraint, String key, String value, String... additionalInfo) {
            this.key = key;
            this.value = value;
            // With a value, the description reads "<value> is violated <constraint>" plus any
            // extra info after "; ". With a null value, only the constraint's text is used.
            if (value != null) {
                this.description = String.format("%s is violated %s%s", 
                                        value, constraint, 
                                        additionalInfo.length == 0 ? "" : "; " + Joiner.on("; ").join(additionalInfo));
            } else {
                this.description = String.format("%s" , 
                        constraint, 
                        additionalInfo.length == 0 ? "" : "; " + Joiner.on("; ").join(additionalInfo));   
            }
        }
        
        public String toString() {
            return this.description;
        }
    }

}
