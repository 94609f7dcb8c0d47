/*
 * Writes a Structure and its children as nested JSON objects. The template, name, specification
 * and label fields are written every time, while position and quantity are written only when set.
 */
package com.ge.ams.domain.json;

import com.ge.ams.domain.metamodel.Structure;

import java.io.IOException;

import org.apache.commons.collections.CollectionUtils;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

public class StructureSerializer extends JsonSerializer<Structure> {
    /**
     * {@inheritDoc}
     */
    @Override
    public void serialize(Structure structure, JsonGenerator gen, SerializerProvider provider)
            throws IOException {
        gen.writeStartObject();
        gen.writeStringField("template", structure.getTemplateUri());
        gen.writeStringField("name", DeserializerHelper.restoreString(structure.getName()));
        gen.writeStringField("specification", structure.getSpecificationUri());
        gen.writeStringField("label", structure.getLabel());
        if (structure.getPosition() != null) {
            gen.writeStringField("position", structure.getPosition());
        }
        if (structure.getQuantity() != null) {
            gen.writeNumberField("quantity",structure.getQuantity());
        }
        // writeObjectField passes each child back to the generator's codec, so the child is
        // written by whichever serializer the mapper holds for Structure, one nesting level per
        // call. Children are keyed by their raw name, while the "name" field above is restored.
        if (!CollectionUtils.isEmpty(structure.getStructures())) {
            gen.writeObjectFieldStart("structure");
            for(Structure child : structure.getStructures()){
                gen.writeObjectField(child.getName(), child);
            }
            gen.writeEndObject();
        }
        gen.writeEndObject();
    }
}
