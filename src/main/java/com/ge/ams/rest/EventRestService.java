/*
 * Declares the JAX-RS contract for events: create, update by id, fetch by id, and list with query
 * criteria from UriInfo. No method has @Consumes, so none of them is limited to one request media
 * type.
 */
package com.ge.ams.rest;

import com.ge.ams.domain.event.Event;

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
public interface EventRestService {

    @POST
    @Path("")
    public Response eventPost(List<Event> events);

    /**
     * The id comes from the path, while the body is still a list of events.
     */
    @PUT
    @Path("/{id}")
    public Response eventPut(@PathParam("id") String id, List<Event> events);

    @GET
    @Path("/{id}")
    public Response eventGetById(@PathParam("id") String id, @Context UriInfo uriInfo);

    /**
     * All filtering for the listing comes from the query string through UriInfo.
     */
    @GET
    @Path("")
    public Response eventGetBy(@Context UriInfo uriInfo);
}
