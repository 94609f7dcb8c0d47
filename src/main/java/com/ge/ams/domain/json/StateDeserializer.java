/*
 * Builds a State from a JSON object whose keys match those StateSerializer writes. The identifier
 * supplies the uri, "displayName" supplies the name and "order" the order, and the remaining keys
 * are boolean flags. Any IOException from reading the tree is rethrown as an
 * InternationalizedException with BAD_REQUEST and a message about the body's JSON format, so
 * callers never see a checked exception.
 */
package com.ge.ams.domain.json;

import com.ge.ams.common.InternationalizedException;
import com.ge.ams.common.Message;
import com.ge.ams.domain.metamodel.Attribute;
import com.ge.ams.domain.metamodel.State;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;

public class StateDeserializer extends BaseDeserializer<State> implements JsonFields {

    @Override
    public State deserialize(JsonParser jsonParser, DeserializationContext ctxt) {
        try {
            JsonNode jsonNode = jsonParser.readValueAsTree();
            State state = new State();
            state.setUri(extractIdentifier(jsonNode).getUri());
            state.setName(extractString(jsonNode, "displayName"));
            state.setObsolete(extractBoolean(jsonNode, "obsolete"));
            state.setOrder(extractDoubleValue(jsonNode, "order"));
            state.setRequireEvent(extractBoolean(jsonNode, "requireEvent"));
            state.setDeleteAsset(extractBoolean(jsonNode, "deleteAsset"));
            state.setEditAsset(extractBoolean(jsonNode, "editAsset"));
            state.setDefaultState(extractBoolean(jsonNode, "defaultState"));
            state.setObsolete(extractBoolean(jsonNode, "obsolete"));
            return state;
        } catch (IOException e) {
            throw new InternationalizedException(e, Message.BAD_REQUEST,
                    new Object[]{"Message Body", "Incorrect/unrecognized json format."});
        }
    }

    /**
     * deserialize never calls extractAttributes, so this override only satisfies the base class
     * and returns null.
     */
    @Override
    protected Attribute extractAttribute(String name, JsonNode attributeDetails) throws IOException {
        return null;
    }
}
