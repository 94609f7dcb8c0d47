package com.ge.ams.me;

import com.ge.ams.domain.metamodel.Template;

/**
 * Manages template validation
 */
public interface TemplateConformance {
    /**
     * Validates a template
     * @param aTemplate the template to validate
     */
    public void validate(final Template aTemplate);
}
