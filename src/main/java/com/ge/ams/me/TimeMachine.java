package com.ge.ams.me;

import com.ge.ams.domain.metamodel.Classification;
import com.ge.ams.domain.metamodel.Part;
import com.ge.ams.domain.metamodel.Template;

import java.util.List;

/**
 * Manage services for entities' versions
 */
public interface TimeMachine {

    /**
     * Gets all versions for an entity
     * @param uri entity uri
     * @param timestamp epoch timestamp in milliseconds
     * @return versions for this entity
     */
    public List<?> getEntities(String uri, long timestamp);

    /**
     * Gets all versions for a part
     * @param uri part uri
     * @param timestamp epoch timestamp in milliseconds
     * @return versions for this part
     */
    public List<Part> getParts(String uri, long timestamp);

    /**
     * Gets all versions for a template
     * @param uri template uri
     * @param timestamp epoch timestamp in milliseconds
     * @return versions for this template
     */
    public List<Template> getTemplates(String uri, long timestamp);

    /**
     * Gets all versions for a classification
     * @param uri classification uri
     * @param timestamp epoch timestamp in milliseconds
     * @return versions for this classification
     */
    public List<Classification> getClassifications(String uri, long timestamp);

}
