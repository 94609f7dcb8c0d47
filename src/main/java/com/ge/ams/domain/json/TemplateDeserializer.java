/*
 * Builds a Template from a JSON object. The name, identifier and description come from base class
 * helpers, "specification" becomes the parent URI, and the "structure", "tags" and "attributes"
 * members fill in the rest. getStructures reads nested structures by calling itself on each
 * entry's own "structure" member, so the tree can be any depth. Attributes are built one entry at
 * a time through extractAttribute, which reads the type and then uses the base class's value and
 * constraint parsing. The field names match those TemplateSerializer writes.
 */
package com.ge.ams.domain.json;

import com.ge.ams.domain.metamodel.Attribute;
import com.ge.ams.domain.metamodel.Primitive;
import com.ge.ams.domain.metamodel.Structure;
import com.ge.ams.domain.metamodel.Template;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class TemplateDeserializer extends BaseDeserializer<Template> {

    @Override
    public Template deserialize(JsonParser jsonParser, DeserializationContext ctx)
            throws IOException {
        JsonNode jsonNode = jsonParser.readValueAsTree();
        Template template = new Template(extractName(jsonNode), extractIdentifier(jsonNode));
        template.setDescription(extractDescription(jsonNode));
        // The cast needs the top-level value to be a JSON object; an array or scalar body fails
        // here with ClassCastException.
        JsonNode specs = getJsonNode((ObjectNode) jsonNode, "specification");
        if (specs != null) {
            template.setParentUri(DeserializerHelper.validateString(specs));
        }

        template.setObsolete(extractBoolean(jsonNode, "obsolete"));
        template.setSafetyCritical(extractBoolean(jsonNode, "safetyCritical"));
        // A missing "structure" member gives an empty list, never null.
        template.setStructures(getStructures((ObjectNode) jsonNode.get("structure")));
        template.setTags(getTags(jsonNode));
        // Only the "attributes" member is passed here, unlike StandardAttributeDeserializer, which
        // passes the whole node.
        template.setAttributes(extractAttributes(jsonNode.get("attributes")));
        return template;
    }

    private List<Structure> getStructures(ObjectNode structuresNode) {
        // Ends the recursion: a missing nested "structure" member yields an empty list.
        if (structuresNode == null) {
            return new ArrayList<>();
        }
        List<Structure> structures = new ArrayList<>();
        Iterator<Map.Entry<String, JsonNode>> entryIterator = structuresNode.getFields();
        while (entryIterator.hasNext()) {
            Map.Entry<String, JsonNode> entry = entryIterator.next();
            // Each field name becomes the structure's name, e.g. {"motor": {...}} gives a
            // Structure named motor.
            Structure structure = new Structure(entry.getKey());
            // Each structure value must be a JSON object, or this cast throws ClassCastException.
            ObjectNode structureValues = (ObjectNode) entry.getValue();
            structure.setSpecificationUri(extractString(structureValues, "specification"));
            structure.setPosition(extractString(structureValues, "position"));
            structure.setLabel(extractString(structureValues, "label"));
            structure.setSafetyCritical(extractBoolean(structureValues, "safetyCritical"));
            JsonNode quantityNode = getJsonNode(structureValues, "quantity");
            if (quantityNode != null) {
                structure.setQuantity(quantityNode.getLongValue());
            }
            // If present, "alternate" must be a JSON array, and each element goes through
            // validateString; when it is absent, setAlternate is never called.
            ArrayNode alternateNode = (ArrayNode) getJsonNode(structureValues, "alternate");
            if (alternateNode != null) {
                List<String> list = new ArrayList<>();
                Iterator<JsonNode> elements = alternateNode.getElements();
                while (elements.hasNext()) {
                    JsonNode next = elements.next();
                    list.add(DeserializerHelper.validateString(next));
                }
                structure.setAlternate(list);
            }
            structure.setStructures(getStructures((ObjectNode) structureValues.get("structure")));
            structures.add(structure);
        }
        return structures;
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
        // A missing type becomes "undefined". Either text is uppercased before Primitive.valueOf,
        // so "undefined" resolves to UNDEFINED, and any other value must match a constant name
        // apart from case.
        String type = (attributeDetails.get("type") == null) ?
                Primitive.UNDEFINED.name().toLowerCase() : DeserializerHelper.validateString(attributeDetails.get("type"));
        Attribute attribute = new Attribute(name, Primitive.valueOf(type.toUpperCase()));
        extractValue(attributeDetails, attribute);
        extractConstraints(attributeDetails, attribute);

        return attribute;
    }
}
