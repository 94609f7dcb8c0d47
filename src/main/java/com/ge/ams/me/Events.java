package com.ge.ams.me;

import com.ge.ams.common.util.Range;
import com.ge.ams.domain.DomainObject;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.QueryParameter;
import com.ge.ams.domain.event.Event;
import com.ge.ams.domain.query.QueryResult;

/**
 * Interface for Event management service. Use Event management to create, update, or query events.
 */
public interface Events extends Savable<Event> {

    /**
     * Gets an Event
     *
     * @param aEvent Event to get.
     * @return Event
     * @throws AmsException if Event does not exist.
     */
    public Event get(Identifier aEvent);

    /**
     * Performs a query based on the provided query parameters.
     *
     * @param queryParameter defines the query parameters.
     * @return QueryResult of Event.
     */
    public QueryResult<Event> query(QueryParameter queryParameter);

    /**
     * Gets all event for an asset by Identifier.
     * NOTE: This will NOT get all child asset events as well
     *
     * @param range Start at index and finish at index.
     * @param aAssetUri the asset uri.
     * @return QueryResult<Event>
     */
    public QueryResult<Event> getByAssetId(Range range, Identifier aAssetUri);

    /**
     * Gets all event URIs for an asset by Identifier. This is mainly used for data loading
     * since the full Event object is not required.
     *
     * @param aAssetUri the asset uri.
     * @param range Start at index and finish at index.
     * @return QueryResult<String>
     */
    public QueryResult<String> getEventUrisByAssetId(Range range, Identifier aAssetUri);

    /**
     * Creates a system event for a attribute change
     *
     * @param aExistingDo the existing domain object
     * @param aAssetUri the asset uri
     * @return the created event
     */
    public Event createAttributeChangeEvent(DomainObject aExistingDo, String aAssetUri);

}
