/*
 * Declares the JAX-RS contract for meter resources: fetch by id, list, create, update and delete.
 * Responses are JSON, and creates and updates take a list of Meter.
 */
package com.ge.ams.rest;

import com.ge.ams.domain.metamodel.Meter;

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
public interface MeterRestService {

	@GET
	@Path("/{id}")
	public Response meterGetById(@PathParam("id") String id, @Context UriInfo uriInfo);

	/**
	 * An empty path maps the listing to the interface root, with filters taken from UriInfo.
	 */
	@GET
	@Path("")
	public Response meterGetBy(@Context UriInfo uriInfo);

	@POST
	@Path("")
	public Response meterPost(List<Meter> meters);

	/**
	 * Only this write method is declared to consume application/json.
	 */
	@PUT
	@Path("/{id}")
	@Consumes("application/json")
	public Response meterPut(@PathParam("id") String id, List<Meter> meters);

	/**
	 * Delete takes only the path id and returns void, which yields 204 No Content.
	 */
	@DELETE
	@Path("/{id}")
	public void meterDelete(@PathParam("id") String id);

}
