/*
 * Exposes JSON endpoints under /group to create, update, delete, fetch and query groups, handing
 * the storage work to the injected Groups service and the request and response plumbing to
 * BaseResource. Delete and the single fetch both go through the private getById with its not-found
 * check turned on. The list query starts from a find-all QueryParameter and narrows it with each
 * recognised URL parameter. It refuses to combine the hierarchy filters ancestor, descendant and
 * rootOf. It then pages the result using the Range value held in RequestContext.
 */
package com.ge.ams.rest.resources;

import com.ge.ams.common.Checks;
import com.ge.ams.common.Message;
import com.ge.ams.common.context.RequestContext;
import com.ge.ams.common.util.Range;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.QueryParameter;
import com.ge.ams.domain.metamodel.Group;
import com.ge.ams.domain.query.QueryResult;
import com.ge.ams.me.Groups;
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
@Path("/group")
@Produces(MediaType.APPLICATION_JSON)
public class GroupResource extends BaseResource{

    @Autowired
    private Groups service;

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @RestDoc(id = "create")
    public Response create(List<Group> groups) {
        // The size limit is checked before save, and save receives the whole list in one call.
        enforceSizeLimit(groups.size());
        service.save(groups);
        return buildResponse();
    }

    @PUT
    @Path("/{id}")
    @Consumes(MediaType.APPLICATION_JSON)
    @RestDoc(id = "update")
    public Response update(@PathParam("id") String id, List<Group> groups) {
        // updateTheOne gets the path id, the body list and a function that saves one group; how
        // the body item is picked and matched to the id is decided in BaseResource.
        updateTheOne(id, groups, new Function<Group, Group>() {
            @Override
            public Group apply(Group each) {
                return service.save(each);
            }
        });

        return buildResponse();
    }

    @DELETE
    @Path("/{id}")
    @RestDoc(id = "delete")
    public void delete(@PathParam("id") String id, @Context UriInfo info) {
        MultivaluedMap<String, String> rawParams = getParameters(info);

        String children = rawParams.getFirst("children");
        // Boolean.parseBoolean is true only for "true" in any case, and a missing children
        // parameter gives null, which parses as false, so deleteChildren is false unless the
        // request says children=true.
        boolean deleteChildren = Boolean.parseBoolean(children);
        // The lookup runs with the not-found check on, and its first element is handed to delete.
        service.delete(getById(id, true).get(0), deleteChildren);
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
        MultivaluedMap<String, String> rawParams = getParameters(info);

        // With no recognised parameter this still matches every group; names outside the switch
        // are ignored.
        QueryParameter queryParam = QueryParameter.findAll();
        for (String paramName : rawParams.keySet()) {
            switch (paramName){
            case "parent":
                String parent = rawParams.getFirst("parent");
                queryParam.setParent(parent);
                break;
            case "rootOf":
                // validate runs before each of rootOf, ancestor and descendant is set, so the
                // second of them met in the key loop fails; e.g. ?ancestor=a&rootOf=b fails on
                // whichever key comes second.
                validate(queryParam);
                String rootOf = rawParams.getFirst("rootOf");
                // rootOf is parsed into an Identifier, whereas ancestor and descendant are stored
                // as raw strings.
                queryParam.setRootOf(Identifier.parse(rootOf));
                break;
            case "ancestor":
                validate(queryParam);
                String ancestor = rawParams.getFirst("ancestor");
                queryParam.setAncestor(ancestor);
                break;
            case "descendant":
                validate(queryParam);
                String descendant = rawParams.getFirst("descendant");
                queryParam.setDescendant(descendant);
                break;
            case "level":
                String level = rawParams.getFirst("level");
                queryParam.setLevel(level);
                break;
            case "name":
                String name = rawParams.getFirst("name");
                queryParam.setName(name);
                break;
            }
        }

        String rangeString = RequestContext.get("Range");
        // For the query the Range string is bounded by Integer.MAX_VALUE; the response rebuilds it
        // with the real total.
        queryParam.setRange(new Range(rangeString, Integer.MAX_VALUE));

        QueryResult<Group> queryResult = service.query(queryParam);
        // With no matches the response Range is built from null rather than the requested string,
        // against a total of 0.
        if (queryResult.total == 0) {
            return new Range(null, queryResult.total).createResponse(queryResult.items).build();
        } else {
            return new Range(rangeString, queryResult.total).createResponse(queryResult.items).build();
        }
    }

    private void validate(QueryParameter queryParam) {
        // Fails with Message.INVALID_FILTER as soon as any of the three hierarchy filters is
        // already set on the parameter.
        Checks.check(queryParam.getAncestor() == null && queryParam.getRootOf() == null && queryParam.getDescendant() == null,
                Message.INVALID_FILTER, "Invalid combination of filters", "descendant, ancestor and rootOf can not be used together.");
    }

    private List<Group> getById(String id, boolean raiseExceptionIfNotFound){
        // A null from service.get becomes an empty LinkedList and a hit becomes a one-element
        // Arrays.asList; with the flag set, the list goes through verifyFound along with the id
        // and the Group URI from Identifier.uriFor.
        Group group = service.get(Identifier.from(Group.class, id));
        List<Group> result = group == null ? Lists.<Group>newLinkedList() : Arrays.asList(group);
        return raiseExceptionIfNotFound ? verifyFound(id, Identifier.uriFor(Group.class), result) : result;
    }

}
