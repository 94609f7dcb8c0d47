package com.ge.ams.domain;

/**
 * A change of a persisted domain object, as recorded by {@link DomainObjectListener}.
 */
public class JPAChangeEvent {

    public enum ChangeType {
        CREATE, UPDATE, DELETE
    }

    private final ChangeType type;
    private final String uri;

    public JPAChangeEvent(ChangeType type, String uri) {
        this.type = type;
        this.uri = uri;
    }

    public ChangeType getType() {
        return type;
    }

    public String getUri() {
        return uri;
    }
}
