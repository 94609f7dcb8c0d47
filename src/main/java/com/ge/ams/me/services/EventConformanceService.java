/*
 * Validates an event before it is stored. Its URI is first checked against other tenants, then its
 * name must not belong to an event with another URI, and any event type it names must exist and
 * not be obsolete. The name and event type checks report by raising through ServiceCommon or
 * Checks, not by filling the returned map. All checks are skipped when noValidationRequired() is
 * true.
 */
package com.ge.ams.me.services;

import com.ge.ams.common.Checks;
import com.ge.ams.common.Message;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.event.Event;
import com.ge.ams.domain.event.EventType;
import com.ge.ams.me.EventConformance;
import com.ge.ams.me.EventTypes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional(propagation = Propagation.REQUIRED)
public class EventConformanceService extends ServiceBase implements EventConformance {

	@Autowired
	private EventTypes eventTypes;

	@Override
	public Map<String, Object> validate(Event event) {
		Map<String, Object> errors = new HashMap<>();
		if (noValidationRequired()) {
			return errors;
		}

		metamodelRepository.validateIfUriExistsInAnotherTenant(Event.class, event.getIdentifier());
		validateUniqueName(event);
		validateEventType(event, errors);
		return errors;
	}

	/**
	 * Runs only when an event type URI is set. The existence check comes first, so isObsolete is
	 * never read from a null type.
	 */
	private void validateEventType(Event event, Map<String, Object> errors) {
		if(event.getEventType() != null) {
			EventType eventType = metamodelRepository.findBy(EventType.class, Identifier.parse(event.getEventType()));
			Checks.checkNotNull(eventType, Message.OBJECT_NOT_FOUND, new Object[]{event.getEventType(), "Event Type does not exist"});
			Checks.check(!(eventType.isObsolete().booleanValue()), Message.UNPROCESSABLE_ENTITY, new Object[]{eventType.getUri(), "You cannot create an event of an obsolete event type."});
		}
	}

	/**
	 * Raises when any event found under the same name has a different URI; the event itself,
	 * matched by URI, passes.
	 */
	private void validateUniqueName(Event event) {
		List<Event> items = metamodelRepository.findByName(Event.class, event.getName());
		for (Event item : items) {
			if (!item.getUri().equals(event.getUri())) {
				ServiceCommon.raiseObjectExistsException(event.getName(), "Event ID must be unique.");
			}
		}
	}

}
