package com.ge.ams.me;

import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.event.EventType;
import com.ge.ams.domain.query.QueryResult;

/**
 * EventTypes
 */
public interface EventTypes extends Savable<EventType> {

    /**
     * Gets an specific event type
     * @param aType the type to get
     * @return an event type
     */
    public EventType get(Identifier aType);

    /**
     * Gets all external Event Type.
     *
     * @return QueryResult<EventType>
     */
    public QueryResult<EventType> getAllExternalEventTypes();

    /**
     * Gets all internal Event Type.
     *
     * @return QueryResult<EventType>
     */
    public QueryResult<EventType> getAllInternalEventTypes();

    /**
     * Gets all Event Type.
     *
     * @return QueryResult<EventType>
     */
    public QueryResult<EventType> getAllEventTypes();

    /**
     * Gets the URI of Classification Change Type.
     *
     * @return Classification Change Type URI
     */
    public String getClassificationChangeEventTypeUri();

    /**
     * Gets the URI of Part Change Type.
     *
     * @return Part Change Type URI
     */
    public String getPartChangeEventTypeUri();
}
