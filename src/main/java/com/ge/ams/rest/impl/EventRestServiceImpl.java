/*
 * Forwards event creation, update and lookup by id or by query parameters to EventResource,
 * without changing the arguments or the responses. RestWebServiceCreator registers it with the
 * shared endpoint settings.
 */
package com.ge.ams.rest.impl;

import com.ge.ams.domain.event.Event;
import com.ge.ams.rest.EventRestService;
import com.ge.ams.rest.resources.EventResource;
import com.ge.dsp.core.spi.annotation.RestfulServiceAddress;

import java.util.List;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@RestfulServiceAddress("event")
@Component
public class EventRestServiceImpl implements EventRestService {

	@Autowired
	private EventResource eventResource;

	@Override
	public Response eventPost(List<Event> events) {
		return eventResource.post(events);
	}
	
	@Override
	public Response eventPut(String id, List<Event> events) {
		// The id and the body list go to the resource exactly as received.
		return eventResource.put(id, events);
	}

	@Override
	public Response eventGetById(String id, UriInfo uriInfo) {
		return eventResource.getById(id, uriInfo);
	}

	@Override
	public Response eventGetBy(UriInfo uriInfo) {
		// Query parameters travel inside uriInfo, which is handed over as is.
		return eventResource.getBy(uriInfo);
	}

}
