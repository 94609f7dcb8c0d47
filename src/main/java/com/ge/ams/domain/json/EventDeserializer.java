/*
 * Builds an Event from a JSON request body. The tree is read once, the identifier and eventId
 * become constructor arguments, and then type, comment, tags, effective date and the internal flag
 * are filled in. The effective date is checked through validateDate before it is stored. Any
 * IOException while reading becomes a BAD_REQUEST InternationalizedException.
 */
package com.ge.ams.domain.json;

import com.ge.ams.common.InternationalizedException;
import com.ge.ams.common.Message;
import com.ge.ams.common.util.DateUtil;
import com.ge.ams.domain.event.Event;
import com.ge.ams.domain.metamodel.Attribute;
import com.ge.ams.me.services.ServiceCommon;

import java.io.IOException;
import java.util.Date;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;

public class EventDeserializer extends BaseDeserializer<Event> implements
		JsonFields {

	@Override
	public Event deserialize(JsonParser jsonParser,
			DeserializationContext deserializationContext) {

		JsonNode jsonNode;
		try {
			jsonNode = jsonParser.readValueAsTree();
			Event event = new Event(extractIdentifier(jsonNode),
					extractString(jsonNode, EVENT_ID));
			event.setEventType(extractString(jsonNode, EVENT_TYPE));
			event.setComment(extractString(jsonNode, COMMENT));
			event.setTags(getTags(jsonNode));
			/**
			 * Validation: "Effective Date" can not be empty and must be a
			 * valid ISO date.
			 */
			boolean isvalid = validateDate(extractString(jsonNode,
					EFFECTIVE_DATE));
			// The date is stored only when validateDate returns true, which it does for any
			// non-null string that reaches the end of that method.
			if (isvalid) {
				event.setEffectiveDate(extractString(jsonNode, EFFECTIVE_DATE));
			}
			// An absent internal flag leaves the event untouched. False is copied onto the event,
			// while true is reported through ServiceCommon because internal events may not be
			// created from a request.
			if (null != extractBoolean(jsonNode, "internal")) {
				if (extractBoolean(jsonNode, "internal")) {
					ServiceCommon
							.raiseInvalidOperationException(event.getName(),
									"Internal Event can not be created. Please contact application Administrator");
				} else {
					event.setInternal(extractBoolean(jsonNode, "internal"));
				}
			}
			return event;
		} catch (IOException e) {
			throw new InternationalizedException(e, Message.BAD_REQUEST,
					new Object[] { "Message Body",
							"Incorrect/unrecognized json format." });
		}

	}

	private boolean validateDate(String date) {
		boolean isValidDate = false;
		if (null == date) {
			ServiceCommon.raiseInvalidOperationException("Empty Date",
					"You must enter a value for Effective Date.");
		} else {
			// A null result from DateUtil marks a string that is not a valid ISO date, and the
			// offending text is reported as the name.
			Date dateFromISOString = DateUtil.getDateFromISOString(date);
			if (null == dateFromISOString) {
				ServiceCommon
						.raiseInvalidOperationException(
								date,
								"Invalid format for Date/Time fields.");
			}
			isValidDate = true;
		}
		return isValidDate;

	}

	@Override
	protected Attribute extractAttribute(String name,
			JsonNode attributeDetails) throws IOException {
		return null;
	}

}
