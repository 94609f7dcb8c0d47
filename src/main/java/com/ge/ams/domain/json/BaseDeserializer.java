/*
 * Shared base for the JSON deserializers. Subclasses read the body as a tree and call these
 * helpers to pull strings, booleans, numbers, identifiers, tags and attributes out of it. Most
 * string values pass through DeserializerHelper.validateString before they are stored.
 * extractAttributes walks an attributes object and calls the subclass's extractAttribute for each
 * entry; extractValue, extractUom and extractConstraints then fill the Attribute the subclass
 * builds. Missing keys mostly yield null or an empty list, while extractIdentifier and
 * extractEnumeration throw on bad input.
 */
package com.ge.ams.domain.json;

import com.ge.ams.common.InternationalizedException;
import com.ge.ams.common.JsonMapper;
import com.ge.ams.common.Message;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.metamodel.Attribute;
import com.ge.ams.domain.metamodel.Cardinality;
import com.ge.ams.domain.metamodel.Primitive;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.IteratorUtils;
import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.node.ObjectNode;

public abstract class BaseDeserializer<T> extends JsonDeserializer<T> implements JsonFields {

	/**
	 * Extract the attributes from the JSON nodes.
	 * 
	 * @param jsonNode
	 * @return a list of attributes.
	 * @throws IOException
	 */
	protected List<Attribute> extractAttributes(JsonNode jsonNode) throws IOException {
		List<Attribute> result = new ArrayList<Attribute>();
		// A missing or JSON-null attributes node returns an immutable empty list, so callers must
		// not add to the result.
		if (jsonNode != null && !jsonNode.isNull()) {
			Iterator<Map.Entry<String, JsonNode>> fields = jsonNode.getFields();
			while(fields.hasNext()){
				Map.Entry<String, JsonNode> entry = fields.next();
				try {
					result.add(extractAttribute(DeserializerHelper.validateString(entry.getKey()), entry.getValue()));
				} catch (IllegalArgumentException e) { // a type that is no primitive
					throw new InternationalizedException(e, Message.BAD_REQUEST, new Object[]{"Message Body", "Incorrect/unrecognized json format."});
				}
			}
		} else {
			return Collections.emptyList();
		}

		return result;
	}

	protected List<String> getTags(JsonNode jsonNode) {
		JsonNode tagNode = jsonNode.get("tags");
		return getStrings(tagNode);
	}

	protected List<String> getStrings(JsonNode listNode) {
		List<String> strings = new ArrayList<String>();
		// Only a missing node is checked here; each element that is present passes through
		// validateString.
		if (listNode != null) {
			for (JsonNode valueNode : (List<JsonNode>) IteratorUtils.toList(listNode.getElements())) {
				strings.add(DeserializerHelper.validateString(valueNode));
			}
		}

		return strings;
	}

	protected JsonNode getJsonNode(ObjectNode objectNode, String key) {

		JsonNode valueNode = null;
		// Returns null both when the key is missing and when it holds JSON null.
		if (objectNode.get(key) != null && !objectNode.get(key).isNull()) {
			valueNode = objectNode.get(key);
		}

		return valueNode;
	}

	protected Double extractDoubleValue(JsonNode jsonNode, String key) {
		// Missing or JSON null yields null; otherwise the number is boxed, so "sortorder":2 gives
		// 2.0.
		return jsonNode.get(key) != null && !jsonNode.get(key).isNull() ? Double.valueOf(jsonNode.get(key).getDoubleValue()) : null;
	}

	/**
	 * Extract a single attribute from the JSON tree.
	 * @param name of the JSON node
	 * @param attributeDetails - JSON node
	 * @return a single attribute.
	 * @throws IOException
	 */
	protected abstract Attribute extractAttribute(String name, JsonNode attributeDetails) throws IOException;

	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void extractEnumeration(JsonNode jsonNode, Attribute attribute) {
		JsonNode enumerationNode = jsonNode.get("enumeration");
		if (enumerationNode != null) {
			List values = new ArrayList();
			for (JsonNode valueNode : (List<JsonNode>) IteratorUtils.toList(enumerationNode.getElements())) {
				// Every element must be a JSON string. In ["a",1] the element 1 fails with
				// BAD_REQUEST, and its text appears in the message.
				if (!valueNode.isTextual()) {
					throw new InternationalizedException(Message.BAD_REQUEST, new Object[]{"Enumeration Format", String.format(
							"%s Enumeration element must be String.", valueNode.asText())});
				}
				Object value = DeserializerHelper.validateString(valueNode);
				values.add(value);
			}
			attribute.setEnumeration(values);
		}
	}

	protected void extractRequired(JsonNode jsonNode, Attribute attribute) {
		JsonNode requiredNode = jsonNode.get("required");
		if (requiredNode != null) {
			attribute.setRequired(requiredNode.getBooleanValue());
		}
	}

	protected void extractCardinality(JsonNode jsonNode, Attribute attribute) {
		JsonNode cardinalityNode = jsonNode.get("cardinality");
		if (cardinalityNode != null) {
			JsonNode minNode = cardinalityNode.get("min");
			JsonNode maxNode = cardinalityNode.get("max");

			// min and max may each be absent; the nodes are handed to JsonMapper as they are.
			attribute.setCardinality(new Cardinality(JsonMapper.getLongValueFrom(minNode), JsonMapper.getLongValueFrom(maxNode)));
		}
	}

	protected void extractValue(JsonNode jsonNode, Attribute attribute) {
		JsonNode valueNode = jsonNode.get("value");
		if (valueNode != null) {
			List<Object> values = new ArrayList<Object>();
			for (JsonNode node : (List<JsonNode>) IteratorUtils.toList(valueNode.getElements())) {
				Object value = JsonMapper.getValueFrom(node);
				// String elements pass through validateString in either branch, while other values
				// are stored as JsonMapper returns them, in array order.
				if (!attribute.isNullAttribute() && attribute.getPrimitive() == Primitive.STRING && value instanceof String) {
					value = DeserializerHelper.validateString((String) value);
				} else if (value instanceof String) {
					value = DeserializerHelper.validateString((String) value);
				}
				values.add(value);
			}

			attribute.setValues(values);
		}
	}
	
	/**
	 * Extract a boolean from a JSON node.
	 * @param jsonNode
	 * @param key the boolean to return. 
	 * @return true|false as long as it maps into the key.  Null otherwise.
	 */
	protected Boolean extractBoolean(JsonNode jsonNode, String key) {
		// Only a missing key yields null. A key that holds JSON null is still converted through
		// asBoolean and gives a non-null Boolean.
		return jsonNode.get(key) == null ? null : jsonNode.get(key).asBoolean();
	}
	
	protected Integer extractInt(JsonNode jsonNode, String key) {
	    return jsonNode.get(key) == null ? null : jsonNode.get(key).asInt();
	}

	/**
	 * Extract the identifier from the JSON.
	 * @param jsonNode
	 * @return parsed identifier.
	 * @exception if URI is missing or empty.
	 */
	protected Identifier extractIdentifier(JsonNode jsonNode) {
		String uri = extractString(jsonNode, "uri");
		// An empty uri is rejected like a missing one, with BAD_REQUEST.
		if (uri == null || StringUtils.isEmpty(uri)) {
			throw new InternationalizedException(Message.BAD_REQUEST, new Object[]{"uri", "Save action cannot be completed.  Missing URI."});
		}

		return Identifier.parse(uri);
	}

	protected String extractName(JsonNode jsonNode) {
		return extractString(jsonNode, "name");
	}
	
	protected void extractUom(JsonNode jsonNode, Attribute attribute) {
		JsonNode uomNode = jsonNode.get("uom");
		if (uomNode != null) {
			attribute.setUom(DeserializerHelper.validateString(uomNode));
		}
	}

	protected void extractConstraints(JsonNode jsonNode, Attribute attribute) {
		// The constraints are read in this order: required, then cardinality, then enumeration,
		// and enumeration can throw on a non-string element.
		extractRequired(jsonNode, attribute);
		extractCardinality(jsonNode, attribute);
		extractEnumeration(jsonNode, attribute);
	}

	protected Boolean extractSerialized(JsonNode jsonNode) {
		//if serialized is not defined, default is true

		return jsonNode.get("serialized") != null ? jsonNode.get("serialized").asBoolean() : true;
	}

	protected String extractDescription(JsonNode node) {
		return extractString(node, "description");
	}
	
	protected String extractString(JsonNode jsonNode, String key) {
		// Missing or JSON null gives null; any other node is converted through validateString.
		return jsonNode.get(key) != null && !jsonNode.get(key).isNull() ? DeserializerHelper.validateString(jsonNode.get(key)) : null;
	}
}
