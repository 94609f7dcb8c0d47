package com.ge.ams.me;

import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.QueryParameter;
import com.ge.ams.domain.metamodel.Group;
import com.ge.ams.domain.query.QueryResult;

/**
 * Interface for Group management service. Use Group management to create, update, delete and query group.
 */
public interface Groups extends Savable<Group> {

    /**
     * Gets an Group.
     *
     * @param aGroup Group to get.
     * @return Group
     * @throws AmsException if Group does not exist.
     */
    public Group get(Identifier aGroup);

    /**
     * Performs a query based on the provided query parameters.
     *
     * @param queryParameter defines the query parameters.
     * @return QueryResult of Group.
     */
    public QueryResult<Group> query(QueryParameter queryParameter);

    /**
     * Deletes a group of assets
     *
     * @param aGroup Group to delete.
     * @param aRetirementJustification retirement justification flag.
     */
    public void delete(Group aGroup, boolean aRetirementJustification);
}
