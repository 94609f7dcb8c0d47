package com.ge.ams.common;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * JSON conversions with Jackson 1 (org.codehaus), so the domain classes' Jackson annotations apply.
 * Failures are reported as {@link InternationalizedException}.
 */
public final class JsonMapper {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private JsonMapper() {
    }

    public static String toJson(Object o) {
        try {
            return MAPPER.writeValueAsString(o);
        } catch (IOException e) {
            throw new InternationalizedException(e, Message.INTERNAL_SERVER_ERROR, "json", "cannot write " + o);
        }
    }

    /** A deep copy of o, made by writing it to JSON and reading it back as o's class. */
    @SuppressWarnings("unchecked")
    public static <T> T copy(T o) {
        if (o == null) {
            return null;
        }
        try {
            return (T) MAPPER.readValue(toJson(o), o.getClass());
        } catch (IOException e) {
            throw new InternationalizedException(e, Message.INTERNAL_SERVER_ERROR, "json", "cannot copy " + o);
        }
    }

    /** The elements of a JSON array; an empty list when json is blank or not an array. */
    public static <T> List<T> fromJsonArray(Class<T> type, String json) {
        if (json == null || json.trim().isEmpty()) {
            return new ArrayList<T>();
        }
        try {
            JsonNode node = MAPPER.readTree(json);
            if (node == null || !node.isArray()) {
                return new ArrayList<T>();
            }
            return MAPPER.readValue(node, MAPPER.getTypeFactory().constructCollectionType(List.class, type));
        } catch (IOException e) {
            throw new InternationalizedException(e, Message.INTERNAL_SERVER_ERROR, "json",
                    "cannot read a list of " + type.getSimpleName());
        }
    }

    /** The node's whole number; null for a missing or null node. */
    public static Long getLongValueFrom(JsonNode node) {
        if (node == null || node.isNull() || node.isMissingNode()) {
            return null;
        }
        Checks.check(node.isIntegralNumber(), Message.BAD_REQUEST, "number", node + " is not a whole number");
        return node.getLongValue();
    }

    /** The node's scalar value as String, Boolean or Number; null for a missing or null node. */
    public static Object getValueFrom(JsonNode node) {
        if (node == null || node.isNull() || node.isMissingNode()) {
            return null;
        }
        if (node.isTextual()) {
            return node.getTextValue();
        }
        if (node.isBoolean()) {
            return node.getBooleanValue();
        }
        Checks.check(node.isNumber(), Message.BAD_REQUEST, "value", node + " is not a string, number or boolean");
        return node.getNumberValue();
    }
}
