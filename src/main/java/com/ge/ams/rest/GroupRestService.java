/*
 * Declares the JAX-RS contract for group resources: fetch by id, list, create, update and delete.
 * Responses are JSON, and write methods take a list of Group even for one item.
 */
package com.ge.ams.rest;

import com.ge.ams.domain.metamodel.Group;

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
public interface GroupRestService {

	@GET
	@Path("/{id}")
	public Response groupGetById(@PathParam("id") String id, @Context UriInfo uriInfo);

	/**
	 * List criteria are read from the query string through UriInfo.
	 */
	@GET
	@Path("")
	public Response groupGetBy(@Context UriInfo uriInfo);

	@POST
	@Path("")
	public Response groupPost(List<Group> groups);

	@PUT
	@Path("/{id}")
	@Consumes("application/json")
    public Response groupPut(@PathParam("id") String id, List<Group> groups);

	/**
	 * The void return makes JAX-RS answer 204 No Content; UriInfo exposes query parameters to the
	 * delete.
	 */
	@DELETE
	@Path("/{id}")
	public void groupDelete(@PathParam("id") String id, @Context UriInfo uriInfo);
}
