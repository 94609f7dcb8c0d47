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
     * @param externalId entity id
     * @param timestamp epoch timestamp in milliseconds
     * @return versions for this entity
     */
    public List<?> getEntities(String externalId, long timestamp);

    /**
     * Gets all versions for a part
     * @param externalId part id
     * @param timestamp epoch timestamp in milliseconds
     * @return versions for this part
     */
    public List<Part> getParts(String externalId, long timestamp);

    /**
     * Gets all versions for a template
     * @param externalId template id
     * @param timestamp epoch timestamp in milliseconds
     * @return versions for this template
     */
    public List<Template> getTemplates(String externalId, long timestamp);

    /**
     * Gets all versions for a classification
     * @param externalId classification id
     * @param timestamp epoch timestamp in milliseconds
     * @return versions for this classification
     */
    public List<Classification> getClassifications(String externalId, long timestamp);

}
