/*
 * Carries a type URI, an event URI and optional attribute names that tell the executor which
 * assets of that type to link to the event; Jackson tags it eventGeneration.
 */
package com.ge.ams.me.async;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class EventGenerationCommand extends Command {

    /**
     * Page size used by the executor.
     */
    public static long UPDATE_SIZE = 1000L;

    public EventGenerationCommand() { }

    public EventGenerationCommand(String tenantId, String userId, String uri, String eventUri, List<String> attributeNames) {
        super(tenantId, userId);
        this.uri = uri;
        this.eventUri = eventUri;
        this.attributeNames = attributeNames;
    }

    @JsonProperty
    private String uri;

    @JsonProperty
    private String eventUri;

    /**
     * Null means every asset qualifies; an empty list means none does.
     */
    @JsonProperty
    private List<String> attributeNames;

    public String getUri() {
        return this.uri;
    }

    public static long getUPDATE_SIZE() {
        return UPDATE_SIZE;
    }

    public String getEventUri() {
        return this.eventUri;
    }

    public List<String> getAttributeNames() {
        return this.attributeNames;
    }

}
