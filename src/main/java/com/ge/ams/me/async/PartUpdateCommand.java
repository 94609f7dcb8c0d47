/*
 * Carries a classification URI and the attribute names whose required flag changed; Jackson tags
 * it partUpdate.
 */
package com.ge.ams.me.async;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class PartUpdateCommand extends Command {

    public PartUpdateCommand() {
    }

    public PartUpdateCommand(String tenantId, String userId, String uri, List<String> required) {
        super(tenantId, userId);
        this.uri = uri;
        this.requiredConstraints = required;
    }

    @JsonProperty
    private String uri;

    /**
     * Holds attribute names only; the executor reads the flag values from the metamodel.
     */
    @JsonProperty
    private List<String> requiredConstraints;

    public String getUri() {
        return this.uri;
    }

    public List<String> getRequiredConstraints() {
        return this.requiredConstraints;
    }

}
