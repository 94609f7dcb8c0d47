/*
 * Declares the JAX-RS contract for template resources: fetch by id, list, create, update and
 * delete. Responses are JSON, and creates and updates take a list of Template.
 */
package com.ge.ams.rest;

import com.ge.ams.domain.metamodel.Template;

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
public interface TemplateRestService {

	@GET
	@Path("/{id}")
	public Response templateGetById(@PathParam("id") String id, @Context UriInfo uriInfo);

	/**
	 * List filters are read from query parameters through UriInfo.
	 */
	@GET
	@Path("")
	public Response templateGetBy(@Context UriInfo uriInfo);

	@POST
	@Path("")
	public Response templatePost(List<Template> templates);

	@PUT
	@Path("/{id}")
	@Consumes("application/json")
	public Response templatePut(@PathParam("id") String id, List<Template> templates);

	/**
	 * Delete takes only the path id; the void return yields 204 No Content.
	 */
	@DELETE
	@Path("/{id}")
	public void templateDelete(@PathParam("id") String id);
}
