/*
 * Base type for queued work: it holds the tenant and user shared by all commands and converts
 * commands to and from JSON. Jackson writes a type property, and on reading that property selects
 * the subclass. As a result, fromJson returns the concrete command, and execute hands it to a
 * matching callback.
 */
package com.ge.ams.me.async;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonTypeInfo;
import org.codehaus.jackson.map.ObjectMapper;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = AssetUpdateCommand.class, name = "assetUpdate"),
        @JsonSubTypes.Type(value = PartUpdateCommand.class, name = "partUpdate"),
        @JsonSubTypes.Type(value = EventGenerationCommand.class, name = "eventGeneration")
})
public class Command {

    private static ObjectMapper mapper = new ObjectMapper();

    public Command() {}

    public Command(String tenantId, String userId) {
        this.tenantId = tenantId;
        this.userId = userId;
    }

    public <T extends Command> void execute(CommandCallback<T> executor) {
        // The cast is unchecked; a callback built for another command class fails with a
        // ClassCastException when called.
        executor.executeCommand((T) this);
    }

    @JsonProperty
    private String tenantId;

    @JsonProperty
    private String userId;

    public String getTenantId() {
        return this.tenantId;
    }

    public String getUserId() {
        return this.userId;
    }

    public static Command fromJson(String cmdString) throws Exception {
        return mapper.readValue(cmdString, Command.class);
    }

    public static String toJson(Command cmd) throws Exception {
        return mapper.writeValueAsString(cmd);
    }

}
