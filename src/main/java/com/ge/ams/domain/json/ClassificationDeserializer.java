/*
 * Builds a Classification from JSON. Name and identifier come first, and a missing uri is
 * rejected. Description, attributes, parent URI and parsed parent identifier, obsolete flag and
 * tags follow. Unlike the asset deserializer, its extractAttribute also reads constraints and
 * rejects unknown type names, which the inherited extractAttributes turns into a bad-request
 * error. Only IOException is caught and wrapped here.
 */
package com.ge.ams.domain.json;

import com.ge.ams.common.InternationalizedException;
import com.ge.ams.common.Message;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.metamodel.Attribute;
import com.ge.ams.domain.metamodel.Classification;
import com.ge.ams.domain.metamodel.Primitive;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;

/**
 * Implementation of classification deserializer.
 */
public class ClassificationDeserializer extends BaseDeserializer<Classification> implements JsonFields {

  /*
   * (non-Javadoc)
   * @see org.codehaus.jackson.map.JsonDeserializer#deserialize(org.codehaus.jackson.JsonParser, org.codehaus.jackson.map.DeserializationContext)
   */
  @Override
  public Classification deserialize(JsonParser jsonParser, DeserializationContext ctxt) {
    try {
      JsonNode jsonNode = jsonParser.readValueAsTree();

      return extractClassification(jsonNode);
    } catch (IOException e) {
      throw new InternationalizedException(e, Message.BAD_REQUEST, new Object[]{"Message Body", "Incorrect/unrecognized json format."});
    }
  }

  private Classification extractClassification(JsonNode jsonNode) throws IOException {
    // extractIdentifier runs in the constructor call, so a missing or empty uri fails before
    // anything else is read.
    Classification cl = new Classification(extractName(jsonNode), extractIdentifier(jsonNode));

    cl.setDescription(extractDescription(jsonNode));

    cl.setAttributes(extractAttributes(jsonNode.get("attributes")));

    cl.setParentUri(extractParentUri(jsonNode));
    
    // This step must follow setParentUri because it parses the stored value. With no parent, the
    // identifier is null.
    cl.setParentIdentifier(extractParentId(cl.getParentUri()));
    
    cl.setObsolete(extractBoolean(jsonNode, "obsolete"));
    
    cl.setTags(getTags(jsonNode));
    
    return cl;
    
  }

  /**
   * A null node gives an untyped attribute; a missing type is treated as undefined.
   */
  @Override
  protected Attribute extractAttribute(String name, JsonNode attributeDetails) throws IOException {
    // JSON-null details give an untyped attribute with no values or constraints.
    if (attributeDetails.isNull()) {
      return new Attribute(name);
    }

    String type = attributeDetails.get("type") == null ? Primitive.UNDEFINED.name().toLowerCase() : DeserializerHelper.validateString(attributeDetails.get("type"));
    // A type that validateString turns into null raises an IOException, which deserialize wraps as
    // BAD_REQUEST.
    if (type == null) {
      throw new IOException(String.format("Type of Attribute %s is null.", name));
    }
    
    // An unknown name such as "foo" becomes "FOO", valueOf throws IllegalArgumentException, and
    // extractAttributes reports it as BAD_REQUEST.
    Attribute attribute = new Attribute(name, Primitive.valueOf(type.toUpperCase()));
    
    extractValue(attributeDetails, attribute);
    extractUom(attributeDetails, attribute);
    extractConstraints(attributeDetails, attribute);
    
    return attribute;
  }
  
  private String extractParentUri(JsonNode jsonNode) {
    // A missing "parent" gives null, which also leaves the parent identifier null.
    return jsonNode.get("parent") == null ? null : DeserializerHelper.validateString(jsonNode.get("parent"));
  }

  private Identifier extractParentId(String parentUri) {
    return parentUri == null ? null : Identifier.parse(parentUri);
  }
}
