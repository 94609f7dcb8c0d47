/*
 * Writes a StandardAttribute as one JSON object keyed by each attribute's restored name, the shape
 * StandardAttributeDeserializer reads back. Each entry holds the type and, only when the standard
 * attribute is named "part", the display flag.
 */
package com.ge.ams.domain.json;

import com.ge.ams.domain.metamodel.Attribute;
import com.ge.ams.domain.metamodel.Primitive;
import com.ge.ams.domain.metamodel.StandardAttribute;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

public class StandardAttributeSerializer extends JsonSerializer<StandardAttribute> implements JsonFields {

    @Override
    public void serialize(StandardAttribute standardAttribute, JsonGenerator jgen,
                          SerializerProvider provider) throws IOException {
        List<Attribute> attributes = standardAttribute.getAttributes();

        jgen.writeStartObject();
        for (Attribute attribute : attributes) {
            jgen.writeObjectFieldStart(DeserializerHelper.restoreString(attribute.getName()));
            serializeType(attribute, jgen);
            // The name check is exact and case-sensitive, so any other name writes no display
            // flags.
            if ("part".equals(standardAttribute.getName())) {
                serializeDisplay(attribute, jgen);
            }
            jgen.writeEndObject();
        }
        jgen.writeEndObject();
    }
    private void serializeType(Attribute attribute, JsonGenerator generator) throws IOException {
        // UNDEFINED writes no "type", which the deserializer turns back into UNDEFINED.
        if (attribute.getPrimitive() == null || attribute.getPrimitive() != Primitive.UNDEFINED) {
            generator.writeStringField("type", attribute.kind().toJsonRepresentation());
        }
    }

    private void serializeDisplay(Attribute attribute, JsonGenerator generator) throws IOException {
        // Only true is written; a missing field reads back as false.
        if (attribute.isDisplay()) {
            generator.writeBooleanField("display", true);
        }
    }
}
