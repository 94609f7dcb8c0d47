/*
 * Serves /eventtype: it creates event types, updates the one named in the path, reads one by id,
 * and lists all, only internal or only external types, building the response from the Range
 * header. Unlike the event endpoint, an unknown id gives 200 with an empty list rather than an
 * error.
 */
package com.ge.ams.rest.resources;

import com.ge.ams.common.InternationalizedException;
import com.ge.ams.common.Message;
import com.ge.ams.common.context.RequestContext;
import com.ge.ams.common.util.Range;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.event.EventType;
import com.ge.ams.domain.query.QueryResult;
import com.ge.ams.me.EventTypes;
import com.ge.dsp.core.spi.annotation.RestfulServiceAddress;
import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.restdoc.annotations.RestDoc;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

//@formatter:off
@Component
@RestfulServiceAddress("")
@Path("/eventtype")
@Produces("application/json")
public class EventTypeResource extends BaseResource {

	@Autowired
	private EventTypes eventTypeService;
		
	@POST
	@Consumes("application/json")
	@RestDoc(id = "create")
	public Response create(List<EventType> etypes) {
		enforceSizeLimit(etypes.size());
		eventTypeService.save(etypes);
		return buildResponse();
	}
		
	@PUT
	@Path("/{id}")
	@Consumes("application/json")
	@RestDoc(id = "update")
	public Response update(@PathParam("id") String id, List<EventType> eventTypes) {
		// Only event types in the body whose id matches the path are saved, each separately; no
		// match gives BAD_REQUEST.
		this.updateTheOne(id, eventTypes, new Function<EventType, EventType>() {
			@Override
			public EventType apply(EventType each) {
				return eventTypeService.save(each);
			}
		});
		return buildResponse();
	}
	
	@GET
	@Path("/{id}")
	@Consumes("application/json")
	@RestDoc(id = "byId")
	public Response getById(@PathParam("id") String id,  @Context UriInfo uriInfo) {
	    // Passes false, so an unknown id yields an empty list. The Object casts give both branches
	    // one type and select the plain-object response, which carries no ETag.
	    EventType etype = getById(id, false);
	    return responseWith(etype != null ? (Object) Arrays.asList(etype) : (Object) Lists.<EventType>newLinkedList());
	}
	
	@GET
	@RestDoc(id = "all")
	public Response getBy(@Context UriInfo uriInfo){
		
		String rangeString = RequestContext.get("Range");
		QueryResult<EventType> queryResults = null;
		
		MultivaluedMap<String, String> rawParams = getParameters(uriInfo);
		String internal = rawParams.getFirst("internal");
		
		// internal must be exactly "true" or "false", matched case-sensitively. Absent means all
		// types, and any other value, such as TRUE, fails with UNPROCESSABLE_ENTITY.
		if (internal == null) {
			queryResults = eventTypeService.getAllEventTypes();
		} else if (internal.equals("true")) {
			queryResults = eventTypeService.getAllInternalEventTypes();
		} else if (internal.equals("false")) {
			queryResults = eventTypeService.getAllExternalEventTypes();
		} else {
			throw new InternationalizedException(Message.UNPROCESSABLE_ENTITY,
					"filter internal must have value");
		}
		
		// The Range header is not passed to the service here; it is used only with the total to
		// build the response.
		return new Range(rangeString, queryResults.total).createResponse(queryResults.items).build();
	}
	
	/**
	 * With raiseExceptionIfNotFound false, a missing type comes back as null.
	 */
	private EventType getById(String id, boolean raiseExceptionIfNotFound) {
	    EventType eType = eventTypeService.get(Identifier.from(EventType.class, id));
	    return raiseExceptionIfNotFound ? this.verifyFound(id, Identifier.uriFor(EventType.class), eType) : eType;
	}
}
//@formatter: on
