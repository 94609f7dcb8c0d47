/*
 * Serves assets as JSON. Query parameters, path values and the Range value are turned into calls
 * on the asset, time-machine, structure, time-series and event services, and their results are
 * wrapped in responses. Range is read from RequestContext, so RequestInboundInterceptor must have
 * filled it first. The UI list variants flatten each entity into a map and resolve related URIs
 * through getDomainObject with a map shared for the whole call. Lookup by id can return a past
 * snapshot, or the asset together with its related objects.
 */
package com.ge.ams.rest.resources;

import com.ge.ams.common.context.RequestContext;
import com.ge.ams.common.util.DateUtil;
import com.ge.ams.common.util.Range;
import com.ge.ams.domain.AssetQueryParameters;
import com.ge.ams.domain.DomainObject;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.asset.Asset;
import com.ge.ams.domain.asset.Member;
import com.ge.ams.domain.asset.TimeSeriesData;
import com.ge.ams.domain.event.Event;
import com.ge.ams.domain.metamodel.Attribute;
import com.ge.ams.domain.metamodel.Part;
import com.ge.ams.domain.metamodel.Primitive;
import com.ge.ams.domain.metamodel.Structure;
import com.ge.ams.domain.metamodel.Template;
import com.ge.ams.domain.query.QueryResult;
import com.ge.ams.me.AssetEvents;
import com.ge.ams.me.Assets;
import com.ge.ams.me.Events;
import com.ge.ams.me.Structures;
import com.ge.ams.me.TimeMachine;
import com.ge.ams.me.TimeSeries;
import com.ge.ams.rest.AssetRestService;
import com.ge.dsp.core.spi.annotation.RestfulServiceAddress;
import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Rest Service implementation of Asset
 * Service will be consumed by REST Clients. 
 */
@Component
@RestfulServiceAddress("asset")
@Path("/asset")
@Produces("application/json")
public class AssetResource extends BaseResource implements AssetRestService {
	@Autowired
	private Assets assetService;

	@Autowired
	protected TimeMachine timeMachineService;
    
    @Autowired
    private Structures structureService;
    
    @Autowired
    private TimeSeries timeSeriesService;

    @Autowired
    private AssetEvents assetEventService;
    
	@Autowired
    private Events eventService;

    @Override
    public Response assetGetBy(UriInfo info) {
        return findBy(info);
    }

    /**
     * Known parameter names fill fixed query fields from their first value, except group, which
     * keeps all its values. Any other name becomes an attribute filter; for example,
     * ?specification=s&Color=red&COLOR=blue gives typeUri s and the attribute COLOR with both red
     * and blue.
     */
    private Response findBy(UriInfo info) {
        String typeUri = null;
        String assetId = null;
        String forUi = null;
        String parent = null;
        String meterUri = null;
        String stateUri = null;
        Boolean isEmpty = null;
        String eventType = null;
        String eventId = null;
        List<String> groups = null;

        Map<String, List<String>> attributeValues = new HashMap<>();

        MultivaluedMap<String, String> rawParams = getParameters(info);

        for (String name : rawParams.keySet()) {
            switch (name) {
            case "specification":
            	typeUri = rawParams.getFirst(name);
            	break;
            case "asset_id":
            	assetId = rawParams.getFirst(name);
            	break;
            case "parent":
            	parent = rawParams.getFirst(name);
            	break;
            case "for_ui_list_only":
            	forUi = rawParams.getFirst(name);
            	break;
            case "meter":
            	meterUri = rawParams.getFirst(name);
            	break;
            // Any value other than a case-insensitive "true" gives false, while a missing
            // parameter leaves isEmpty null.
            case "isEmpty":
            	isEmpty = Boolean.valueOf(rawParams.getFirst(name));
            	break;
            case "eventType":
            	eventType = rawParams.getFirst(name);
            	break;
            case "eventId":
            	eventId = rawParams.getFirst(name);
            	break;
            case "state":
                stateUri = rawParams.getFirst(name);
                break;
            case "group":
                groups = rawParams.get(name);
                break;
            default:
            	// Attribute names are upper-cased, so parameters that differ only in case merge
            	// into one filter.
            	String attributeName = name.toUpperCase();
            	List<String> values = attributeValues.get(attributeName);
                if (CollectionUtils.isEmpty(values)) {
                    values = rawParams.get(name);
                } else if (!CollectionUtils.isEmpty(rawParams.get(name))) {
                    values.addAll(rawParams.get(name));
                }
                attributeValues.put(attributeName, values);
            }
        }

        String rangeString = RequestContext.get("Range");

        AssetQueryParameters queryParam = new AssetQueryParameters()
                .addAttributeValues(attributeValues)
                .setTypeUri(typeUri)
                .setName(assetId)
                .setParentUri(parent)
                .setMeterUri(meterUri)
                .setGroups(groups)
                .setEmpty(isEmpty)
                .setEventType(eventType)
                .setEventId(eventId)
                .setState(stateUri);
        // The total is not known before the query runs, so Integer.MAX_VALUE is passed as the
        // total when the requested range is attached to the query.
        queryParam.setRange(new Range(rangeString, Integer.MAX_VALUE));

        QueryResult<Asset> results = assetService.queryBy(queryParam);
        // With no results, the reply uses a null range string whatever range the client asked for.
        if (results.total == 0) {
            return new Range(null, results.total)
                    .createResponse(results.items).build();
        }
        else {
            // Only a for_ui_list_only value of "true" gives the flattened table; any other value
            // returns the full assets.
            if (Boolean.parseBoolean(forUi)) {
                List<Map<String, Object>> uiResult = getUIAssetsTable(results.items);
                return new Range(rangeString, results.total)
                        .createResponse(uiResult).build();
            } else {
                return new Range(rangeString, results.total)
                        .createResponse(results.items).build();
            }
        }
    }

    /**
     * Builds one map per asset holding uri, assetId, the first Serial Number value or null, and
     * the URI and name of its part, classification and state. The cached map is shared across the
     * loop and passed to every getDomainObject call.
     */
    private List<Map<String, Object>> getUIAssetsTable(List<Asset> results) {
        List<Map<String, Object>> uiResult = new ArrayList<>();
        Map<String, DomainObject> cached = new HashMap<>();
        for (Asset asset : results) {
            Map<String, Object> map = new HashMap<>();
            map.put("uri", asset.getUri());
            map.put("assetId", asset.getName());

            Attribute attribute = asset.getAttribute("Serial Number");
            if (attribute != null && !CollectionUtils.isEmpty(attribute.getValues())) {
                map.put("Serial Number", asset.getAttribute("Serial Number").getValues().get(0));
            } else {
                map.put("Serial Number", null);
            }

            // If the type is a Template, its parent is used instead. The result is then read as a
            // Part, whose parent gives the classification, or else as the classification itself.
            // For example, asset → template T → part P → classification C yields partUri P and
            // classificationUri C.
            DomainObject domainObject = getDomainObject(asset.getTypeUri(), cached);
            if (Template.class.isInstance(domainObject)) {
                domainObject = getDomainObject(
                        Template.class.cast(domainObject).getParentUri(), cached);
            }

	        if (domainObject != null) {
	            if (Part.class.isInstance(domainObject)) {
	            	addDomainObject(map, "partUri", "partName", domainObject);
	        		DomainObject classification = getDomainObject(
	        		        Part.class.cast(domainObject).getParentUri(), cached);
	        	    if (classification != null) {
		            	addDomainObject(map, "classificationUri", "classificationName", classification);
	        	    }
	            }
	            else { // classification
	            	addDomainObject(map, "classificationUri", "classificationName", domainObject);
	            }
        	}

            // When the state lookup yields null, stateUri and stateName are left out of the map.
            DomainObject state = getDomainObject(asset.getStateUri(), cached);
            if (state != null) {
            	addDomainObject(map, "stateUri", "stateName", state);
            }

            uiResult.add(map);
        }

        return uiResult;
    }

    @Override
	public Response assetGetById(String id, UriInfo uriInfo) {
		MultivaluedMap<String, String> parameters = getParameters(uriInfo);
		String at = parameters.getFirst("at");
		String dependencies = parameters.getFirst("dependencies");

		// With an at parameter, the asset is read from the time machine as it was at that instant,
		// and the dependencies flag is ignored on this path. An empty result goes to
		// raiseNotFound.
		if (at != null) {
		  // The at value is serialized as a DATE primitive, parsed as an ISO date and turned into
		  // epoch milliseconds.
		  long snapshotTime = DateUtil.getDateFromISOString(Primitive.DATE.serialize(at)).getTime();
		  List<?> list = timeMachineService.getEntities(id, snapshotTime);
		  if (list.isEmpty()) {
		      raiseNotFound(id, Identifier.uriFor(Asset.class));
		  } 
		  return dependencyResponseWith(list);
		}

        List<Asset> entities = getByIdInternal(id);

		// Get the dependencies if dependencies flag is set to true
        if (Boolean.parseBoolean(dependencies) && entities.size() == 1) {
            super.verifyFound(id, Identifier.uriFor(Asset.class), entities);

            // The key for each related object is chosen inside setRelatedDomainObject. Only
            // nonserialized, structure and safetyCritical are put here directly.
            Map<String, Object> map = new HashMap<>();
            Asset asset = entities.get(0);
            if (asset.getTypeUri() != null) {
                setRelatedDomainObject(asset.getTypeUri(), map);
            }

            // nonserialized parts
            List<Asset> children = assetService.queryBy(new AssetQueryParameters().setParentUri(asset.getUri())).items;
            // Children are the assets whose parentUri is this asset, and the key is added only
            // when there is at least one child.
            if (!children.isEmpty()) {
                map.put("nonserialized", children);
            }

            if (asset.getParentUri() != null) {
                setRelatedDomainObject(asset.getParentUri(), map);
            }

            if (asset.getStateUri() != null) {
                setRelatedDomainObject(asset.getStateUri(), map);
            }

            // parts referenced by the members
            for (Member member : asset.getMembersMap().values()) {
                for (String uri : member.getNonSerilizedParts().keySet()) {
                    setRelatedDomainObject(uri, map);
                }
            }

            // When a structure is linked, its specification, its template and every alternate URI
            // are resolved too, and its safetyCritical flag is copied to the top level of the map.
            Structure structure = structureService.getStructureAssociatedWithAssetIfExists(asset);
            if (structure != null) {
                map.put("structure", structure);
                map.put("safetyCritical", structure.getSafetyCritical());
                setRelatedDomainObject(structure.getSpecificationUri(), map);
                setRelatedDomainObject(structure.getTemplateUri(), map);
                for (String alternate : structure.getAlternate()) {
                    setRelatedDomainObject(alternate, map);
                }
            }
            // The body is the two-element list [asset, map].
            return dependencyResponseWith(Arrays.asList(asset, map));
        } else {
        	// This branch is reached when dependencies is not "true" or no asset was found, in
        	// which case the empty list goes through verifyFound.
        	List<Asset> results = verifyFound(id, Identifier.uriFor(Asset.class), entities);
            return responseWith(results);
        }
    }

	@Override
    public Response assetCreate(List<Asset> entities) {
        // The batch size is checked before any asset is saved.
        enforceSizeLimit(entities.size());
        assetService.save(entities);
        return buildResponse();
    }

	@Override
    public Response assetUpdate(String id, List<Asset> entities) {
        // Saving is passed in as a function, so updateTheOne applies it to the body it matches
        // against the path id.
        updateTheOne(id, entities, new Function<Asset, Asset>() {
            @Override
            public Asset apply(Asset each) {
                return assetService.save(each);
            }
        });
        return buildResponse();
    }

	@Override
	public Response assetPost(String assetUri, String meterKey, List<TimeSeriesData> dataList) {
		// The service's return value is not used; buildResponse forms the reply.
		timeSeriesService.save(assetUri, meterKey, dataList);
		return buildResponse();
	}

	@Override
	public Response assetPut(String assetUri, String meterKey, String timestamp, List<TimeSeriesData> dataList) {
	    // Works the same as assetPost, but the data is addressed to a single timestamp.
	    timeSeriesService.save(assetUri, meterKey, timestamp, dataList);
	    return buildResponse();
	}

	@Override
	public Response getTimeSeriesData(String assetUri, String meterKey, String timestamp) {
        // The service's headers and status are passed through, so the HTTP result follows what the
        // time-series service reports.
        QueryResult<TimeSeriesData> tsd = timeSeriesService.getSingle(assetUri, meterKey, timestamp);
        return responseWith(tsd.items, tsd.headers, tsd.status);
	}

	@Override
	public Response getTimeSeriesData(String assetUri, String meterKey, UriInfo uriInfo) {
		// Query parameters are read straight from uriInfo rather than through getParameters. Only
		// the first filter value is used, and a missing filter is passed as null.
		MultivaluedMap<String, String> parameters = uriInfo.getQueryParameters();
		String filter = parameters.getFirst("filter");
		QueryResult<TimeSeriesData> tsd = timeSeriesService.get(assetUri, meterKey, filter);
		return responseWith(tsd.items, tsd.headers, tsd.status);
	}

	@Override
    public void assetDelete(String id) {
        // A missing asset gives an empty list to delete instead of raising an error here.
        assetService.delete(getByIdInternal(id));
    }

	@Override
	public Response eventGetByAssetId(String assetUri, String option) {
		Identifier id = Identifier.from(Asset.class, assetUri);
		boolean expandEventEntity = false;
		if (option != null) {
		  // String.matches tests the whole string, so option must be exactly "expand" in any
		  // letter case, and "expand,x" does not match.
		  expandEventEntity = option.matches("(?i:\\bexpand\\b)");
		}

        boolean forUiListOnly = false;
        if (option != null) {
            // The same whole-string rule applies, so a single option value can never set both
            // forUiListOnly and expandEventEntity.
            forUiListOnly  = option.matches("(?i:\\bfor_ui_list_only\\b)");
        }

        String rangeString = RequestContext.get("Range");
        Range range = new Range(rangeString, Integer.MAX_VALUE);

        // In the UI list case, events are fetched in full and flattened. With no events, the empty
        // raw list is returned with a null range string.
        if (forUiListOnly) {
            QueryResult<Event> assetEvents = eventService.getByAssetId(range, id);
            List<Map<String, Object>> uiResult = getUIAssetEventsTable(assetEvents.items);
            if (assetEvents.total == 0) {
                return new Range(null, assetEvents.total).createResponse(assetEvents.items).build();
            }
            else {
                return new Range(rangeString, assetEvents.total).createResponse(uiResult).build();
            }
        }
        else if (expandEventEntity) {
            QueryResult<Event> assetEvents = eventService.getByAssetId(range, id);
            return new Range(rangeString, assetEvents.total).createResponse(assetEvents.items).build();
        }
        else {
            // By default only event URIs are fetched, and the range string is dropped when there
            // are none.
            QueryResult<String> eventUris = eventService.getEventUrisByAssetId(range, id);
            if (eventUris.total == 0) {
                return new Range(null, eventUris.total).createResponse(eventUris.items).build();
            }
            else {
                return new Range(rangeString, eventUris.total).createResponse(eventUris.items).build();
            }
        }
	}

    /**
     * Flattens each event to uri, eventId, effectiveDate and comment. When the event type
     * resolves, eventTypeUri and eventTypeName are added.
     */
    private List<Map<String, Object>> getUIAssetEventsTable(List<Event> results) {
        List<Map<String, Object>> uiResult = new ArrayList<>();
        Map<String, DomainObject> cached = new HashMap<>();
        for (Event event : results) {
            Map<String, Object> map = new HashMap<>();
            map.put("uri", event.getUri());
            map.put("eventId", event.getName());
            map.put("effectiveDate", event.getEffectiveDate());
            map.put("comment", event.getComment());

            DomainObject eventType = getDomainObject(event.getEventType(), cached);
            if (eventType != null) {
                addDomainObject(map, "eventTypeUri", "eventTypeName", eventType);
            }

            uiResult.add(map);
        }

        return uiResult;
    }

	private List<Asset> getByIdInternal(String assetUri) {
        Asset asset = assetService.findById(assetUri);
        // Returns a list of zero or one element, so callers can hand it to verifyFound or delete
        // either way.
        return asset == null ? Collections.<Asset> emptyList() : Arrays.asList(asset);
    }
	
	@Override
	public Response assetGroupPost(String uri, List<String> groupUris) {
	    // The asset URI is turned into an asset Identifier before the group URIs are attached.
	    assetService.createAssetGroup(Identifier.from(Asset.class, uri), groupUris);
	    return buildResponse();
	}

	@Override
	public Response assetGroupGet(String uri) {
	    List<String> groupUris = assetService.getAssetGroup(Identifier.from(Asset.class, uri));
	    // The cast to Object makes overload resolution treat the URI list as one argument.
	    return responseWith((Object) groupUris);
	}
}
