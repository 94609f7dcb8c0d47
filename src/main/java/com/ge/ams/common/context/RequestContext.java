package com.ge.ams.common.context;

import java.util.Map;
import java.util.TreeMap;

/**
 * Values of the request the current thread works on (request headers, tenant, user, ...).
 * Keys are case-insensitive; values may be null.
 */
public final class RequestContext {

    private static final ThreadLocal<Map<String, Object>> VALUES = new ThreadLocal<Map<String, Object>>() {
        @Override
        protected Map<String, Object> initialValue() {
            return new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
        }
    };

    private RequestContext() {
    }

    public static void put(String key, Object value) {
        VALUES.get().put(key, value);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String key) {
        return (T) VALUES.get().get(key);
    }

    public static boolean contains(String key) {
        return VALUES.get().containsKey(key);
    }

    /** Forgets every value of the current thread. */
    public static void clear() {
        VALUES.remove();
    }
}
