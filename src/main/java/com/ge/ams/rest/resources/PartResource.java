/*
 * Handles /part endpoints that create, update, delete, fetch and query parts through the injected
 * Parts service. A single GET can also return the part's related objects when dependencies=true.
 * The list query builds one base filter from classification, uri or name plus tags. Any
 * unrecognised parameter is added as an attribute filter. With for_ui_list_only=true the page of
 * parts is flattened into simple row maps, one per part.
 */
package com.ge.ams.rest.resources;

import com.ge.ams.common.context.RequestContext;
import com.ge.ams.common.util.Range;
import com.ge.ams.domain.DomainObject;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.QueryParameter;
import com.ge.ams.domain.metamodel.Attribute;
import com.ge.ams.domain.metamodel.Classification;
import com.ge.ams.domain.metamodel.Part;
import com.ge.ams.domain.query.QueryResult;
import com.ge.ams.me.Parts;
import com.ge.dsp.core.spi.annotation.RestfulServiceAddress;
import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.ArrayList;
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
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.collections.CollectionUtils;
import org.restdoc.annotations.RestDoc;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@RestfulServiceAddress("")
@Path("/part")
@Produces(MediaType.APPLICATION_JSON)
public class PartResource extends BaseResource{

    @Autowired
    private Parts service;

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @RestDoc(id = "create")
    public Response create(List<Part> parts) {
        // The size limit is checked before the whole list is handed to save.
        enforceSizeLimit(parts.size());
        service.save(parts);
        return buildResponse();
    }

    @PUT
    @Path("/{id}")
    @Consumes(MediaType.APPLICATION_JSON)
    @RestDoc(id = "update")
    public Response update(@PathParam("id") String id, List<Part> parts) {
        // The function given to updateTheOne saves one part; choosing it and matching the id
        // happen in BaseResource.
        updateTheOne(id, parts, new Function<Part, Part>() {
            @Override
            public Part apply(Part each) {
                return service.save(each);
            }
        });

        return buildResponse();
    }

    @DELETE
    @Path("/{id}")
    @RestDoc(id = "byId")
    public void delete(@PathParam("id") String id) {
        // The lookup skips the not-found check, so delete receives an empty list when no part has
        // that id.
        service.delete(getById(id, false));
    }

    @GET
    @Path("/{id}")
    @Consumes(MediaType.APPLICATION_JSON)
    @RestDoc(id="byId")
    public Response getById(@PathParam("id") String id, @Context UriInfo info) {
        List<Part> parts = getById(id, true);

        // Only dependencies=true (any case) turns this on; a missing parameter parses as false.
        boolean appendRelatedObjects = Boolean.parseBoolean(getParameters(info).getFirst("dependencies"));
        if (appendRelatedObjects)
        {
            // getById ran with the not-found check on, and this path uses its first element.
            Part part = parts.get(0);

            // The map collects what setRelatedDomainObject records for the parent URI, when
            // present, and for each alternate URI.
            Map<String, Object> map = new HashMap<>();
            if (part.getParentUri() != null) {
                setRelatedDomainObject(part.getParentUri(), map);
            }

            for(String alternate : part.getAlternate())
                setRelatedDomainObject(alternate, map);

            // The body is a two-element list: the part first, then the map of related objects.
            return dependencyResponseWith(Arrays.<Object>asList(part, map));
        }
        else {
            return responseWith(parts);
        }
    }

    @GET
    @Consumes(MediaType.APPLICATION_JSON)
    @RestDoc(id="all")
    public Response getBy(@Context UriInfo info) {
        String classification = null;
        String uri = null;
        String name = null;
        String forUi = null;
        List<String> tags = null;
        // Attribute filters keyed by upper-cased parameter name, each with its list of values.
        Map<String, List<String>> attributes = new HashMap<String, List<String>>();

        MultivaluedMap<String, String> rawParams = getParameters(info);

        for (String paramName : rawParams.keySet()) {
            switch (paramName) {
                case "classification":
                    classification = rawParams.getFirst("classification");
                    break;
                case "uri":
                    uri = rawParams.getFirst("uri");
                    break;
                case "name":
                    name = rawParams.getFirst("name");
                    break;
                case "tags":
                    tags = rawParams.get("tags");
                    break;
                case "for_ui_list_only":
                    forUi = rawParams.getFirst("for_ui_list_only");
                    break;
                default:
                    // any other parameter is treated as an attribute filter
                    String attributeName = paramName.toUpperCase();
                    List<String> values = attributes.get(attributeName);
                    if (CollectionUtils.isEmpty(values)) {
                        values = rawParams.get(paramName);
                    } else if (!CollectionUtils.isEmpty(rawParams.get(paramName))) {
                        values.addAll(rawParams.get(paramName));
                    }
                    attributes.put(attributeName, values);
            }
        }
        
        QueryParameter queryParam;

        // classification comes first and keeps tags; otherwise uri comes next and drops name and
        // tags; otherwise the query is by name with tags.
        if (classification != null) {
            queryParam = QueryParameter.findByClassificationReference(Classification.class, classification).setTags(tags);
        } else {
            queryParam = uri != null ? QueryParameter.findByUri(uri) : asByNameQuery(name).setTags(tags);
        }

        // Attribute filters are added on top of whichever base query was chosen, and only when at
        // least one was given.
        if(!attributes.isEmpty()) {
            queryParam.setAttributeValues(attributes);
        }

        String rangeString = RequestContext.get("Range");
        queryParam.setRange(new Range(rangeString, Integer.MAX_VALUE));

        QueryResult<Part> queryResult = service.query(queryParam);
        // With no matches the response Range is built from null and a total of 0, and the UI flag
        // is not consulted.
        if (queryResult.total==0)
        {
            return new Range(null, queryResult.total).createResponse(queryResult.items).build();
        }
        else {
            // The UI flag swaps the part objects for row maps; the total and the requested range
            // in the response stay the same.
            if (Boolean.parseBoolean(forUi)) {
                List<Map<String, Object>> uiResult = getUIPartsTable(queryResult.items);
                return new Range(rangeString, queryResult.total).createResponse(uiResult).build();
            }
            else {
                return new Range(rangeString, queryResult.total).createResponse(queryResult.items).build();
            }
        }
    }

    /**
     * Each row map holds uri, name, serialized and obsolete, plus description, classification and
     * model when available. The single cached map is shared across all parts of the page and
     * handed to every getDomainObject call.
     */
    private List<Map<String, Object>> getUIPartsTable(List<Part> results) {

        List<Map<String, Object>> uiResult = new ArrayList<>();

        Map<String, DomainObject> cached = new HashMap<>();

        for(Part part : results) {
            Map<String, Object> map = new HashMap<>();

            map.put("uri", part.getUri());
            map.put("name", part.getName());
            map.put("serialized", part.isSerialized());
            map.put("obsolete", part.isObsolete());

            if(part.getDescription() != null) {
                map.put("description", part.getDescription());
            }

            // Classification fields are added only when the part has a parent URI and
            // getDomainObject returns an object for it.
            if (part.getParentUri() != null) {
                DomainObject domainObject = getDomainObject(part.getParentUri(), cached);

                if (domainObject != null) {
                    addDomainObject(map, "classificationUri", "classificationName", domainObject);
                }
            }

            for(Attribute attribute : part.getImmutableAttributes()) {
                // model is matched ignoring case; if several attributes match, the last one's
                // values win because put overwrites.
                if ("model".equalsIgnoreCase(attribute.getName()) && attribute.getValues() != null) {
                    map.put("model", attribute.getValues());
                }
            }

            uiResult.add(map);
        }

        return uiResult;
    }

    private List<Part> getById(String id, boolean raiseExceptionIfNotFound){
        // A null from service.get becomes an empty list; the flag decides whether verifyFound
        // checks it against the Part URI.
        Part part = service.get(Identifier.from(Part.class, id));
        List<Part> result = part == null ? Lists.<Part>newLinkedList() : Arrays.asList(part);
        return raiseExceptionIfNotFound ? verifyFound(id, Identifier.uriFor(Part.class), result) : result;
    }

}
