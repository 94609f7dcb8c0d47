/*
 * Writes an Event as a JSON object whose keys mirror what EventDeserializer reads. The event name
 * goes under eventId, and the optional string fields and tags are written through SerializeHelper.
 */
package com.ge.ams.domain.json;

import com.ge.ams.domain.event.Event;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

public class EventSerializer extends JsonSerializer<Event>
		implements JsonFields {

	@Override
	public void serialize(Event event, JsonGenerator generator,
			SerializerProvider provider) throws IOException {
		generator.writeStartObject();
		if (event.getUri() != null) {
			generator.writeStringField(URI, event.getUri());
		}
		// The name goes out under eventId because the deserializer passes that field as the
		// Event's name.
		generator.writeStringField(EVENT_ID, event.getName());
		SerializeHelper.serializeString(event.getEventType(), EVENT_TYPE,
				generator);
		SerializeHelper.serializeString(event.getComment(), COMMENT, generator);
		SerializeHelper.serializeString(event.getEffectiveDate(),
				EFFECTIVE_DATE, generator);
		// A null internal flag is written as false, so clients always see the field.
		if (event.getInternal() != null) {
			generator.writeBooleanField("internal", event.getInternal());
		} else {
			generator.writeBooleanField("internal", false);
		}
		SerializeHelper.serializeTags(event.getTags(), generator);
		generator.writeEndObject();

	}

}
