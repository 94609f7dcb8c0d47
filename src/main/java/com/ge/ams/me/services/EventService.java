/*
 * Handles the create, read, query and update of events, and builds internal attribute-change
 * events stamped with the current UTC time. Create and update first run the injected conformance
 * validator, and any errors become an UNPROCESSABLE_ENTITY exception. Update rejects changes to
 * the name or event type. When the comment or effective date has changed and the event is
 * referenced by assets, the update is refused. Each successful write is audited with the new JSON
 * and the prior JSON, or BLANK_JSON for creations.
 */
package com.ge.ams.me.services;

import com.ge.ams.common.InternationalizedException;
import com.ge.ams.common.Message;
import com.ge.ams.common.util.Range;
import com.ge.ams.domain.DomainObject;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.QueryParameter;
import com.ge.ams.domain.event.Event;
import com.ge.ams.domain.query.QueryResult;
import com.ge.ams.me.Auditing;
import com.ge.ams.me.EventConformance;
import com.ge.ams.me.Events;
import com.ge.ams.repository.EventRepository;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import javax.persistence.PersistenceException;

import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional(propagation = Propagation.REQUIRED)
public class EventService extends SavableService<Event> implements Events {

    /**
     * Millisecond pattern with a literal 'Z' suffix; it is only correct because the formatter
     * below is set to UTC.
     */
    private static final String ISOFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    @Autowired
    public EventConformance conformanceService;

    @Autowired
    private EventRepository eventRepository;

    @Override
    public Event get(Event e) {
        return this.get(e.getIdentifier());
    }

    @Override
    public Event get(Identifier identifier) {
        return metamodelRepository.findBy(Event.class, identifier);
    }

    @Override
    public QueryResult<Event> query(QueryParameter queryParameter) {
        QueryResult<Event> queryResult = new QueryResult<Event>();
        Event resultType = null;

        // The three lookup modes are exclusive: by identifier, by name with the query's range, or
        // a general repository query.
        if (queryParameter.isByIndentifier()) {
            resultType = get(queryParameter.getIdentifier());
        }
        
        else if (queryParameter.isByName()) {
            queryResult = metamodelRepository.findByName(Event.class, queryParameter.getName(), queryParameter.getRange());
        }

        else {
            queryResult = eventRepository.getAllEvents(queryParameter);
        }

        // An identifier lookup starts from the empty QueryResult built above, so a missing event
        // yields no items and the total is left unchanged.
        if (resultType != null) {
            queryResult.items.add(resultType);
            queryResult.total += 1;
        }
        
        return queryResult;
    }
    
    @Override
    protected Event update(Event dto) {
        validate(dto);

        Event event = find("event", dto);

        // propEquals treats two nulls as equal, so a stored null name only matches a null in the
        // incoming dto.
        if(!propEquals(event.getName(), dto.getName())) {
            ServiceCommon.raiseInvalidOperationException(event.getName(), "You can't modify the Event ID field for an Event that is already saved in the system.");
        }

        if(!propEquals(event.getEventType(), dto.getEventType())) {
            ServiceCommon.raiseInvalidOperationException(event.getEventType(), "You can't modify the Event Type field for an Event that is already saved in the system.");
        }

        // Only the comment, tags and effective date are copied. The name and event type were
        // already checked for equality above.
        if(isUpdateAllowed(dto, event)) {
        	
        		// The JSON snapshot is taken before mutation so the audit record carries both the
        		// old and the new state.
        		String oldValue = ServiceCommon.getJson(event);
        		event.setComment(dto.getComment());
	        event.setTags(dto.getTags());
	        event.setEffectiveDate(dto.getEffectiveDate());
	        
            metamodelRepository.save(event);
            audit("UPDATE", event.getUri(), "NA", ServiceCommon.getJson(event), oldValue);
        }
        else {
            ServiceCommon.raiseObjectHasReferenceException(event.getName(), "You can't edit a Event when its being used by one or more assets.");
        }
        return event;
    }

    @Override
    public Event create(Event event) {
        validate(event);
        Event result = null;
        // Persistence errors are reported as a uniqueness violation on the event name.
        // InternationalizedException is rethrown as-is so the generic catch below does not rewrap
        // it, and anything else becomes an internal server error.
        try {
            result = metamodelRepository.save(event);
        }
        catch(PersistenceException e) {
            ServiceCommon.raiseObjectExistsException(e, event.getName(), "Event ID must be unique.");
        } catch(InternationalizedException e) {
            throw e;
        }
        catch(Exception e) {
            ServiceCommon.raiseInternalServerException(e, event.getName(), "Cannot process the event");
        }

        // The audit record is written only when save returned a non-null entity.
        if(null != result) {
            audit("CREATE", result.getUri(), "NA", ServiceCommon.getJson(result), Auditing.BLANK_JSON);
		}
		return result;
    }

    private void validate(Event event) {
        Map<String, Object> errors = conformanceService.validate(event);

        if (MapUtils.isNotEmpty(errors))
            throw new InternationalizedException(Message.UNPROCESSABLE_ENTITY, errors);
    }

    /**
     * An update is allowed if nothing relevant changed, or if no asset references the event. The
     * asset lookup is skipped when nothing changed.
     */
    private boolean isUpdateAllowed(Event dto, Event event) {

        boolean objectChanged = isObjectChanged(dto, event);
        if (!objectChanged) {
            return true;
        }

        if(!this.assetRepository.hasEntities(event)) {
            return true;
        }

        return false;
    }

    /**
     * Only the comment and effective date count as changes here. A dto that differs only in tags
     * passes even while assets reference the event.
     */
    private boolean isObjectChanged(Event dto, Event event) {
		if (   this.propEquals(event.getComment(), dto.getComment())
            &&  this.propEquals(event.getEffectiveDate(), dto.getEffectiveDate()))
		    {
		        return false;
		    }
		    return true;    
		}

    private boolean propEquals(Object first, Object second) {
        if (null == first && null == second) {
            return true;
        }
        if (null != first && null != second) {
            return first.equals(second);
        }
        return false;
    }

    @Override
    public QueryResult<Event> getByAssetId(Range range, Identifier identifier){
        return this.eventRepository.getByAssetId(range, identifier);
    }

    @Override
    public QueryResult<String> getEventUrisByAssetId(Range range, Identifier identifier){
        return this.eventRepository.getEventUrisByAssetId(range, identifier);
    }

    @Override
    public Event createAttributeChangeEvent(DomainObject domainObject, String eventTypeUri) {
        // A fresh formatter is built on each call because SimpleDateFormat instances are not
        // thread-safe to share.
        SimpleDateFormat format =
                new SimpleDateFormat(ISOFormat);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String timestamp = format.format(new Date());

        // The generated name embeds the object name and the timestamp, so two changes to one
        // object within the same millisecond produce identical names.
        Event event = new Event("Change to "+domainObject.getName()+ " at " +timestamp);
        event.setEventType(eventTypeUri);
        event.setEffectiveDate(timestamp);
        // Events built here are flagged internal, separating them from events created through
        // create().
        event.setInternal(true);

        // Persisted through the inherited save; no audit call is made directly in this method.
        save(event);
        return event;
    }   
}
