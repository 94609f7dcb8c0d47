/*
 * Reads a Part from JSON, taking its parent from the classification key, and builds each attribute
 * from its type, value, constraints and unit of measure. Type text and the parent reference go
 * through DeserializerHelper.validateString, which rejects any of the characters & < > " ' with a
 * BAD_REQUEST error. A tree that cannot be read also becomes BAD_REQUEST.
 */
package com.ge.ams.domain.json;

import com.ge.ams.common.InternationalizedException;
import com.ge.ams.common.Message;
import com.ge.ams.domain.metamodel.Attribute;
import com.ge.ams.domain.metamodel.Part;
import com.ge.ams.domain.metamodel.Primitive;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;

public class PartDeserializer extends BaseDeserializer<Part> implements
		JsonFields {

	@Override
	public Part deserialize(JsonParser jsonParser,
			DeserializationContext deserializationContext) {
		JsonNode jsonNode;
		try {
			jsonNode = jsonParser.readValueAsTree();
			// Part takes the name before the identifier, the reverse of the Event, Meter and
			// EventType constructors used by the other deserializers.
			Part part = new Part(extractName(jsonNode),
					extractIdentifier(jsonNode));
			part.setParentUri(extractParentId(jsonNode));
			String description = extractDescription(jsonNode);

			if (description != null) {
				part.setDescription(description);
			}
			part.setAttributes(extractAttributes(jsonNode.get(ATTRIBUTES)))
					.setTags(getTags(jsonNode));
			part.setObsolete(extractBoolean(jsonNode, OBSOLETE));
			part.setSerialized(extractSerialized(jsonNode));
			part.setAlternate(extractAlternates(jsonNode));

			return part;
		} catch (IOException e) {
			throw new InternationalizedException(e, Message.BAD_REQUEST,
					new Object[] { "Message Body",
							"Incorrect/unrecognized json format." });
		}
	}

	@Override
	protected Attribute extractAttribute(String name,
			JsonNode attributeDetails) {
		// A missing type becomes undefined and resolves to Primitive.UNDEFINED after uppercasing.
		// A name with no Primitive constant is reported as UNPROCESSABLE_ENTITY, with the type
		// text in the message.
		String kind = (attributeDetails.get(TYPE) == null) ? Primitive.UNDEFINED
				.name().toLowerCase() : DeserializerHelper
				.validateString(attributeDetails.get(TYPE));

		Attribute attribute = null;
		try {
			Primitive primitive = Primitive.valueOf(kind.toUpperCase());
			attribute = new Attribute(name, primitive);
		} catch(InternationalizedException e) {
			// just throw it
			throw e;
		} catch (Exception e) {
			throw new InternationalizedException(e, 
					Message.UNPROCESSABLE_ENTITY, new Object[] { "Attribute",
							String.format("Attribute type %s is not supported", kind) });
		}

		// These steps run only once the type has resolved, so they always receive a non-null
		// attribute.
		extractValue(attributeDetails, attribute);
		extractConstraints(attributeDetails, attribute);
		extractUom(attributeDetails, attribute);
		return attribute;
	}

	private String extractParentId(JsonNode jsonNode) {
		return (jsonNode.get(CLASSIFICATION) == null) ? null
				: DeserializerHelper.validateString(jsonNode.get(CLASSIFICATION));
	}

	private List<String> extractAlternates(JsonNode jsonNode) {
		JsonNode altNode = jsonNode.get(ALTERNATE);

		// A missing alternate key leaves the list null, which PartSerializer treats as empty and
		// omits.
		if (altNode == null) {
			return null;
		} else {
			return getStrings(altNode);
		}
	}
}
