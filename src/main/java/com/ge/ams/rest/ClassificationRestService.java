/*
 * Declares the JAX-RS contract for classification resources, with JSON responses: list, fetch by
 * id, create, post or put under an id, and delete. Each write takes a JSON array of
 * Classification.
 */
package com.ge.ams.rest;

import com.ge.ams.domain.metamodel.Classification;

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
public interface ClassificationRestService {

	@GET
	@Path("")
	public Response classificationGetBy(@Context UriInfo uriInfo);

	@GET
	@Path("/{id}")
	public Response classificationGetById(@PathParam("id") String id, @Context UriInfo uriInfo);

	@POST
	@Path("")
	@Consumes("application/json")
	public Response classificationCreate(List<Classification> classifications);

	/**
	 * POST under an id still takes a list body, the same shape as create.
	 */
	@POST
	@Path("/{id}")
	@Consumes("application/json")
    public Response classificationPostSingle(@PathParam("id") String id,
			List<Classification> classifications);

	@PUT
	@Path("/{id}")
	@Consumes("application/json")
	public Response classificationPutSingle(@PathParam("id") String id,
			List<Classification> classifications);

	/**
	 * Delete receives UriInfo, so query parameters are available to it; returning void yields 204
	 * No Content.
	 */
	@DELETE
	@Path("/{id}")
	public void classificationDelete(@PathParam("id") String id, @Context UriInfo uriInfo);


}
