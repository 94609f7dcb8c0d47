/*
 * Reads a JSON object of attribute definitions into a StandardAttribute. deserialize parses the
 * tree and hands it to the base class's extractAttributes, which calls extractAttribute for each
 * entry. For each attribute only the type and the display flag are read.
 */
package com.ge.ams.domain.json;

import com.ge.ams.domain.metamodel.Attribute;
import com.ge.ams.domain.metamodel.Primitive;
import com.ge.ams.domain.metamodel.StandardAttribute;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;

public class StandardAttributeDeserializer extends BaseDeserializer<StandardAttribute> {

    @Override
    public StandardAttribute deserialize(JsonParser jsonParser, DeserializationContext ctxt) throws IOException {
        JsonNode jsonNode = jsonParser.readValueAsTree();
        StandardAttribute standardAttribute = new StandardAttribute();
        // The whole top-level node is passed, not an "attributes" child, so the attribute names
        // are that object's own field names.
        standardAttribute.setAttributes(extractAttributes(jsonNode));
        return standardAttribute;
    }

    /**
     * Creates and populates an instance of {@link Attribute}. The given name is used as attribute's name.
     *
     * @param name
     * @param attributeDetails
     * @return an {@link Attribute} instance
     */
    @Override
    protected Attribute extractAttribute(String name, JsonNode attributeDetails) {
        // A missing "type" gives UNDEFINED. Otherwise the text is uppercased, so it must equal a
        // Primitive constant name apart from case, or valueOf throws IllegalArgumentException.
        String kind = (attributeDetails.get("type") == null)
                ? Primitive.UNDEFINED.name().toUpperCase() : DeserializerHelper.validateString(attributeDetails.get("type")).toUpperCase();
        Attribute attribute = new Attribute(name, Primitive.valueOf(kind));
        // A missing "display" field counts as false.
        attribute.setDisplay((attributeDetails.get("display") == null ? false : attributeDetails.get("display").getBooleanValue()));

        return attribute;
    }
}
