/*
 * Writes a Classification as a JSON object for Jackson, emitting uri, name, description, obsolete,
 * parent, attributes and tags in that order, with name, description, attribute and tag output
 * handed to SerializeHelper.
 */
package com.ge.ams.domain.json;

import com.ge.ams.domain.metamodel.Attribute;
import com.ge.ams.domain.metamodel.Classification;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

/**
 * Jackson serializer for Classification
 *
 */
public class ClassificationSerializer extends JsonSerializer<Classification> implements JsonFields {

    @Override
    public void serialize(Classification cl, JsonGenerator generator, SerializerProvider provider) throws IOException {
        serializeClassification(cl, generator);
    }

    private void serializeClassification(Classification cl, JsonGenerator generator) throws IOException {
        generator.writeStartObject();
        if(cl.getUri()!=null) {
            generator.writeStringField(URI, cl.getUri());
        }
        SerializeHelper.serializeName(cl, generator);
        SerializeHelper.serializeDescription(cl, generator);
        // A null obsolete flag is written as false, so the field is present in every output
        // object.
        generator.writeBooleanField(OBSOLETE, cl.isObsolete() == null ? false : cl.isObsolete());
        if(cl.getParentUri()!=null) {
            generator.writeStringField(PARENT, DeserializerHelper.restoreString(cl.getParentUri()));
        }
        // The attributes prepared for serialization are used when that list has at least one
        // entry; a null or empty list falls back to the immutable attribute list instead.
        List<Attribute> attributes = cl.getAttributesForSerialize();
        if(attributes!=null && attributes.size() > 0) {
            SerializeHelper.serializeAttributes(attributes, generator);
        } else {
            SerializeHelper.serializeAttributes(cl.getImmutableAttributes(), generator);
        }
        SerializeHelper.serializeTags(cl.getTags(), generator);
        generator.writeEndObject();
    }
}
