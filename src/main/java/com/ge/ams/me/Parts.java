package com.ge.ams.me;

import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.QueryParameter;
import com.ge.ams.domain.metamodel.Part;
import com.ge.ams.domain.query.QueryResult;

import java.util.List;

/**
 * Interface for Part management service. Use Part management to create, update, or query parts.
 */
public interface Parts extends Savable<Part> {

    /**
     * Gets an Part.
     *
     * @param aPart Part to get.
     * @return Part
     * @throws AmsException if Part does not exist.
     */
    public Part get(Identifier aPart);

    /**
     * Performs a query based on the provided query parameters.
     *
     * @param queryParameter defines the query parameters.
     * @return QueryResult of Part.
     */
    public QueryResult<Part> query(QueryParameter queryParameter);

    /**
     * Deletes a part
     * @param aPart  the part to delete
     */
    public void delete(Part aPart);

    /**
     * Deletes parts
     * @param aParts  the list of parts to delete
     */
    public void delete(List<Part> aParts);

}
