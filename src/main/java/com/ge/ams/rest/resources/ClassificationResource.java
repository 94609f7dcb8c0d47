/*
 * Serves /classification: it lists classifications by one of several filters with Range-based
 * paging, reads one classification with its hierarchy, saves lists of classifications, and deletes
 * one, optionally with its children. Options come from the shared filter parameter parsed by
 * getParameters. Writes are capped by the base size limit and answer through buildResponse, so
 * async requests get 202.
 */
package com.ge.ams.rest.resources;

import com.ge.ams.common.context.RequestContext;
import com.ge.ams.common.util.Range;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.QueryParameter;
import com.ge.ams.domain.metamodel.Classification;
import com.ge.ams.domain.query.QueryResult;
import com.ge.ams.me.Classifications;
import com.ge.dsp.core.spi.annotation.RestfulServiceAddress;
import com.google.common.base.Preconditions;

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
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.restdoc.annotations.RestDoc;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

//@formatter:off
@Component
@RestfulServiceAddress("")
@Path("/classification")
@Produces("application/json")
public class ClassificationResource extends BaseResource {
    
    @Autowired private Classifications service;

    @GET
    @RestDoc(id = "all")
    public Response getBy(@Context UriInfo uriInfo) {
        MultivaluedMap<String, String> rawParams = getParameters(uriInfo);
        String uri = rawParams.getFirst("uri");
        String specification = rawParams.getFirst("specification");
        String name = rawParams.getFirst("name");
        List<String> tags = rawParams.get("tag");
        String showRootOnly = rawParams.getFirst("showRootOnly");
        String rootOf = rawParams.getFirst("rootOf");
        QueryParameter queryParam = null;
        
        // Only one filter is used, picked in this order: specification, uri, showRootOnly, rootOf,
        // then name. Tags apply only to the specification and name cases, so uri=a:name=b queries
        // by uri alone.
        if(specification != null){
        	queryParam = QueryParameter.findByClassificationReference(Classification.class, specification).setTags(tags);
        } else if (uri != null) {
        	queryParam = QueryParameter.findByUri(uri);
        } else if (showRootOnly != null) {
        	queryParam = findAllRootClassifications(showRootOnly);
        } else if (rootOf != null) {
        	queryParam = QueryParameter.findRootOf(rootOf);
        } else {
        	queryParam = asByNameQuery(name).setTags(tags);
        }
        // The Range header is put on the query with an unbounded total; the response is then built
        // from a second Range that carries the real total the service reported.
        String rangeString = RequestContext.get("Range");
        queryParam.setRange(new Range(rangeString, Integer.MAX_VALUE));
        
        QueryResult<Classification> queryResult = service.query(queryParam);
        return new Range(rangeString, queryResult.total).createResponse(queryResult.items).build();
    }

    @GET
    @Path("/{id}")
    @RestDoc(id = "byId") 
    public Response getById(@PathParam("id") String id, @Context UriInfo uriInfo) {
    	List<Classification> results = getThisById(id, uriInfo);
    	return responseWith(results);
    }
    
    @POST
    @Consumes("application/json")
    @RestDoc(id = "create")
    public Response create(List<Classification> hierarchy) {
        // The whole list is saved in one call; both update endpoints below handle the body the
        // same way.
        enforceSizeLimit(hierarchy.size());
        service.save(hierarchy);
        return buildResponse();
    }
    
    @PUT
    @Path("/{id}")
    @Consumes("application/json")
    @RestDoc(id = "create")
    public Response updateUsingPut(@PathParam("id") String id, List<Classification> hierarchy) {
        // The path id is not consulted here; the body list alone decides what is saved.
        enforceSizeLimit(hierarchy.size());
        service.save(hierarchy);
        return buildResponse();
    }
    
    @POST
    @Path("/{id}")
    @Consumes("application/json")
    @RestDoc(id = "update")
    public Response update(List<Classification> classifications) {
        // This POST on /{id} takes no id parameter and saves the body exactly as create does.
        enforceSizeLimit(classifications.size());
        service.save(classifications);
        return buildResponse(); 
    }

    @DELETE
    @Path("/{id}")
    @RestDoc(id = "byId")
    public void delete(@PathParam("id") String id, @Context UriInfo uriInfo) {
    	// Deletion needs only the identifier, so a Classification holding just the id is built.
    	Classification tobeDeleted = new Classification(Identifier.from(Classification.class, id));
    	MultivaluedMap<String, String> rawParams = getParameters(uriInfo);
    	String children = rawParams.getFirst("children");
    	// parseBoolean gives true only for "true" in any letter case, so an absent or misspelled
    	// children value passes false.
    	boolean deleteChildren = Boolean.parseBoolean(children);
    	service.delete(tobeDeleted, deleteChildren);
    }
    
    /**
     * Without uriInfo, every option falls back to its default: one level of children, no parents,
     * no inherited attributes. A non-numeric showChildren makes parseInt throw
     * NumberFormatException, and a null or empty result raises not found.
     */
    private List<Classification> getThisById(String id, UriInfo uriInfo) {
    	String showChildrenStr = null;
    	String showParentsStr = null;
    	String includeInheritedAttributeStr = null;
    					
        if (uriInfo != null) {
        	MultivaluedMap<String, String> rawParams = getParameters(uriInfo);
        	showChildrenStr = rawParams.getFirst("showChildren");  
        	showParentsStr =  rawParams.getFirst("showParents");
        	includeInheritedAttributeStr = rawParams.getFirst("includeInheritedAttribute");
        }
        
        // Apply system defaults
		int levelOfChildren = (showChildrenStr != null) ? Integer.parseInt(showChildrenStr) : 1;
		boolean showParents = Boolean.parseBoolean(showParentsStr);
		boolean includeInheritedAttribute = Boolean.parseBoolean(includeInheritedAttributeStr);
		
		List<Classification> results = service.getHierarchy(Identifier.from(Classification.class, id),
        		levelOfChildren, showParents, includeInheritedAttribute);
		        
        if( results == null || results.size() == 0 ) {
            raiseNotFound(id, Identifier.uriFor(Classification.class));
        }
        return results;
    }
    
    private QueryParameter findAllRootClassifications(String showRootOnly) 
    {	        
        // Only "true" in any letter case is accepted; showRootOnly=false or any other value fails
        // with IllegalArgumentException instead of falling through to the later filters.
        Preconditions.checkArgument(showRootOnly != null 
        		&& !showRootOnly.isEmpty() 
        		&& showRootOnly.equalsIgnoreCase("true"), 
        		"QueryParam.findBy: invalid showRootOnly argument");
    	return QueryParameter.findAllRoot();
    }
}
//@formatter:on
