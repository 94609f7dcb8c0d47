/*
 * Reads an AssetEvent from JSON, taking only its "uri" field and ignoring all others; I/O failures
 * become a bad-request InternationalizedException.
 */
package com.ge.ams.domain.json;

import com.ge.ams.common.InternationalizedException;
import com.ge.ams.common.Message;
import com.ge.ams.domain.event.AssetEvent;
import com.ge.ams.domain.metamodel.Attribute;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.DeserializationContext;

public class AssetEventDeserializer extends BaseDeserializer<AssetEvent> implements JsonFields{

	@Override
	protected Attribute extractAttribute(String name, JsonNode attributeDetails) throws IOException {
		return null;
	}

	@Override
	public AssetEvent deserialize(JsonParser jsonParser, DeserializationContext ctxt) throws IOException, JsonProcessingException {
		try {
			JsonNode jsonNode = jsonParser.readValueAsTree();
			// A missing or JSON-null "uri" leaves the event's URI null rather than failing.
			String eventUri = extractString(jsonNode, "uri");
			
			AssetEvent ae = new AssetEvent();
			ae.setEventUri(eventUri);
			return ae;
		} catch (IOException e) {
			throw new InternationalizedException(e, Message.BAD_REQUEST, new Object[]{"Message Body", "Incorrect/unrecognized json format."});
		}
	}
}
