/*
 * Declares the JAX-RS contract for event types: create, fetch by id, list, and update by id.
 * Responses are JSON, and write bodies are lists of EventType.
 */
package com.ge.ams.rest;

import com.ge.ams.domain.event.EventType;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

@Path("/")
@Produces("application/json")
public interface EventTypeRestService {

    @POST
    @Path("")
    public Response create(List<EventType> eventTypes);

    /**
     * UriInfo gives the method access to query parameters alongside the path id.
     */
    @GET
    @Path("/{id}")
    public Response getById(@PathParam("id") String id, @Context UriInfo uriInfo);

    @GET
    @Path("")
    public Response eventTypeGetBy(@Context UriInfo uriInfo);

    @PUT
    @Path("/{id}")
    public Response update(@PathParam("id") String id, List<EventType> eventTypes);

}
