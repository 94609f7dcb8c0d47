/*
 * Declares a single GET at the root path that returns a JSON Response.
 */
package com.ge.ams.rest;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

@Path("/")
@Produces("application/json")
public interface ErrorRestService  {

	@GET
	@Path("")
	public Response errorGet();
}
