package com.ge.ams.me;

import com.ge.ams.domain.metamodel.Part;

import java.util.Map;

/**
 * Manages part validation
 */
public interface PartConformance {
    /**
     * Validates a part
     * Returns a map of error codes and error messages
     * @param aPart   the part to validate
     * @return the validation messages
     */
    public Map<String, Object> validate(Part aPart);
}
