package com.ge.dsp.security.context;

import java.util.List;

/** Stand-in for the DSP security layer: a subject and its attributes. */
public class Subject {
    private final List<Attribute> attributes;

    public Subject(List<Attribute> attributes) {
        this.attributes = attributes;
    }

    public Iterable<Attribute> getAttributes() {
        return attributes;
    }
}
