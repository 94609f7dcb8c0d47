/*
 * Serves /event: it saves lists of events, updates the event named in the path, reads one event,
 * and queries events by uri or event id with Range paging. Reading an id that matches nothing
 * fails with not found. Writes use the base size limit and the async-aware bodiless response.
 */
package com.ge.ams.rest.resources;

import com.ge.ams.common.context.RequestContext;
import com.ge.ams.common.util.Range;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.QueryParameter;
import com.ge.ams.domain.event.Event;
import com.ge.ams.domain.query.QueryResult;
import com.ge.ams.me.Events;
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
@Path("/event")
@Produces("application/json")
public class EventResource extends BaseResource {
    
    @Autowired private Events service;
    
    @POST
    @Consumes("application/json")
    @RestDoc(id = "post")
    public Response post(List<Event> events) {
        enforceSizeLimit(events.size());
        service.save(events);
        return buildResponse();
    }
    
    @PUT
    @Path("/{id}")
    @Consumes("application/json")
    @RestDoc(id = "put")
    public Response put(@PathParam("id") String id, List<Event> events) {
        // Only body events whose id equals the path id are saved, one at a time; the others are
        // ignored, and no match gives BAD_REQUEST.
        this.updateTheOne(id, events, new Function<Event, Event>() {
            @Override
            public Event apply(Event each) {
                return service.save(each);
            }});
        return buildResponse();
    }


    @GET
    @Path("/{id}")
    @Consumes("application/json")
    @RestDoc(id = "byId")
    public Response getById(@PathParam("id") String id,  @Context UriInfo uriInfo) {
        // Passes true, so a missing event raises not found instead of returning an empty list.
        return responseWith(getById(id, true));
    }
    
    private List<Event> getById(String id, boolean raiseExceptionIfNotFound) {
        Event event = service.get(Identifier.from(Event.class, id));
        // The event is wrapped in a one-element list, or an empty list when absent, so that
        // verifyFound can treat the empty case as not found.
        List<Event> result =  (event == null) ? Lists.<Event>newLinkedList() : Arrays.asList(event);
        return raiseExceptionIfNotFound ? verifyFound(id, Identifier.uriFor(Event.class), result) : result;
    }

    @GET
    @Consumes("application/json")
    @RestDoc(id = "all")
    public Response getBy(@Context UriInfo uriInfo) {
        String uri = null;
        String name = null;
        List<String> tags = null;
        
        MultivaluedMap<String, String> rawParams = getParameters(uriInfo);
        // Unknown filter names are ignored. eventId fills the name query, and the tag key here is
        // "tags", not "tag".
        for (String paramName : rawParams.keySet()) {
            switch (paramName) {
                case "uri":
                    uri = rawParams.getFirst("uri");
                    break;
                case "eventId":
                    name = rawParams.getFirst("eventId");
                    break;
                case "tags":
                    tags = rawParams.get("tags");
                    break;
                default:
                    break;
            }
        }
        
        // uri takes precedence over eventId and tags; with neither uri nor eventId, the name query
        // matches all events, narrowed only by tags if given.
        QueryParameter queryParam = (uri != null) ? QueryParameter.findByUri(uri) : asByNameQuery(name).setTags(tags);
        String rangeHeader = RequestContext.get("Range");
		
		queryParam.setRange(new Range(rangeHeader, Integer.MAX_VALUE));
		QueryResult<Event> queryResult = service.query(queryParam);
		
		// When nothing matches, the Range header is dropped, so the response is built as though no
		// range had been requested.
		if (queryResult.total == 0) {
			rangeHeader = null;
		}
		
		return new Range(rangeHeader, queryResult.total).createResponse(queryResult.items).build();
    }
    
}
//@formatter: on
