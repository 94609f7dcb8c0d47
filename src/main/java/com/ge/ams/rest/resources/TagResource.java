/*
 * Serves a read-only /tag endpoint that returns the tags reported by the inherited tagService,
 * filtered by the value and objectType query parameters, and marks its responses with CACHE_NONE
 * through a getMaxAge override.
 */
package com.ge.ams.rest.resources;

import com.ge.dsp.core.spi.annotation.RestfulServiceAddress;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.restdoc.annotations.RestDoc;
import org.springframework.stereotype.Component;

@Component
@RestfulServiceAddress("")
@Path("/tag")
@Produces("application/json")
public class TagResource extends BaseResource {

    @GET
    @RestDoc(id = "all")
    public Response get(@Context UriInfo info) {
        MultivaluedMap<String, String> rawParams = getParameters(info);
        // Either parameter is null when absent and is passed to getAvailableTags unchanged.
        String matchingWith = rawParams.getFirst("value");
        String objectType = rawParams.getFirst("objectType");

        // The cast to Object makes this call resolve to the responseWith overload that takes
        // Object, whatever type getAvailableTags declares.
        return responseWith((Object) tagService.getAvailableTags(matchingWith, objectType));
    }
    
    /**
     * Replaces the inherited max-age so that every response from this resource carries CACHE_NONE.
     */
    @Override
    public String getMaxAge(){
        return CACHE_NONE;
    }

}
