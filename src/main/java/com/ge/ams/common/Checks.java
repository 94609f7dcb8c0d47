package com.ge.ams.common;

/**
 * Argument and state checks that throw an {@link InternationalizedException}.
 * The args are (key, text) pairs, see {@link InternationalizedException}.
 */
public final class Checks {

    private Checks() {
    }

    /** Throws when expr is false. */
    public static void check(boolean expr, Message msg, Object... args) {
        if (!expr) {
            throw new InternationalizedException(msg, args);
        }
    }

    /** Throws, with the given cause, when expr is false. */
    public static void check(Throwable cause, boolean expr, Message msg, Object... args) {
        if (!expr) {
            throw new InternationalizedException(cause, msg, args);
        }
    }

    /** Throws when value is null; returns value otherwise. */
    public static <T> T checkNotNull(T value, Message msg, Object... args) {
        check(value != null, msg, args);
        return value;
    }

    /** Throws when failCondition is TRUE (the opposite of check). */
    public static void checkEvent(boolean failCondition, Message msg, Object... args) {
        check(!failCondition, msg, args);
    }

    /** Throws when expr is false, with errors {"error": errorText}. */
    public static void checkForError(boolean expr, Message msg, String errorText) {
        check(expr, msg, "error", errorText);
    }

    public static boolean isNotNull(Object o) {
        return o != null;
    }

    /** Throws INVALID_ARGUMENT when value is longer than maxLength; null is allowed. */
    public static void checkCharLimit(String value, String fieldName, int maxLength) {
        if (value != null) {
            check(value.length() <= maxLength, Message.INVALID_ARGUMENT, fieldName, String.format(
                    "Invalid %s length: (maximum = %d, actual=%d)", fieldName, maxLength, value.length()));
        }
    }
}
