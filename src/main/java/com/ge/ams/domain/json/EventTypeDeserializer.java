/*
 * Reads an EventType from JSON. The identifier and name go to the constructor, and the obsolete
 * and internal flags are then copied as extractBoolean returns them. A failure to read the tree
 * becomes a BAD_REQUEST InternationalizedException with a generic format message.
 */
package com.ge.ams.domain.json;

import com.ge.ams.common.InternationalizedException;
import com.ge.ams.common.Message;
import com.ge.ams.domain.event.EventType;
import com.ge.ams.domain.metamodel.Attribute;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.DeserializationContext;

public class EventTypeDeserializer extends BaseDeserializer<EventType>
		implements JsonFields {

	@Override
	protected Attribute extractAttribute(String name,
			JsonNode attributeDetails) throws IOException {
		return null;
	}

	@Override
	public EventType deserialize(JsonParser jsonParser,
			DeserializationContext deserializationContext) throws IOException,
			JsonProcessingException {

		JsonNode jsonNode;
		try {
			jsonNode = jsonParser.readValueAsTree();
			EventType etype = new EventType(extractIdentifier(jsonNode),
					extractName(jsonNode));
			etype.setObsolete(extractBoolean(jsonNode, OBSOLETE));
			// Unlike EventDeserializer, a true internal flag is accepted here and stored as is.
			etype.setInternal(extractBoolean(jsonNode, "internal"));
			return etype;
		} catch (IOException e) {
			throw new InternationalizedException(e, Message.BAD_REQUEST,
					new Object[] { "Message Body",
							"Incorrect/unrecognized json format." });
		}
	}

}
