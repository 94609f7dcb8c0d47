/*
 * Shared base for the REST resources: it turns results into JAX-RS responses with ETag and
 * Cache-Control headers, parses the single "filter" query parameter into a name-to-values map,
 * caps request bodies at 1000 records, and raises not-found and bad-request errors. When the
 * request context holds an "asyncRequest" entry, the list and bodiless responses first send a
 * notification through the message service and then answer 202. Domain objects named by uri are
 * loaded by dispatching on the class the Identifier reports to the matching injected service,
 * optionally through a uri cache that the caller owns.
 */
package com.ge.ams.rest.resources;

import com.ge.ams.common.Checks;
import com.ge.ams.common.InternationalizedException;
import com.ge.ams.common.Message;
import com.ge.ams.common.context.RequestContext;
import com.ge.ams.common.service.Logger;
import com.ge.ams.common.service.LoggerFactory;
import com.ge.ams.domain.DomainObject;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.QueryParameter;
import com.ge.ams.domain.asset.Asset;
import com.ge.ams.domain.event.EventType;
import com.ge.ams.domain.metamodel.BaseType;
import com.ge.ams.domain.metamodel.Classification;
import com.ge.ams.domain.metamodel.Part;
import com.ge.ams.domain.metamodel.State;
import com.ge.ams.domain.metamodel.Template;
import com.ge.ams.me.Assets;
import com.ge.ams.me.Classifications;
import com.ge.ams.me.EventTypes;
import com.ge.ams.me.Messages;
import com.ge.ams.me.Parts;
import com.ge.ams.me.States;
import com.ge.ams.me.Tags;
import com.ge.ams.me.Templates;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;

import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;

abstract class BaseResource {
    public static final String UTF_8 = "UTF-8";
    /**
     * Cache-Control values: no caching, or one day (86400 seconds); getMaxAge supplies the one-day
     * value for single-item responses.
     */
    public static final String CACHE_NONE = "max-age=0";
    public static final String CACHE_1D = "max-age=86400";

    //@formatter:off
    @Autowired protected Tags tagService; protected Logger logger = LoggerFactory.getLogger(this.getClass());
    @Autowired protected Assets assets;
    @Autowired protected Classifications classifications;
    @Autowired protected Parts parts;
    @Autowired protected Templates templates;
    @Autowired 
    private States states;
    @Autowired 
    private EventTypes eventTypes;
    @Autowired 
    Messages messageService;
    
    /**
     * A null name means no name filter, so the query matches every object; the caller can still
     * set tags on the returned parameter.
     */
    protected QueryParameter asByNameQuery(String name) {
        return (name == null) ? QueryParameter.findAll() : QueryParameter.findByName(name);
    }

    /**
     * The ETag comes from the first result, if any, and Cache-Control is set only for exactly one
     * result. So a list of two gets an ETag but no Cache-Control, and an empty list gets neither.
     * A null header value leaves that header unset.
     */
    protected <T extends DomainObject> Response responseWith(List<T> results) {
       
        // For an async request the notification is sent first, then the same body and headers go
        // out with status 202 instead of 200.
        if (RequestContext.get("asyncRequest") != null) {
            messageService.sendNotification();
            return Response
                    .ok(results)
                    .status(Response.Status.ACCEPTED)
                    .header(HttpHeaders.ETAG, results.isEmpty() ? null : results.get(0).getETag())
                    .header(HttpHeaders.CACHE_CONTROL, (results.isEmpty() || results.size() > 1) ? null : getMaxAge())
                    .build();
        }
        return Response
                .ok(results)
                .header(HttpHeaders.ETAG, results.isEmpty() ? null : results.get(0).getETag())
                .header(HttpHeaders.CACHE_CONTROL, (results.isEmpty() || results.size() > 1) ? null : getMaxAge())
                .build();
    }
    
    /**
     * Used for writes that return no body: 202 after a notification for async requests, otherwise
     * 204 No Content.
     */
    protected Response buildResponse() {
        if (RequestContext.get("asyncRequest") != null) {
            messageService.sendNotification();
            return Response.accepted().build();
        }
        return Response.noContent().build();
    }
    
    /**
     * Sets the same headers as the typed list overload, but for a raw list, casting the first
     * element to DomainObject for its ETag. It has no async branch and always answers 200.
     */
    protected Response dependencyResponseWith(List results) {
	    return Response
	    		.ok(results)
	        	.header(HttpHeaders.ETAG, results.isEmpty() ? null : ((DomainObject) results.get(0)).getETag())
	        	.header(HttpHeaders.CACHE_CONTROL, ((results.isEmpty() || results.size() > 1) ? null : getMaxAge()))
	        	.build();
    }
    
    /**
     * Every default cache header in this class is read through this method, so a subclass that
     * overrides it changes the max-age of all its single-item responses.
     */
    public String getMaxAge() {
    	return CACHE_1D;
    }
    
    /**
     * No ETag is sent, and the body gets the one-day Cache-Control whatever its size.
     */
    protected Response responseWith(Object any) {
        return responseWith(any, null, getMaxAge());
    }
    
    protected Response responseWith(Object any, String eTag, String cacheControl) {
        ResponseBuilder responseBuilder = Response.ok(any);
        responseBuilder = responseBuilder.header(HttpHeaders.ETAG, eTag);
        responseBuilder = responseBuilder.header(HttpHeaders.CACHE_CONTROL, cacheControl);
        
        return responseBuilder.build();
    }
    
    /**
     * The status comes from the caller. Cache-Control is set first and the caller's headers are
     * added afterwards, so headers must not be null, and a Cache-Control entry in it is added as a
     * second value.
     */
    protected Response responseWith(Object any, Map<String, String> headers, int status) {
        ResponseBuilder responseBuilder = Response.ok(any).status(status);
        responseBuilder = responseBuilder.header(HttpHeaders.CACHE_CONTROL, getMaxAge());
        for (Map.Entry<String, String> header : headers.entrySet()) {
            responseBuilder = responseBuilder.header(header.getKey(), header.getValue());
        }
        return responseBuilder.build();
    }

    private static final int SIZE_LIMIT = 1000;
    /**
     * The limit is inclusive: 1000 records pass, while 1001 raise REQUEST_ENTITY_TOO_LARGE with
     * the count in the text.
     */
    protected void enforceSizeLimit(int size) {
        Checks.checkForError(size <= SIZE_LIMIT, Message.REQUEST_ENTITY_TOO_LARGE, 
            String.format("Request Entity Too Large : %s records exceeds size limit %s", size, SIZE_LIMIT));
    }

    /**
     * Both null and an empty List count as not found; any other value, including an empty
     * collection that is not a List, is returned unchanged.
     */
    protected <T> T verifyFound(String id, String meta, T subject) {
        if(subject == null || ( List.class.isInstance(subject) && List.class.cast(subject).isEmpty())) {
            return raiseNotFound(id, meta);
        }
        
        return subject;
    }

    /**
     * This method never returns; the generic return type only lets callers write return
     * raiseNotFound(...). With meta "x" and id "7" the message reads "/x/7 is not found".
     */
    protected <T> T raiseNotFound(String id, String meta) {
        throw new InternationalizedException(Message.NOT_FOUND, meta, String.format("/%s/%s", meta, id) + " is not found");
    }
    
    /**
     * Keeps only the body elements whose id equals the path id, applies func to each (the shown
     * callers save it there) and returns the results. The size check runs on the whole body first.
     * Elements with other ids are dropped without error, and if none match, the request fails with
     * BAD_REQUEST on "uri".
     */
    protected <T extends DomainObject> List<T> updateTheOne(final String id, final List<T> collection, Function<T, T> func) {
        enforceSizeLimit(collection.size());
        // transform is lazy, but toList forces it, so func has already run on every match before
        // the emptiness check below; when nothing matches, func never runs.
        List<T> updated = FluentIterable.from(collection).filter(new Predicate<T>() {
            public boolean apply(T each) {
                return each.idEquals(id);
            }}).transform(func).toList();
        Checks.check(!updated.isEmpty(), Message.BAD_REQUEST, "uri", "No object in the body has the id " + id);
        return updated;
    }
    
    /**
     * Parses the single filter parameter, written as name=value:name=value, into a multimap. A
     * repeated name keeps all its values in order, and no filter gives an empty map, never null.
     * For example, a filter value of tag=a:tag=b yields tag -> [a, b].
     */
    protected MultivaluedMap<String, String> getParameters(UriInfo uriInfo) {
        final String andSeparator = ":";
        final String nameValueSeparator = "=";
        MultivaluedMap<String, String> filters = new MultivaluedHashMap<String, String>();
        
        String params = uriInfo.getQueryParameters().getFirst("filter");
        logger.debug("The Uri, received raw params, and extracted params are ", uriInfo.getRequestUri(), uriInfo.getRequestUri().getRawQuery(), params );
        
        if (params != null) {
            try {
                for (String param : params.split(andSeparator)) {
                    // A piece with no '=' gives idx -1, and substring(0, -1) throws; that error
                    // and any decoding error are rethrown as BAD_REQUEST naming the whole filter.
                    // Only the first '=' splits, so a=b=c gives name a and value b=c.
                    int idx = param.indexOf(nameValueSeparator);
                    String name = param.substring(0, idx);
                    name = URLDecoder.decode(name, UTF_8);
                    
                    String value = param.substring(idx + 1);
                    value = URLDecoder.decode(value, UTF_8);
                    filters.add(name, value);
                }
            } catch (Exception e) {
                throw new InternationalizedException(e, Message.BAD_REQUEST, "Query filter", params);
            }
        }
        
        return filters;
    }

    protected void addDomainObject(Map<String, Object> map, String uriKey, String nameKey, DomainObject domainObject) {
        map.put(uriKey, domainObject.getUri());
        map.put(nameKey, domainObject.getName());
    }

    /**
     * Stores the object for uri in map under its own uri. For parts and templates it then recurses
     * on the parent uri, so every ancestor is stored too; a null uri ends the walk. Each step
     * looks the object up uncached, and a uri that resolves to nothing is stored as null and ends
     * the walk.
     */
    protected void setRelatedDomainObject(String uri, Map<String, Object> map) {
        if(uri == null) {
            return;
        }
        DomainObject domainObject = getDomainObject(uri);
        map.put(uri, domainObject);
        if(Part.class.isInstance(domainObject) || Template.class.isInstance(domainObject)) {
            if(((BaseType) domainObject).getParentUri() != null) {
                String parentUri = ((BaseType) domainObject).getParentUri();
                setRelatedDomainObject(parentUri, map);
            }
        }
    }
    
    /**
     * Looks up through the caller's map keyed by uri and stores each fetched object. A stored null
     * fails the get() != null test, so a uri that resolved to nothing is fetched again on every
     * call.
     */
    protected DomainObject getDomainObject(String uri, Map<String, DomainObject> cached) {
        if(uri == null) {
            return null;
        }
        if(cached.get(uri) != null) {
            return cached.get(uri);
        }
        DomainObject domainObject = getDomainObject(uri);
        cached.put(uri, domainObject);
        return domainObject;
    }
    
    /**
     * Dispatches on the class the Identifier reports. Assets are found by external id,
     * classifications by taking the first entry of their hierarchy, and the other four types by
     * identifier. Any other class yields null.
     */
    private DomainObject getDomainObject(String uri) {
        Identifier id = Identifier.parse(uri);
        Class<?> clazz = id.getAssociatedClass();
        DomainObject domainObject = null;
        
        if(clazz.equals(Asset.class)) {
            domainObject = assets.findById(id.getExternalId());
        } else if(clazz.equals(Classification.class)) {
            // The arguments match the order ClassificationResource passes to getHierarchy: one
            // level of children, no parents, inherited attributes included.
            List<Classification> classificationList = classifications.getHierarchy(id, 1, false, true);
            domainObject = CollectionUtils.isEmpty(classificationList) ? null : classificationList.get(0) ;
        } else if(clazz.equals(Part.class)) {
            domainObject = parts.get(id);
        } else if(clazz.equals(Template.class)) {
            domainObject = templates.get(id);
        } else if(clazz.equals(State.class)) {
            domainObject = states.get(id);
        } else if(clazz.equals(EventType.class)) {
            domainObject = eventTypes.get(id);
        }
        return domainObject;
    }

    //@formatter:on
}
