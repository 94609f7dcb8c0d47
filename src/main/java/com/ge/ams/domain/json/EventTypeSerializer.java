/*
 * Writes an EventType as a JSON object with uri, name and the obsolete and internal flags,
 * matching the keys EventTypeDeserializer reads.
 */
package com.ge.ams.domain.json;

import com.ge.ams.domain.event.EventType;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

public class EventTypeSerializer extends
		JsonSerializer<EventType> implements
		JsonFields {

	@Override
	public void serialize(EventType etype, JsonGenerator generator,
			SerializerProvider provider) throws IOException,
			JsonProcessingException {
		generator.writeStartObject();
		if (etype.getUri() != null) {
			generator.writeStringField(URI, etype.getUri());
		}
		generator.writeStringField(NAME, etype.getName());
		// Null flags are left out rather than defaulted, so an event type read without them is
		// written back without them.
		if(etype.isObsolete()!=null){
			generator.writeBooleanField(OBSOLETE, etype.isObsolete());
		}
		if(etype.getInternal()!=null){
			generator.writeBooleanField("internal", etype.getInternal());
		}
		generator.writeEndObject();
	}

}
