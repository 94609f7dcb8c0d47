package com.ge.dsp.security.context;

import java.util.List;

/** Stand-in for the DSP security layer: one named attribute of a subject. */
public class Attribute {
    private final String identifier;
    private final List<?> values;

    public Attribute(String identifier, List<?> values) {
        this.identifier = identifier;
        this.values = values;
    }

    public String getIdentifier() {
        return identifier;
    }

    public List<?> getValues() {
        return values;
    }
}
