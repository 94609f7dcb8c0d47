package com.ge.ams.me;

import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.QueryParameter;
import com.ge.ams.domain.metamodel.Template;
import com.ge.ams.domain.query.QueryResult;

import java.util.List;

/**
 * Interface for Template management service
 */
public interface Templates extends Savable<Template> {

    /**
     * Performs a soft delete on list of template.
     * @param templates The list of template to delete.
     */
    public void delete(List<Template> templates);

    /**
     * Gets an Template for updating.
     *
     * @param aIdentifier Identifier of template to get.
     * @return Template
     * @throws AmsException if Template does not exist.
     */
    public Template get(Identifier aIdentifier);

    /**
     * Performs a query based on the provided query parameters.
     *
     * @param queryParameter defines the query parameters.
     * @return QueryResult of Template.
     */
    public QueryResult<Template> query(QueryParameter queryParameter);
}
