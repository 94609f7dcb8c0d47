/*
 * Serves /meter endpoints that create, update, delete, fetch and query meters through the injected
 * Meters service, following the same request flow as the other resource classes. Creation saves a
 * size-checked batch, and update saves the chosen item through updateTheOne. Delete looks the
 * meter up without the not-found check. The list query accepts uri, name and tags, and a uri
 * filter takes precedence over name and tags. The matches are paged with the Range value from
 * RequestContext.
 */
package com.ge.ams.rest.resources;

import com.ge.ams.common.context.RequestContext;
import com.ge.ams.common.util.Range;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.QueryParameter;
import com.ge.ams.domain.metamodel.Meter;
import com.ge.ams.domain.query.QueryResult;
import com.ge.ams.me.Meters;
import com.ge.dsp.core.spi.annotation.RestfulServiceAddress;
import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.Arrays;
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
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.restdoc.annotations.RestDoc;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@RestfulServiceAddress("")
@Path("/meter")
@Produces(MediaType.APPLICATION_JSON)
public class MeterResource extends BaseResource{

    @Autowired
    private Meters service;

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @RestDoc(id = "create")
    public Response create(List<Meter> meters) {
        // The size limit is checked before the whole list is handed to save.
        enforceSizeLimit(meters.size());
        service.save(meters);
        return buildResponse();
    }

    @PUT
    @Path("/{id}")
    @Consumes(MediaType.APPLICATION_JSON)
    @RestDoc(id = "update")
    public Response update(@PathParam("id") String id, List<Meter> meters) {
        // The function given to updateTheOne saves one meter; picking it from the body and
        // matching the id happen in BaseResource.
        updateTheOne(id, meters, new Function<Meter, Meter>() {
            @Override
            public Meter apply(Meter each) {
                return service.save(each);
            }
        });

        return buildResponse();
    }

    @DELETE
    @Path("/{id}")
    @RestDoc(id = "byId")
    public void delete(@PathParam("id") String id) {
        // Unlike the GET by id, the lookup here skips the not-found check, so service.delete
        // receives the list as returned, which is empty when no meter has that id.
        service.delete(getById(id, false));
    }

    @GET
    @Path("/{id}")
    @Consumes(MediaType.APPLICATION_JSON)
    @RestDoc(id="byId")
    public Response getById(@PathParam("id") String id, @Context UriInfo info) {
        return responseWith(getById(id, true));
    }

    @GET
    @Consumes(MediaType.APPLICATION_JSON)
    @RestDoc(id="all")
    public Response getBy(@Context UriInfo info) {
        // null means the parameter was not given; names outside the switch are ignored.
        String uri = null;
        String name = null;
        List<String> tags = null;

        MultivaluedMap<String, String> rawParams = getParameters(info);

        for (String paramName : rawParams.keySet()) {
            switch (paramName) {
                case "uri":
                    uri = rawParams.getFirst("uri");
                    break;
                case "name":
                    name = rawParams.getFirst("name");
                    break;
                case "tags":
                    // tags keeps every value of a repeated parameter, e.g. ?tags=a&tags=b gives
                    // [a, b], while uri and name keep only the first value.
                    tags = rawParams.get("tags");
                    break;
            }
        }

        // When uri is present, name and tags are dropped; otherwise asByNameQuery gets the name
        // (null if absent) and tags, which stay null without a tags parameter.
        QueryParameter queryParam = uri != null ? QueryParameter.findByUri(uri) : asByNameQuery(name).setTags(tags);

        String rangeString = RequestContext.get("Range");
        queryParam.setRange(new Range(rangeString, Integer.MAX_VALUE));

        QueryResult<Meter> queryResult = service.query(queryParam);
        // An empty result is answered with a Range built from null and a total of 0 instead of the
        // requested range.
        if (queryResult.total == 0) {
            return new Range(null, queryResult.total).createResponse(queryResult.items).build();
        } else {
            return new Range(rangeString, queryResult.total).createResponse(queryResult.items).build();
        }
    }

    private List<Meter> getById(String id, boolean raiseExceptionIfNotFound){
        // A null from service.get becomes an empty list; the flag decides whether the list passes
        // through verifyFound with the Meter URI.
        Meter meter = service.get(Identifier.from(Meter.class, id));
        List<Meter> result = meter == null ? Lists.<Meter>newLinkedList() : Arrays.asList(meter);
        return raiseExceptionIfNotFound ? verifyFound(id, Identifier.uriFor(Meter.class), result) : result;
    }
}
