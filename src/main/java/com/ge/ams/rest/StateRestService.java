/*
 * Declares the JAX-RS contract for state resources: fetch by id, list, create, update and delete.
 * Responses are JSON, and creates and updates take a list of State even for a single state.
 */
package com.ge.ams.rest;

import com.ge.ams.domain.metamodel.State;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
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
public interface StateRestService {

    @GET
    @Path("/{id}")
    public Response stateGetById(@PathParam("id") String id, @Context UriInfo uriInfo);

    /**
     * The listing's filters are read from UriInfo query parameters.
     */
    @GET
    @Path("")
    public Response stateGetBy(@Context UriInfo uriInfo);

    @POST
    @Path("")
    public Response statePost(List<State> states);

    @PUT
    @Path("/{id}")
    @Consumes("application/json")
    public Response statePut(@PathParam("id") String id, List<State> states);

    /**
     * Returning void makes JAX-RS reply 204 No Content when the delete completes normally.
     */
    @DELETE
    @Path("/{id}")
    public void stateDelete(@PathParam("id") String id);
    
}
