package com.ge.ams.me;

import com.ge.ams.domain.metamodel.Classification;

import java.util.Map;

/**
 * Manages class validation
 */
public interface ClassificationConformance {
    /**
     * Validates a classification
     * Returns a map of error codes and error messages
     * @param aClassification  the classification to validate
     * @return the validation messages
     */
    public Map<String, Object> validate(final Classification aClassification);

    /**
     * Validates the length of a classification (total number of parent/ancestor classes)
     * Returns a map of error codes and error messages
     * @param aClassification  the classification to validate
     * @return the validation messages
     */
    public Map<String, Object> validateCycle(final Classification aClassification);

    /**
     * Validates the name uniqueness of a classification
     * @param aClassification  the classification to validate
     */
    public void validateUniqueName(final Classification aClassification);
}
