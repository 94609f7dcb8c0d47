/*
 * Reads events and event types for the current tenant through named JPA queries and wraps each
 * list in a QueryResult holding items and a total. The type lookups never page, exclude obsolete
 * types, and filter on an internal flag, except for the all-types query. Asset event lookups page
 * by a Range and run a separate count query, so their total covers every match rather than only
 * the page. Every method joins or starts a REQUIRED transaction.
 */
package com.ge.ams.repository.sql;

import com.ge.ams.common.util.Range;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.QueryParameter;
import com.ge.ams.domain.event.AssetEvent;
import com.ge.ams.domain.event.Event;
import com.ge.ams.domain.event.EventType;
import com.ge.ams.domain.query.QueryResult;

import java.util.List;

import javax.persistence.TypedQuery;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional(propagation = Propagation.REQUIRED)
public class EventRepository extends JpaBasedRepository implements com.ge.ams.repository.EventRepository {

	@Override
	public QueryResult<EventType> getAllExternalEventTypes() {
		QueryResult<EventType> queryResult = new QueryResult<>();
		// External and internal types come from the same named query and differ only in the
		// internal flag passed to it.
		TypedQuery<EventType> query = persister.createNamedQuery("EventType.findOneClassEventTypes", EventType.class).
				setParameter("tenantId", currentTenantId()).
				setParameter("obsolete", false).
				setParameter("internal", false);
		queryResult.items = query.getResultList();
		// No paging is applied here, so the total is simply the number of items loaded.
		queryResult.total = queryResult.items.size();
		return queryResult;	
	}

	@Override
	public QueryResult<EventType> getAllInternalEventTypes() {
		QueryResult<EventType> queryResult = new QueryResult<>();
		TypedQuery<EventType> query = persister.createNamedQuery("EventType.findOneClassEventTypes", EventType.class).
				setParameter("tenantId", currentTenantId()).
				setParameter("obsolete", false).
				setParameter("internal", true);
		queryResult.items = query.getResultList();
		queryResult.total = queryResult.items.size();
		return queryResult;	
	}
	
	@Override
	public QueryResult<EventType> getAllEventTypes() {
		QueryResult<EventType> queryResult = new QueryResult<>();
		TypedQuery<EventType> query = persister.createNamedQuery("EventType.findAllEventTypes", EventType.class).
				setParameter("tenantId", currentTenantId()).setParameter("obsolete", false);
		queryResult.items = query.getResultList();
		queryResult.total = queryResult.items.size();
		return queryResult;	
	}

	@Override
	public QueryResult<Event> getByAssetId(Range range, Identifier identifier) {
		QueryResult<Event> queryResult = new QueryResult<>();
		// The Range offset and size select the page; offset 20 with size 10 returns matches 21 to
		// 30.
		queryResult.items = persister.createNamedQuery("Event.findByAssetUri", Event.class).
				setParameter("tenantId", currentTenantId()).
				setParameter("assetUri", identifier.getUri()).
				setFirstResult(range.getOffset()).
				setMaxResults(range.getSize()).
				getResultList();
		// The count query is untyped, so its single result is cast to Long. It binds the same
		// tenant and asset parameters as the page query, so the total counts every matching event.
		queryResult.total = (Long) persister.createNamedQuery("Event.countByAssetUri").
				setParameter("tenantId", currentTenantId()).
				setParameter("assetUri", identifier.getUri()).
				getSingleResult();
		return queryResult;
	}

	@Override
	public QueryResult<String> getEventUrisByAssetId(Range range, Identifier identifier) {
		QueryResult<String> queryResult = new QueryResult<>();
		// Same paging as getByAssetId, but only event URIs are loaded; the count below pairs with
		// this query.
		queryResult.items = persister.createNamedQuery("Event.findUrisByAssetUri", String.class).
				setParameter("tenantId", currentTenantId()).
				setParameter("assetUri", identifier.getUri()).
				setFirstResult(range.getOffset()).
				setMaxResults(range.getSize()).
				getResultList();
		queryResult.total = (Long) persister.createNamedQuery("Event.countUrisByAssetUri").
				setParameter("tenantId", currentTenantId()).
				setParameter("assetUri", identifier.getUri()).
				getSingleResult();
		return queryResult;
	}
	@Override
	public boolean exists(String eventUri) {
		// Existence is decided by loading matching AssetEvent rows and testing for a non-empty
		// list, not by running a count.
		List<AssetEvent> aeList  = persister.createNamedQuery("Event.exists", AssetEvent.class).
				setParameter("tenantId", currentTenantId()).
				setParameter("eventUri", eventUri).getResultList();
				if(!aeList.isEmpty()) {
					return true;
				}
		return false;
	}

	@Override
	public Event findByUri(String uri) {
		return findByUri(Event.class, uri);
	}

	@Override
	public QueryResult<Event> getAllEvents(QueryParameter queryParameter) {
		// The tags and range taken from the parameter are passed on to the inherited tenant-scoped
		// listing.
		return findAllOfByTenantId(Event.class, currentTenantId(), queryParameter.getTags(), queryParameter.getRange());
	}

}
