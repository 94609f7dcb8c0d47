package com.ge.ams.common;

import java.util.Locale;

/**
 * The kinds of error the service reports, each with the HTTP status it answers with.
 */
public enum Message {

    BAD_REQUEST(400),
    INVALID_ARGUMENT(400),
    INVALID_FILTER(400),
    INVALID_ACCESS(403),
    NOT_FOUND(404),
    OBJECT_NOT_FOUND(404),
    OBJECT_ALREADY_EXISTS(409),
    OBJECT_IS_REFERENCED(409),
    NAME_CHANGE_NOT_ALLOWED(409),
    PRECONDITION_FAILED(412),
    REQUEST_ENTITY_TOO_LARGE(413),
    UNPROCESSABLE_ENTITY(422),
    VIOLATED_CONSTRAINTS(422),
    INVALID_OPERATION(422),
    INVALID_CLASSIFICATION(422),
    OBJECT_HAS_INCOMPATIBLE_ANNOTATIONS(422),
    OBJECT_WITH_INVALID_IDENTIFIER(400),
    INTERNAL_SERVER_ERROR(500);

    private final int status;

    Message(int status) {
        this.status = status;
    }

    /** The HTTP status of a response that reports this error. */
    public int status() {
        return status;
    }

    /** Address of this error in the error catalogue, e.g. /error/not_found. */
    public String uri() {
        return "/error/" + name().toLowerCase(Locale.ROOT);
    }
}
