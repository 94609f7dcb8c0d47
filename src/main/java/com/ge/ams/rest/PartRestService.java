/*
 * Declares the JAX-RS contract for part resources: fetch by id, list, create, update and delete.
 * Responses are JSON, and creates and updates take a list of Part even for one item.
 */
package com.ge.ams.rest;

import com.ge.ams.domain.metamodel.Part;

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
public interface PartRestService {

    @GET
    @Path("/{id}")
    public Response partGetById(@PathParam("id") String id, @Context UriInfo uriInfo);

    /**
     * List filters come from the query string through UriInfo.
     */
    @GET
    @Path("")
    public Response partGetBy(@Context UriInfo uriInfo);

    @POST
    @Path("")
    public Response partPost(List<Part> parts);

    @PUT
    @Path("/{id}")
    @Consumes("application/json")
    public Response partPut(@PathParam("id") String id, List<Part> parts);

    /**
     * The void return yields 204 No Content on normal completion.
     */
    @DELETE
    @Path("/{id}")
    public void partDelete(@PathParam("id") String id);
}
