/*
 * Forwards event type creation, update and lookup to EventTypeResource unchanged. Unlike its
 * sibling classes, it is published under the "eventtype" address, and its method names carry no
 * prefix except eventTypeGetBy.
 */
package com.ge.ams.rest.impl;

import com.ge.ams.domain.event.EventType;
import com.ge.ams.rest.EventTypeRestService;
import com.ge.ams.rest.resources.EventTypeResource;
import com.ge.dsp.core.spi.annotation.RestfulServiceAddress;

import java.util.List;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@RestfulServiceAddress("eventtype")
@Component
public class EventTypeServiceImpl implements EventTypeRestService {
	
	@Autowired private EventTypeResource eventTypeResource;

	@Override
	public Response create(List<EventType> etypes) {
		return eventTypeResource.create(etypes);
	}

	@Override
	public Response getById(String id, UriInfo uriInfo) {
		return eventTypeResource.getById(id, uriInfo);
	}

	@Override
	public Response update(String id, List<EventType> eventTypes) {
		// Sends the path id together with the body list to the resource's update.
		return eventTypeResource.update(id, eventTypes);
	}
	
	@Override
	public Response eventTypeGetBy(UriInfo uriInfo) {
		// Query-based lookup; uriInfo is handed to the resource as is.
		return eventTypeResource.getBy(uriInfo);
	}

}
