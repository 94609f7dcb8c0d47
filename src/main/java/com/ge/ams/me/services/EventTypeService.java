/*
 * Manages event types and lazily seeds the built-in ones. Internal types are "Classification
 * Change" and "Part Change"; the external type is "Asset Change". The seeding runs the first time
 * a lookup of that category returns nothing, and the lookup is repeated once afterwards. Each
 * seeded type is created in its own new transaction, inside a synchronized method that skips any
 * name already stored. Callers can only mark types obsolete: update and create both refuse
 * internal types, and update refuses renames.
 */
package com.ge.ams.me.services;

import com.ge.ams.common.util.IdGenerator;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.event.EventType;
import com.ge.ams.domain.query.QueryResult;
import com.ge.ams.me.Auditing;
import com.ge.ams.me.EventTypes;

import java.util.List;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional(propagation = Propagation.REQUIRED)
public class EventTypeService extends SavableService<EventType> implements EventTypes {

    private static final String EVENT_TYPE_CLASSIFICATION_CHANGE_NAME = "Classification Change";
    private static final String EVENT_TYPE_PART_CHANGE_NAME = "Part Change";    
    private static final String EVENT_TYPE_ASSET_CHANGE_NAME = "Asset Change";    

    @Override
    public EventType get(EventType etype) {
        return get(etype.getIdentifier());
    }

    @Override
    public EventType get(Identifier identifier) {
        return metamodelRepository.findBy(EventType.class, identifier);
    }

	@Override
	public QueryResult<EventType> getAllExternalEventTypes() {
		QueryResult<EventType> externalEventTypes = eventRepository.getAllExternalEventTypes();
		// Seeding runs on a null result, null items or an empty list. If either internal type
		// already exists the list is non-empty, so a missing sibling is not created here.
		if (null == externalEventTypes || null == externalEventTypes.items || externalEventTypes.items.isEmpty()) {
            createExternalEventTypes();
            externalEventTypes = eventRepository.getAllExternalEventTypes();
		}
		return externalEventTypes;
	}

	@Override
	public QueryResult<EventType> getAllInternalEventTypes() {
		QueryResult<EventType> internalEventTypes = eventRepository.getAllInternalEventTypes();
		if (null == internalEventTypes || null == internalEventTypes.items || internalEventTypes.items.isEmpty()) {
            createInternalEventTypes();
            internalEventTypes = eventRepository.getAllInternalEventTypes();
        }
        return internalEventTypes;
    }

    @Override
    public String getClassificationChangeEventTypeUri() {
        QueryResult<EventType> eventTypes = getAllInternalEventTypes();

        // Exact, case-sensitive name match against the internal types. Returns null when no type
        // carries this name.
        for(EventType eventType : eventTypes.items) {
            if(eventType.getName().equals(EVENT_TYPE_CLASSIFICATION_CHANGE_NAME)) {
                return eventType.getUri();
            }
        }
        return null;
    }
        
	@Override
	public QueryResult<EventType> getAllEventTypes() {
		return eventRepository.getAllEventTypes();
    }

    @Override
    public String getPartChangeEventTypeUri() {
        QueryResult<EventType> eventTypes = getAllInternalEventTypes();

        for(EventType eventType : eventTypes.items) {
            if(eventType.getName().equals(EVENT_TYPE_PART_CHANGE_NAME)) {
                return eventType.getUri();
            }
        }
        return null;
    }    

    @Override
    public EventType update(EventType dto) {
	    EventType eType = find("eventtype", dto);
            String oldValue = ServiceCommon.getJson(eType);

	    // A dto flagged internal is rejected before anything is modified. A null flag counts as
	    // not internal.
	    if(null != dto.getInternal() && dto.getInternal())
                ServiceCommon.raiseInvalidOperationException(dto.getName(), "Internal Event Type can not be created. Please contact application Administrator");
	    // The comparison ignores case, so a dto differing only in letter case passes. Its name is
	    // still never copied onto the stored type.
	    if (!eType.getName().equalsIgnoreCase(dto.getName())) {
                ServiceCommon.raiseInvalidValueException(eType.getName(), "You cannot change event type name.");
	    }
	    // Obsolete is the only field an update writes; a null value is stored as false.
	    eType.setObsolete((dto.isObsolete()==null)?false:dto.isObsolete().booleanValue());
	    metamodelRepository.save(eType);
            audit("UPDATE", eType.getUri(), "NA", ServiceCommon.getJson(eType), oldValue);
	    return eType;
    }

    @Override
    public EventType create(EventType etype) {

		// Internal event types can only come from the seeding path below, never from callers of
		// create.
		if(null != etype.getInternal() && etype.getInternal())
                ServiceCommon.raiseInvalidOperationException(etype.getName(), "Internal Event Type can not be created. Please contact application Administrator");

        EventType result = metamodelRepository.save(etype);
		if(null != result) {
    			audit("CREATE", result.getUri(), "NA", ServiceCommon.getJson(result), Auditing.BLANK_JSON);
		}
		return result;
    }

    private void createInternalEventTypes() {    	
    	createEventType(EVENT_TYPE_CLASSIFICATION_CHANGE_NAME, true);
        createEventType(EVENT_TYPE_PART_CHANGE_NAME, true);
    }

	private void createExternalEventTypes() {
    	createEventType(EVENT_TYPE_ASSET_CHANGE_NAME, false);
	}
    
    /**
     * synchronized serializes seeding only among threads calling this bean. The findByName check
     * makes a repeated call for an existing name return without saving.
     */
    private synchronized void createEventType(String name, boolean internal) {
        inNewTransaction(() -> {
    	List<EventType> eventTypes = metamodelRepository.findByName(EventType.class, name);
        if(!eventTypes.isEmpty()) {
            return;
        }

        EventType eventType = new EventType(Identifier.parse(generateUri()),name);
        eventType.setObsolete(false);
        eventType.setInternal(internal);
        EventType result = metamodelRepository.save(eventType);
		audit("CREATE", result.getUri(), "NA", ServiceCommon.getJson(result), Auditing.BLANK_JSON);
        });
    }
    
    /**
     * Builds a URI of the form "/" + the EventType URI segment + "/" + a generated id, which
     * Identifier.parse then turns into the new type's identifier.
     */
    private String generateUri() {
        return "/" + Identifier.uriFor(EventType.class) + "/" + IdGenerator.generate();
    }
}
