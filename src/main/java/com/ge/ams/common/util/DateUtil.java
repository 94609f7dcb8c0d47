package com.ge.ams.common.util;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.Date;

/**
 * Dates in the service's ISO 8601 form, yyyy-MM-dd'T'HH:mm:ss.SSS'Z' (UTC).
 */
public final class DateUtil {

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("uuuu-MM-dd'T'HH:mm:ss.SSS'Z'")
            .withResolverStyle(ResolverStyle.STRICT);

    private DateUtil() {
    }

    /** The date iso stands for, or null when iso is not a String in that exact form. */
    public static Date getDateFromISOString(Object iso) {
        if (!(iso instanceof String)) {
            return null;
        }
        try {
            return Date.from(LocalDateTime.parse((String) iso, ISO).toInstant(ZoneOffset.UTC));
        } catch (DateTimeParseException e) {
            return null;
        }
    }
}
