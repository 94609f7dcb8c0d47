/*
 * Static helpers that write domain objects and their metamodel attributes as fields of a JSON
 * object the caller has already opened on its JsonGenerator; none of them opens or closes that
 * enclosing object. Stored strings pass through DeserializerHelper.restoreString before being
 * written, but tag strings are written as stored. Most helpers leave a field out when its value is
 * null or empty, so the output holds only what is set. serializeAttributes drives the
 * per-attribute path, and serializeAttribute writes type, value, uom and then the constraints
 * (required, cardinality, enumeration) in that order.
 */
package com.ge.ams.domain.json;

import com.ge.ams.domain.DomainObject;
import com.ge.ams.domain.metamodel.Attribute;
import com.ge.ams.domain.metamodel.Cardinality;
import com.ge.ams.domain.metamodel.Primitive;
import com.google.common.base.Strings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.codehaus.jackson.JsonGenerator;

public class SerializeHelper {

    public static void serializeString(String value, String key, JsonGenerator generator)
            throws IOException {
        if (!Strings.isNullOrEmpty(value)) {
            generator.writeStringField(key, DeserializerHelper.restoreString(value));
        }
    }

    /**
     * tags must not be null, because isEmpty is called on it directly; an empty list writes no
     * "tags" field at all.
     */
    public static void serializeTags(List<String> tags, JsonGenerator generator)
            throws IOException {
        if (!tags.isEmpty()) {
            generator.writeArrayFieldStart("tags");
            for (String tag : tags) {
                generator.writeString(tag);
            }
            generator.writeEndArray();
        }
    }

    public static void serializeAttributes(List<Attribute> attributes, JsonGenerator generator) throws IOException {
        // The "attributes" object is always written, so an empty list still yields "attributes":
        // {}.
        generator.writeObjectFieldStart("attributes");
        for (Attribute attribute : attributes) {
            serializeAttribute(attribute, generator);
        }
        generator.writeEndObject();
    }

    public static void serializeAttribute(Attribute attribute, JsonGenerator generator) throws IOException {
        // An attribute with no primitive is written as a bare null, e.g. "size": null, with no
        // type, value or constraints.
        if (attribute.getPrimitive() != null) {
            generator.writeObjectFieldStart(attribute.getName());
            serializeType(attribute, generator);
            serializeValue(attribute, generator);
            serializeUom(attribute, generator);
            serializeConstraints(attribute, generator);
            generator.writeEndObject();
        } else {
            generator.writeFieldName(attribute.getName());
            generator.writeNull();
        }
    }

    public static void serializeType(Attribute attribute, JsonGenerator generator) throws IOException {
        // serializeAttribute handles a null primitive itself, so this branch is reached only when
        // this method is called directly. UNDEFINED writes no "type" field, and the deserializers
        // turn a missing type back into UNDEFINED.
        if (attribute.getPrimitive() == null) {
            generator.writeStringField("type", null);
        } else if (attribute.getPrimitive() != Primitive.UNDEFINED) {
            generator.writeStringField("type", attribute.kind().toJsonRepresentation());
        }
    }

    public static void serializeUom(Attribute attribute, JsonGenerator generator)
            throws IOException {
        String uom = attribute.getUom();
        if (uom != null) {
            generator.writeStringField("uom", DeserializerHelper.restoreString(uom));
        }
    }

    public static void serializeValue(Attribute attribute, JsonGenerator generator)
            throws IOException {
        if (!CollectionUtils.isEmpty(attribute.getValues())) {
            // writeObjectField hands the list to the generator's codec; strings in it are restored
            // first and other values pass through unchanged.
            generator.writeObjectField("value", restoreAttributeValues(attribute.getValues()));
        }
    }

    public static void serializeConstraints(Attribute attribute, JsonGenerator generator) throws IOException {
        serializeRequired(attribute, generator);
        serializeCardinality(attribute, generator);
        serializeEnumeration(attribute, generator);
    }

    public static void serializeRequired(Attribute attribute, JsonGenerator generator) throws IOException {
        // Only true is written; a false requirement leaves the field out.
        if (attribute.getRequired()) {
            generator.writeBooleanField("required", true);
        }
    }

    public static void serializeCardinality(Attribute attribute, JsonGenerator generator) throws IOException {
        Cardinality cardinality = attribute.getCardinality();
        // Nothing is written when both bounds are null. A missing min becomes 0 and a missing max
        // becomes the string "*", so min 1 with max null gives {"min":1,"max":"*"}, and min null
        // with max 5 gives {"min":0,"max":5}.
        if (cardinality != null && (cardinality.max() != null || cardinality.min() != null)) {
            generator.writeFieldName("cardinality");
            generator.writeStartObject();
            generator.writeNumberField("min", cardinality.min() == null ? 0L : cardinality.min().longValue());
            if (cardinality.max() == null) {
                generator.writeStringField("max", "*");
            } else {
                generator.writeNumberField("max", cardinality.max().longValue());
            }
            generator.writeEndObject();
        }
    }

    public static void serializeEnumeration(Attribute attribute, JsonGenerator generator) throws IOException {
        if (!CollectionUtils.isEmpty(attribute.getEnumeration())) {
            generator.writeArrayFieldStart("enumeration");
            for (String each : attribute.getEnumeration()) {
                generator.writeString(DeserializerHelper.restoreString(each));
            }
            generator.writeEndArray();
        }
    }

    public static void serializeDescription(DomainObject domainObject, JsonGenerator generator) throws IOException {
        String description = domainObject.getDescription();
        if ((description != null) && !description.isEmpty()) {
            generator.writeStringField("description", DeserializerHelper.restoreString(domainObject.getDescription()));
        }
    }

    public static void serializeName(DomainObject domainObject, JsonGenerator generator) throws IOException {
        // Unlike serializeDescription, the name is written even when it is empty.
        generator.writeStringField("name", DeserializerHelper.restoreString(domainObject.getName()));
    }

    /**
     * Builds a new list rather than changing the attribute's own values; only String elements are
     * restored.
     */
    private static List<Object> restoreAttributeValues(List<?> originalAttributeValues) {
        List<Object> attributeValues = new ArrayList<>();

        for (Object object : originalAttributeValues) {
            if (object instanceof String) {
                attributeValues.add(DeserializerHelper.restoreString((String) object));
            } else {
                attributeValues.add(object);
            }
        }
        return attributeValues;
    }


}
