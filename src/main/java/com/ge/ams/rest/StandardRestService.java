/*
 * Declares GET, POST and PUT on the same /{id} path for the standard attributes of an item. The
 * HTTP method alone chooses the operation, and responses are JSON.
 */
package com.ge.ams.rest;

import com.ge.ams.domain.metamodel.StandardAttribute;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

@Path("/")
@Produces("application/json")
public interface StandardRestService {
    @GET
    @Path("/{id}")
	public Response getStandardAttributes(@PathParam("id") String id);

    /**
     * POST and PUT share this path and both take a list of StandardAttribute; only the HTTP verb
     * tells them apart.
     */
    @POST
    @Path("/{id}")
	public Response setStandardAttributes(@PathParam("id") String id, List<StandardAttribute> attributes);
    
    @PUT
    @Path("/{id}")
    public Response updateStandardAttributes(@PathParam("id") String id, List<StandardAttribute> attributes);
}
