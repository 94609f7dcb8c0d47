/*
 * Under /standard/{id}, reads and writes the standard attribute set for one of three ids: the URI
 * paths registered for Asset, Classification and Part. Every endpoint validates the id first. The
 * POST handler validates and then calls the PUT handler, so both writes also require a body of
 * exactly one set.
 */
package com.ge.ams.rest.resources;

import com.ge.ams.common.Checks;
import com.ge.ams.common.Message;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.asset.Asset;
import com.ge.ams.domain.metamodel.Classification;
import com.ge.ams.domain.metamodel.Part;
import com.ge.ams.domain.metamodel.StandardAttribute;
import com.ge.ams.me.StandardAttributes;
import com.ge.dsp.core.spi.annotation.RestfulServiceAddress;

import java.util.Arrays;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@RestfulServiceAddress("")
@Path("/standard")
@Produces(MediaType.APPLICATION_JSON)
public class StandardAttributeResource extends BaseResource{

    public static final int ONE = 1;

    @Autowired
    private StandardAttributes service;

    /**
     * Built from Identifier.uriPaths when the instance is created, and compared by exact string
     * equality through List.contains.
     */
    private List<String> allowed = Arrays.asList(Identifier.uriPaths.get(Asset.class),
            Identifier.uriPaths.get(Classification.class), Identifier.uriPaths.get(Part.class));


    @GET
    @Path("/{id}")
    public Response getStandardAttributes(@PathParam("id") String id) {
        validateId(id);
        // The single result is wrapped in a one-element list for responseWith.
        return responseWith(Arrays.asList(service.getStandardAttribute(id)));
    }

    @POST
    @Path("/{id}")
    public Response setStandardAttributes(@PathParam("id") String id, List<StandardAttribute> standardAttributes) {
        validateId(id);
        // This delegates to the PUT handler, which runs validateId again and applies the one-set
        // rule.
        return updateStandardAttributes(id, standardAttributes);
    }

    @PUT
    @Path("/{id}")
    public Response updateStandardAttributes(@PathParam("id") String id, List<StandardAttribute> standardAttributes) {
        validateId(id);
        // An empty list or one with two entries fails with Message.BAD_REQUEST; only the first and
        // only element is saved.
        Checks.check(standardAttributes.size()==ONE, Message.BAD_REQUEST, id, "should contain only one set of standard attributes");
        return responseWith(Arrays.asList(service.setStandardAttribute(id, standardAttributes.get(0))));
    }

    protected void validateId(String id) {
        Checks.check(allowed.contains(id), Message.BAD_REQUEST, id, "Standard Attributes not supported.");
    }


}
