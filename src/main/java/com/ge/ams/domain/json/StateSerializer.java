/*
 * Writes a State as a flat JSON object with the keys StateDeserializer reads: uri, displayName,
 * order, and the obsolete, requireEvent, deleteAsset, editAsset and defaultState flags.
 */
package com.ge.ams.domain.json;

import com.ge.ams.domain.metamodel.State;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

public class StateSerializer extends JsonSerializer<State> implements JsonFields {

    @Override
    public void serialize(State state, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
        jsonGenerator.writeStartObject();
        jsonGenerator.writeStringField("uri", state.getUri());
        jsonGenerator.writeStringField("displayName", state.getName());
        jsonGenerator.writeBooleanField("obsolete", state.isObsolete());
        // order is the only optional field, and a null order leaves it out; the boolean flags are
        // always written.
        if (state.getOrder() != null) {
            jsonGenerator.writeNumberField("order", state.getOrder().doubleValue());
        }
        jsonGenerator.writeBooleanField("requireEvent", state.isRequireEvent());
        jsonGenerator.writeBooleanField("deleteAsset", state.isDeleteAsset());
        jsonGenerator.writeBooleanField("editAsset", state.isEditAsset());
        jsonGenerator.writeBooleanField("defaultState", state.isDefaultState());
        jsonGenerator.writeEndObject();
    }
}
