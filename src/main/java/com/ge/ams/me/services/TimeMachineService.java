/*
 * Rebuilds domain objects as they stood at a given time from audit records. getDomainObject
 * fetches the record in effect at that time and deserializes its new-value JSON with Jackson; a
 * missing record or a DELETE action gives an empty list. getEntities uses this to return an asset
 * plus a map of related objects keyed by URI. The map is filled recursively by setObjectToMap, and
 * getChildren supplies child assets by scanning parent-link audit records. typeReferenceMap,
 * filled once after construction, chooses the Jackson target type from the class that
 * Identifier.from returns for a URI.
 */
package com.ge.ams.me.services;

import com.ge.ams.common.InternationalizedException;
import com.ge.ams.common.Message;
import com.ge.ams.domain.AuditQueryParameter;
import com.ge.ams.domain.DomainObject;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.asset.Asset;
import com.ge.ams.domain.asset.Member;
import com.ge.ams.domain.audit.AuditQueueRecord;
import com.ge.ams.domain.event.Event;
import com.ge.ams.domain.event.EventType;
import com.ge.ams.domain.metamodel.AssetMeter;
import com.ge.ams.domain.metamodel.BaseType;
import com.ge.ams.domain.metamodel.Classification;
import com.ge.ams.domain.metamodel.Meter;
import com.ge.ams.domain.metamodel.Part;
import com.ge.ams.domain.metamodel.StandardAttribute;
import com.ge.ams.domain.metamodel.State;
import com.ge.ams.domain.metamodel.Template;
import com.ge.ams.me.TimeMachine;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.stereotype.Component;

@Component
public class TimeMachineService extends ServiceBase implements TimeMachine {

    /**
     * Holds nine classes. A URI of any other type gets a null TypeReference from this map.
     */
    Map<Class, TypeReference> typeReferenceMap;

    @PostConstruct
    private void init() {
        typeReferenceMap = new HashMap<>();
        typeReferenceMap.put(Classification.class, new TypeReference<Classification>() {
        });
        typeReferenceMap.put(Part.class, new TypeReference<Part>() {
        });
        typeReferenceMap.put(Template.class, new TypeReference<Template>() {
        });
        typeReferenceMap.put(Asset.class, new TypeReference<Asset>() {
        });

        typeReferenceMap.put(Meter.class, new TypeReference<Meter>() {
        });
        typeReferenceMap.put(StandardAttribute.class, new TypeReference<StandardAttribute>() {
        });

        typeReferenceMap.put(Event.class, new TypeReference<Event>() {
        });
        typeReferenceMap.put(EventType.class, new TypeReference<EventType>() {
        });
        typeReferenceMap.put(State.class, new TypeReference<State>() {
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<?> getEntities(String externalId, long when) {
        // The result is either empty or the two-element list of the asset and a map of related
        // objects.
        List<Asset> entities = getDomainObject(Identifier.from(Asset.class, externalId), when,
                new TypeReference<Asset>() {
                });

        // Insertion order is kept: "children" comes first, then related objects in the order they
        // are looked up. A URI reached twice is simply overwritten.
        Map<String, Object> map = new LinkedHashMap<>();
        if (!entities.isEmpty()) {
            Asset asset = entities.get(0);
            setChildren(when, map, asset.getUri());

            setObjectToMap(when, map, asset.getParentUri());
            setObjectToMap(when, map, asset.getTypeUri());
            setObjectToMap(when, map, asset.getTemplateForStructureUri());
            setObjectToMap(when, map, asset.getStateUri());
            // The current event goes through the same lookup, and setObjectToMap then also adds
            // its event type.
            setObjectToMap(when, map, asset.getCurrentEvent());

            // Only the part URIs, the keys of each member's non-serialized map, are looked up; the
            // Long lists are not used here.
            Collection<Member> members = asset.getMembersMap().values();
            for (Member elem : members) {

                Map<String, List<Long>> nonSerilizedSpecification = elem.getNonSerilizedParts();

                for (String partUri : nonSerilizedSpecification.keySet()) {
                    setObjectToMap(when, map, partUri);
                }
            }
            // Adds the standard-attribute definition whose identifier is built from the Asset
            // type's URI.
            setObjectToMap(when, map, Identifier.from(StandardAttribute.class, Identifier.uriFor(Asset.class)).getUri());

            // Each meter is found by turning its external id into a Meter URI.
            for (AssetMeter elem : asset.getMeters()) {
                setObjectToMap(when, map, Identifier.from(Meter.class, elem.getMeterExternalId()).getUri());
            }

            return Arrays.asList(asset, map);

        } else {
            return new ArrayList<>();
        }
    }

    /**
     * As shown, getChildren always returns a list, possibly empty, so the "children" key is
     * present for every found asset.
     */
    private void setChildren(long when, Map<String, Object> map, String parentUri) {
        List<Asset> children = getChildren(Identifier.parse(parentUri).getExternalId(), when);
        if (children != null)
            map.put("children", children);
    }

    /**
     * A null URI is skipped, and an object that was missing or deleted at the given time adds no
     * entry. A Part or Template also pulls in its parent, and an Event pulls in its event type.
     * For example, a Part under Classification C adds both the Part and C, and recursion ends at
     * an object with no parent URI.
     */
    private void setObjectToMap(long when, Map<String, Object> map, String uri) {

        if (uri != null) {
            DomainObject from = Identifier.from(uri);
            List<?> domainObjects = getDomainObject(from.getIdentifier(), when, typeReferenceMap.get(from.getClass()));
            if (!domainObjects.isEmpty()) {

                Object domainObject = domainObjects.get(0);
                map.put(uri, domainObject);

                if (Part.class.isInstance(domainObject) || Template.class.isInstance(domainObject)) {
                    setObjectToMap(when, map, ((BaseType) domainObject).getParentUri());
                } else if (Event.class.isInstance(domainObject)) {
                    setObjectToMap(when, map, ((Event) domainObject).getEventType());
                }
            }
        }
    }

    @Override
    public List<Part> getParts(String externalId, long when) {
        return getDomainObject(Identifier.from(Part.class, externalId), when, new TypeReference<Part>() {
        });
    }

    @Override
    public List<Classification> getClassifications(String externalId, long when) {
        return getDomainObject(Identifier.from(Classification.class, externalId), when,
                new TypeReference<Classification>() {
                });
    }

    @Override
    public List<Template> getTemplates(String externalId, long when) {
        return getDomainObject(Identifier.from(Template.class, externalId), when, new TypeReference<Template>() {
        });
    }

    /**
     * Only the single record in effect at "when" is used, so the list holds zero or one object.
     */
    public <T> List<T> getDomainObject(Identifier identifier, long when, TypeReference<T> typeReference) {
        AuditQueueRecord recordAt = auditService.getRecordAt(identifier.getUri(), when);

        if (recordAt == null)
            return Collections.emptyList();
        String action = recordAt.getAction();
        if (action.equals("DELETE")) {
            return Collections.emptyList();
        }
        return Arrays.asList(deserialize(recordAt, typeReference));
    }

    /**
     * A new ObjectMapper is created on each call. Any IOException while reading the stored JSON
     * becomes an INTERNAL_SERVER_ERROR.
     */
    private <T> T deserialize(AuditQueueRecord recordAt, TypeReference<T> typeReference) {
        try {
            return new ObjectMapper().readValue(recordAt.getNewValue(), typeReference);
        } catch (IOException e) {
            throw new InternationalizedException(e, Message.INTERNAL_SERVER_ERROR, "error", "issue with record");
        }
    }

    /**
     * Finds audit records, before "when", that set some asset's parent element to this asset's
     * URI. Each candidate is then reloaded as of "when".
     */
    public List<Asset> getChildren(String parentExternalId, long when) {

        String parentUri = Identifier.from(Asset.class, parentExternalId).getUri();
        List<AuditQueueRecord> addedAuditQueueRecords = auditService
                .query(new AuditQueryParameter(true, 1000).setElementUri("/asset/*parent")
                        .setElementNewValue(parentUri).setBefore(when));
        // Keeps only the newest record per identifier. For example, records at times 5 and 9 for
        // the same asset leave the one at 9, and on equal timestamps the first one seen stays.
        Map<String, AuditQueueRecord> reduce = new HashMap<>();
        for (AuditQueueRecord record : addedAuditQueueRecords) {
            AuditQueueRecord found = reduce.get(record.getIdentifier());
            if (found != null && record.getTimestamp() > found.getTimestamp() || found == null) {
                reduce.put(record.getIdentifier(), record);
            }
        }

        // Candidates are iterated from a HashMap key set, so the order of children is not defined.
        List<Asset> children = new ArrayList<>();
        Set<String> keySet = reduce.keySet();
        for (String uri : keySet) {

            List<Asset> assets = getDomainObject(Identifier.parse(uri), when, new TypeReference<Asset>() {
            });
            for (Asset asset : assets) {
                // a child then only if its parent then is still this asset (the link may have been cleared or moved since it was set)
                if (parentUri.equals(asset.getParentUri())) {
                    children.add(asset);
                }
            }
        }

        return children;

    }
}
