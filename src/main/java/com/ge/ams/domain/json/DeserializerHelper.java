package com.ge.ams.domain.json;

import com.ge.ams.common.InternationalizedException;
import com.ge.ams.common.Message;

import org.codehaus.jackson.JsonNode;

/**
 * Helper class common to all Deserializers
 * 
 *
 */
public class DeserializerHelper {
    /**
     * All invalid characters.
     * Deserializer will check the fields against these characters.
     * Those fields contains invalid characters will fail the deserialization.
     */
    private static String INVALID_CHARS = "&<>\"'";

    /**
     * A non-text node gives null from getTextValue, which passes validation and is returned as
     * null.
     */
    public static String validateString(JsonNode node){
        return validate(node.getTextValue(), INVALID_CHARS);
    }
    public static String validateString(String body){
        return validate(body, INVALID_CHARS);
    }

    /**
     * Re-store a previously stored string
     * @param original stored string
     * @return the string, unchanged
     */
    public static String restoreString(final String original) {
        // Returns its input as is, so callers may pass stored strings through it freely.
        return original;
    }

    /**
     * If fields contain invalid characters, it will throw an
     * InternationalizedException. Will return the original string otherwise.
     * 
     * @param body original string
     * @param invalidChars check against those characters
     * @return validate string
     */
    private static String validate(String body, String invalidChars) {
        // (?s) lets the dots cross line breaks, so a forbidden character after a newline is still
        // found. The characters sit inside a bracket class, so any added character that is special
        // there, such as ] or ^, must be escaped.
        String regex = "(?s).*[" + invalidChars + "].*";
        // A null body is never rejected and comes back as null.
        if (body != null && body.matches(regex)) {
            throw new InternationalizedException(
                    Message.BAD_REQUEST,
                    new Object[] { "String Format", String.format(
                            "String can not contain special characters %s",
                            invalidChars) });
        }
        return body;
    }

    private DeserializerHelper() {
    }
}
