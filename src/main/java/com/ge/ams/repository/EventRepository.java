/*
 * Declares read-only queries over event types and events. These cover external, internal or all
 * types, plus events filtered by parameters or by asset.
 */
package com.ge.ams.repository;

import com.ge.ams.common.util.Range;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.QueryParameter;
import com.ge.ams.domain.event.Event;
import com.ge.ams.domain.event.EventType;
import com.ge.ams.domain.query.QueryResult;

public interface EventRepository {

	QueryResult<EventType> getAllExternalEventTypes();

	QueryResult<EventType> getAllInternalEventTypes();

	QueryResult<EventType> getAllEventTypes();

	QueryResult<Event> getAllEvents(QueryParameter param);

	QueryResult<Event> getByAssetId(Range range, Identifier assetId);

	/**
	 * Same asset filter and Range as getByAssetId, but yields only event URIs instead of full
	 * events.
	 */
	QueryResult<String> getEventUrisByAssetId(Range range, Identifier assetId);

	boolean exists(String uri);

	Event findByUri(String uri);

}
