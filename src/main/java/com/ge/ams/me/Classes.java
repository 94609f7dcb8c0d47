package com.ge.ams.me;

import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.QueryParameter;
import com.ge.ams.domain.metamodel.Classification;

import java.util.List;

/**
 * Interface for Class management service
 */
public interface Classes extends Savable<Classification> {

    /**
     * Gets all root classes.
     *
     * @return List<Classification>
     */
    public List<Classification> getRootClasses();

    /**
     * Performs a query based on the provided query parameters.
     *
     * @param queryParameter defines the query parameters.
     * @return List of Class.
     */
    public List<Classification> query(QueryParameter queryParameter);

    /**
     * Performs a query based attributes of a template.
     *
     * @param attributeUris the attribute uris
     * @return List of Class.
     */
    public List<Classification> queryByAttributes(List<Identifier> attributeUris);

    /**
     * Deletes a class.
     * NOTE: This is not a soft delete LIKE in Assets.
     * However, parts will be removed if a part is not attached to other classes.
     */
    public void delete(Classification classification);

    /**
     * Delete multiple classes.
     *
     * @param classes A list of classes to be deleted
     */
    public void delete(List<Classification> classes);

}
