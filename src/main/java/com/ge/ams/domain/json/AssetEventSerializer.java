/*
 * Writes an AssetEvent as a JSON object with the single field "uri", the field
 * AssetEventDeserializer reads back.
 */
package com.ge.ams.domain.json;

import com.ge.ams.domain.event.AssetEvent;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

public class AssetEventSerializer extends JsonSerializer<AssetEvent> implements JsonFields{
	
	@Override
	public void serialize(AssetEvent assetEvent, JsonGenerator jsonGenerator, SerializerProvider provider) throws IOException, JsonProcessingException{
		jsonGenerator.writeStartObject();
		
		jsonGenerator.writeStringField("uri", assetEvent.getEventUri());
		
		jsonGenerator.writeEndObject();
	}
}
