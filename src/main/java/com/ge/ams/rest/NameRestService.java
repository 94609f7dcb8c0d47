/*
 * Declares one GET that returns JSON names for the object kind given as a path segment.
 */
package com.ge.ams.rest;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

@Path("/")
@Produces("application/json")
public interface NameRestService {

    /**
     * The object segment selects what is listed; further criteria come from UriInfo.
     */
    @GET
    @Path("/{object}")
    public Response getNames(@PathParam("object") String object, @Context UriInfo uriInfo);

}
