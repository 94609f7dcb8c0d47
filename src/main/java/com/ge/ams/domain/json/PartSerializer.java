/*
 * Writes a Part as a JSON object whose keys mirror PartDeserializer, with the parent URI under
 * classification and alternates as a string array. Obsolete and serialized are always written;
 * uri, parent and alternates appear only when present.
 */
package com.ge.ams.domain.json;

import com.ge.ams.domain.metamodel.Part;

import java.io.IOException;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

/**
 * Jackson serializer for Part
 * 
 *
 */
public class PartSerializer extends JsonSerializer<Part> implements
		JsonFields {

	@Override
	public void serialize(Part part, JsonGenerator generator,
			SerializerProvider provider) throws IOException {
		generator.writeStartObject();
		if (part.getUri() != null) {
			generator.writeStringField(URI, part.getUri());
		}
		SerializeHelper.serializeName(part, generator);
		SerializeHelper.serializeDescription(part, generator);
		if (part.getParentUri() != null) {
			generator.writeStringField(CLASSIFICATION, part.getParentUri());
		}
		generator.writeBooleanField(OBSOLETE,part.isObsolete());
		generator.writeBooleanField(SERIALIZED, part.isSerialized());
		serializeAlternates(part.getAlternate(), generator);
		// Only the immutable attribute list is written here, unlike the classification serializer,
		// which prefers its serialize-specific list.
		SerializeHelper.serializeAttributes(part.getImmutableAttributes(),
				generator);
		SerializeHelper.serializeTags(part.getTags(), generator);
		generator.writeEndObject();
	}

	private void serializeAlternates(List<String> alternates,
			JsonGenerator generator) throws IOException {
		// CollectionUtils.isEmpty covers both null and size zero, so an empty alternate array is
		// never written.
		if (!CollectionUtils.isEmpty(alternates)) {
			generator.writeArrayFieldStart(ALTERNATE);
			for (String uri : alternates) {
				generator.writeString(uri);
			}
			generator.writeEndArray();
		}
	}
}
