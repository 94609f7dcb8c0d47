package com.ge.ams.domain;

/**
 * A name (or name path) with the uri of the object it names, as proposed for type-ahead.
 */
public class TypeAheadName {

    private final String name;
    private final String uri;

    public TypeAheadName(String name, String uri) {
        this.name = name;
        this.uri = uri;
    }

    public String getName() {
        return name;
    }

    public String getUri() {
        return uri;
    }
}
