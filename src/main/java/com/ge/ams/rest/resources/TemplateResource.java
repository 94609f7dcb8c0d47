/*
 * Exposes Template objects as JSON at /template, with create, update, delete, fetch-by-id and a
 * paged query, all backed by the injected Templates service. Fetch-by-id can also expand
 * dependencies: it walks the template's parent URI and its nested structure tree, collecting
 * related domain objects into one shared map. The query reads the Range request header through
 * RequestContext. It uses the header once to bound the query and once more, with the real total,
 * to build the paged response.
 */
package com.ge.ams.rest.resources;

import com.ge.ams.common.InternationalizedException;
import com.ge.ams.common.Message;
import com.ge.ams.common.context.RequestContext;
import com.ge.ams.common.util.Range;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.QueryParameter;
import com.ge.ams.domain.metamodel.Structure;
import com.ge.ams.domain.metamodel.Template;
import com.ge.ams.domain.query.QueryResult;
import com.ge.ams.me.Templates;
import com.ge.dsp.core.spi.annotation.RestfulServiceAddress;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.restdoc.annotations.RestDoc;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@RestfulServiceAddress("")
@Path("/template")
@Produces("application/json")
public class TemplateResource extends BaseResource {

    @Autowired
    private Templates service;

    @POST
    @Consumes("application/json")
    @RestDoc(id = "create")
    public Response create(List<Template> templates) {
        // The size check runs before service.save, so enforceSizeLimit sees the count before any
        // template in the body is written.
        enforceSizeLimit(templates.size());
        service.save(templates);
        return buildResponse();
    }

    @PUT
    @Path("/{id}")
    @Consumes("application/json")
    @RestDoc(id = "update")
    public Response update(@PathParam("id") String id, List<Template> templates) {
        // Only the first template whose external id equals the path id is saved; the rest of the
        // body is ignored. For example, PUT /template/a with a body of [b, a] saves only a, and a
        // body without a raises BAD_REQUEST.
        enforceSizeLimit(templates.size());
        for (Template template : templates) {
            if (template.getExternalId().equals(id)) {
                service.save(template);
                return buildResponse();
            }
        }
        throw new InternationalizedException(Message.BAD_REQUEST, "uri", "No object in the body has the id " + id);
    }

    @DELETE
    @Path("/{id}")
    @RestDoc(id = "byId")
    public void delete(@PathParam("id") String id) {
        // The lookup here does not raise, so an unknown id passes an empty list to service.delete.
        service.delete(getById(id, false));
    }

    @GET
    @Path("/{id}")
    @Consumes("application/json")
    @RestDoc(id = "byId")
    public Response getById(
            @PathParam("id") String id,
            @Context UriInfo info) {

        List<Template> templates = getById(id, true);

        String dependencies = getParameters(info).getFirst("dependencies");
        // Boolean.parseBoolean is true only for "true" in any letter case, so an absent or other
        // value returns the plain list. The size check also keeps expansion to the single found
        // template.
        if (Boolean.parseBoolean(dependencies) && templates.size() == 1) {
            Template template = templates.get(0);
            // One map is shared by the parent lookup and the whole recursive structure walk, so
            // related objects from every level are collected into it.
            Map<String, Object> map = new HashMap<String, Object>();
            if (template.getParentUri() != null) {
                setRelatedDomainObject(template.getParentUri(), map);
            }
            populateObjectFromStructure(template.getStructures(), map);
            // With dependencies, the response body is a two-element list: the template first, then
            // the map of related objects.
            return dependencyResponseWith(Arrays.asList(template, map));
        }
        else {
            return responseWith(templates);
        }
    }

    /**
     * Walks the structure tree depth-first, registering each structure's specification URI when
     * present, then every alternate URI, then its child structures; an empty child list ends that
     * branch.
     */
    private void populateObjectFromStructure(List<Structure> structures, Map<String, Object> map) {
        for (Structure structure : structures) {
            if (structure.getSpecificationUri() != null) {
                setRelatedDomainObject(structure.getSpecificationUri(), map);
            }
            for (String partUri : structure.getAlternate()) {
                setRelatedDomainObject(partUri, map);
            }
            populateObjectFromStructure(structure.getStructures(), map);
        }
    }

    @GET
    @Consumes("application/json")
    @RestDoc(id = "all")
    public Response getBy(@Context UriInfo info) {
        MultivaluedMap<String, String> rawParams = getParameters(info);
        String name = rawParams.getFirst("name");
        // get returns every tag value, so ?tag=x&tag=y yields both; name and tags are null when
        // absent and are passed on as is.
        List<String> tags = rawParams.get("tag");

        QueryParameter queryParam = asByNameQuery(name).setTags(tags);

        String rangeString = RequestContext.get("Range");
        // The total is not known before querying, so Integer.MAX_VALUE stands in as the total for
        // parsing the requested range that bounds the query.
        queryParam.setRange(new Range(rangeString, Integer.MAX_VALUE));

        QueryResult<Template> queryResult = service.query(queryParam);
        // A second Range is built from the same header with the real total from the result, and it
        // builds the response around the returned items.
        return new Range(rangeString, queryResult.total).createResponse(queryResult.items).build();
    }

    private List<Template> getById(String id, boolean raiseExceptionIfNotFound) {
        Template template = service.get(Identifier.from(Template.class, id));
        // An unknown id gives a new, mutable empty list, while a hit gives a fixed-size
        // single-element list from Arrays.asList.
        List<Template> result = (template == null ? Lists.<Template>newLinkedList() : Arrays.asList(template));
        return (raiseExceptionIfNotFound ? verifyFound(id, Identifier.uriFor(Template.class), result) : result);
    }
}
