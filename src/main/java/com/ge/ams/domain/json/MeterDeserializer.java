/*
 * Reads a Meter from JSON. The identifier and name go to the constructor, and then description,
 * data type, meter type, unit of measure and tags are filled in. The data type is the one required
 * field checked here. A tree that cannot be read becomes a BAD_REQUEST InternationalizedException.
 */
package com.ge.ams.domain.json;

import com.ge.ams.common.InternationalizedException;
import com.ge.ams.common.Message;
import com.ge.ams.domain.metamodel.Attribute;
import com.ge.ams.domain.metamodel.Meter;
import com.ge.ams.domain.metamodel.Primitive;
import com.google.common.base.Strings;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;

public class MeterDeserializer extends BaseDeserializer<Meter> implements
		JsonFields {

	@Override
	public Meter deserialize(JsonParser jsonParser,
			DeserializationContext deserializationContext) {

		JsonNode jsonNode;
		try {
			jsonNode = jsonParser.readValueAsTree();

			Meter meter = new Meter(extractIdentifier(jsonNode),
					DeserializerHelper.restoreString(extractName(jsonNode)));
			meter.setDescription(extractDescription(jsonNode));
			meter.setDataType(extractDataType(jsonNode));
			meter.setMeterType(extractString(jsonNode, METER_TYPE));
			meter.setUom(extractString(jsonNode, UOM));
			meter.setTags(getTags(jsonNode));

			return meter;
		} catch (IOException e) {
			throw new InternationalizedException(e, Message.BAD_REQUEST,
					new Object[] { "Message Body",
							"Incorrect/unrecognized json format." });
		}

	}

	/**
	 * Maps the dataType text to a Primitive by uppercasing it, so undefined and UNDEFINED both
	 * give Primitive.UNDEFINED. A null or empty value, or a name with no matching constant, ends
	 * in an UNPROCESSABLE_ENTITY error.
	 */
	protected Primitive extractDataType(JsonNode jsonNode) {
		String kind = extractString(jsonNode, DATA_TYPE);
		if (Strings.isNullOrEmpty(kind)) {
			throw new InternationalizedException(Message.UNPROCESSABLE_ENTITY,
					new Object[] { "Type", "Data Type is a required field." });
		}
		
		try {
			return Primitive.valueOf(kind.toUpperCase());
		} catch(InternationalizedException e) {
			// just throw it
			throw e;
		} catch (Exception e) {
			// Any other failure, such as valueOf rejecting an unknown name, is wrapped with a
			// message naming the text that was sent.
			throw new InternationalizedException(e, 
					Message.UNPROCESSABLE_ENTITY, new Object[] { "Type",
							String.format("Data type %s is not supported", kind) });
		}
	}

	@Override
	protected Attribute extractAttribute(String name,
			JsonNode attributeDetails) throws IOException {
		return null;
	}
}
