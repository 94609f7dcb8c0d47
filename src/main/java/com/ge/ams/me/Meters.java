package com.ge.ams.me;

import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.QueryParameter;
import com.ge.ams.domain.metamodel.Meter;
import com.ge.ams.domain.query.QueryResult;

import java.util.List;

/**
 * Interface for Meter management service. Use Meter management to create, update, delete, or query meters.
 */
public interface Meters extends Savable<Meter> {

    /**
     * Gets an Meter.
     *
     * @param aMeter Meter to get.
     * @return Meter
     * @throws AmsException if Meter does not exist.
     */
    public Meter get(Identifier aMeter);

    /**
     * Performs a query based on the provided query parameters.
     *
     * @param queryParameter defines the query parameters.
     * @return QueryResult of Meter.
     */
    public QueryResult<Meter> query(QueryParameter queryParameter);

    /**
     * Deletes a Meter.
     *
     * @param aMeter to delete.
     */
    public void delete(Meter aMeter);

    /**
     * Deletes list of meters.
     *
     * @param aMeters The list of meters to delete.
     */
    public void delete(List<Meter> aMeters);
}
