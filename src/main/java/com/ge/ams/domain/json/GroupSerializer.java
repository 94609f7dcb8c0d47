/*
 * Writes a Group as a JSON object of string fields, using the keys GroupDeserializer reads and
 * skipping every field whose value is null.
 */
package com.ge.ams.domain.json;

import com.ge.ams.domain.metamodel.Group;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

public class GroupSerializer extends JsonSerializer<Group> implements
		JsonFields {

	@Override
	public void serialize(Group group, JsonGenerator jsonGenerator,
			SerializerProvider provider) throws IOException {
		jsonGenerator.writeStartObject();
		writeStringField(URI, group.getUri(), jsonGenerator);
		writeStringField(LEVEL, group.getLevel(), jsonGenerator);
		writeStringField(NAME, group.getName(), jsonGenerator);
		writeStringField(PARENT, group.getParentUri(), jsonGenerator);
		writeStringField(DESCRIPTION, group.getDescription(), jsonGenerator);
		writeStringField(CREATEDATE, group.getCreateDate(), jsonGenerator);
		jsonGenerator.writeEndObject();
	}

	/**
	 * Because nulls are skipped, a group with no parent or description produces an object without
	 * those keys rather than JSON null values.
	 */
	private void writeStringField(String key, String value,
			JsonGenerator jsonGenerator) throws IOException {
		if (value != null) {
			jsonGenerator.writeStringField(key, value);
		}

	}
}
