package com.ge.ams.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An error to report to the client: a {@link Message} (which gives the HTTP status) and the
 * errors, a map of what was wrong to why.
 * <p>
 * The arguments are read as pairs: (key, text, key, text, ...). A lone last argument is
 * kept under the key "error".
 */
public class InternationalizedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final Message errorMessage;
    private final Map<String, ?> errors;

    public InternationalizedException(Message msg, Map<String, ?> errors) {
        super(msg + " " + errors);
        this.errorMessage = msg;
        this.errors = errors;
    }

    public InternationalizedException(Message msg, Object... args) {
        this((Throwable) null, msg, args);
    }

    public InternationalizedException(Throwable cause, Message msg, Object... args) {
        this(cause, msg, toErrors(args));
    }

    private InternationalizedException(Throwable cause, Message msg, Map<String, Object> errors) {
        super(msg + " " + errors, cause);
        this.errorMessage = msg;
        this.errors = errors;
    }

    private static Map<String, Object> toErrors(Object[] args) {
        Map<String, Object> errors = new LinkedHashMap<String, Object>();
        if (args == null) {
            return errors;
        }
        for (int i = 0; i + 1 < args.length; i += 2) {
            errors.put(String.valueOf(args[i]), text(args[i + 1]));
        }
        if (args.length % 2 == 1) {
            errors.put("error", text(args[args.length - 1]));
        }
        return errors;
    }

    private static String text(Object value) {
        return value == null ? null : value.toString();
    }

    /** The HTTP status for this error. */
    public int getStatus() {
        return errorMessage.status();
    }

    public Message getErrorMessage() {
        return errorMessage;
    }

    /** What was wrong, as a map from key to reason. */
    public Object getErrors() {
        return errors;
    }

    /** The id of this error in an outside system; this service's errors have none. */
    public String getExternalErrorId() {
        return null;
    }
}
