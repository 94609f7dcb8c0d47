/*
 * Writes a Template as the JSON object TemplateDeserializer reads. The identity and text fields
 * come first, then the two flags, the "attributes" object from SerializeHelper, the nested
 * "structure" tree and the tags. uri, specification and description are left out when null, while
 * null obsolete and safetyCritical values are written as false. writeStructure calls itself for
 * each structure's children, producing the same nested "structure" members that
 * TemplateDeserializer.getStructures walks.
 */
package com.ge.ams.domain.json;

import com.ge.ams.domain.metamodel.Structure;
import com.ge.ams.domain.metamodel.Template;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

public class TemplateSerializer extends JsonSerializer<Template> {

    @Override
    public void serialize(Template template, JsonGenerator jgen, SerializerProvider provider)
            throws IOException {
        jgen.writeStartObject();
        if (template.getUri() != null) {
            jgen.writeStringField("uri", template.getUri());
        }
        jgen.writeStringField("name", DeserializerHelper.restoreString(template.getName()));
        if (template.getParentUri() !=  null) {
            jgen.writeStringField("specification", DeserializerHelper.restoreString(template.getParentUri()));
        }
        if (template.getDescription() !=  null) {
            jgen.writeStringField("description", DeserializerHelper.restoreString(template.getDescription()));
        }
        jgen.writeBooleanField("obsolete", template.isObsolete() == null ? false : template.isObsolete());
        jgen.writeBooleanField("safetyCritical",
                template.getSafetyCritical() == null ? false : template.getSafetyCritical());

        // Always writes an "attributes" object, whether or not the list is empty.
        SerializeHelper.serializeAttributes(template.getImmutableAttributes(), jgen);

        writeStructure(jgen, template.getStructures());

        // getTags must not return null; an empty list writes no "tags" field.
        SerializeHelper.serializeTags(template.getTags(), jgen);

        jgen.writeEndObject();
    }

    private void writeStructure(JsonGenerator jgen, List<Structure> structures)
            throws IOException {
        // An empty list writes no "structure" field, and this is also where the recursion stops.
        if (structures.isEmpty()) {
            return;
        }
        // The loop runs over a copy, not over the template's own list.
        structures =  new ArrayList<>(structures);
        jgen.writeObjectFieldStart("structure");
        for (Structure structure : structures) {
            jgen.writeObjectFieldStart(structure.getName());
            jgen.writeObjectField("specification", structure.getSpecificationUri());
            if (structure.getPosition() != null) {
                jgen.writeObjectField("position", structure.getPosition());
            }
            if (structure.getQuantity() != null) {
                jgen.writeObjectField("quantity", structure.getQuantity());
            }
            if (structure.getLabel() != null) {
                jgen.writeObjectField("label", structure.getLabel());
            }
            // getAlternate must not return null here; an empty list leaves the field out.
            if (!structure.getAlternate().isEmpty()) {
                jgen.writeArrayFieldStart("alternate");
                for (String partUri : structure.getAlternate()) {
                    jgen.writeString(partUri);
                }
                jgen.writeEndArray();
            }
            // Written on every structure, with null written as false.
            jgen.writeBooleanField("safetyCritical",
                    structure.getSafetyCritical() == null ? false : structure.getSafetyCritical());
            writeStructure(jgen, structure.getStructures());
            jgen.writeEndObject();
        }
        jgen.writeEndObject();
    }
}
