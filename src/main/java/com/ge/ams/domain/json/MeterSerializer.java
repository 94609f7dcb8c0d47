/*
 * Writes a Meter as a JSON object with the same keys MeterDeserializer reads; uri and data type
 * are included only when set.
 */
package com.ge.ams.domain.json;

import com.ge.ams.domain.metamodel.Meter;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

/**
 * Serialize a meter
 * 
 *
 */
public class MeterSerializer extends JsonSerializer<Meter>
		implements JsonFields {

	@Override
	public void serialize(Meter meter, JsonGenerator generator,
			SerializerProvider provider) throws IOException {
		generator.writeStartObject();
		if (meter.getUri() != null) {
			generator.writeStringField(URI, meter.getUri());
		}
		// The name is written unconditionally, unlike the guarded fields around it.
		generator.writeStringField(NAME, meter.getName());
		SerializeHelper.serializeDescription(meter, generator);
		SerializeHelper.serializeString(meter.getMeterType(), METER_TYPE,
				generator);

		// The enum name is lowercased, so Primitive.UNDEFINED is written as undefined, which the
		// deserializer uppercases back to the same constant.
		if (meter.getDataType() != null) {
			generator.writeStringField(DATA_TYPE, meter.getDataType().name()
					.toLowerCase());
		}

		SerializeHelper.serializeString(meter.getUom(), UOM, generator);
		SerializeHelper.serializeTags(meter.getTags(), generator);
		generator.writeEndObject();
	}
}
