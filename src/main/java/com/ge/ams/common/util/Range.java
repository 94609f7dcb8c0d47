package com.ge.ams.common.util;

import com.ge.ams.common.Checks;
import com.ge.ams.common.Message;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.Response.Status;

/**
 * Paging by the HTTP header "Range: items=first-last" (dojo style, last inclusive).
 * Without a header the range is everything: offset 0, size total.
 */
public class Range {

    private static final Pattern ITEMS = Pattern.compile("items=(\\d{1,18})-(\\d{1,18})");

    private final boolean requested;
    private final long total;
    private final int offset;
    private final int size;

    /** A malformed header gives BAD_REQUEST. */
    public Range(String rangeHeader, long total) {
        this.total = total;
        this.requested = rangeHeader != null;
        if (rangeHeader == null) {
            offset = 0;
            size = (int) Math.min(total, Integer.MAX_VALUE);
        } else {
            Matcher matcher = ITEMS.matcher(rangeHeader.trim());
            Checks.check(matcher.matches(), Message.BAD_REQUEST, "Range", "expected items=first-last: " + rangeHeader);
            long first = Long.parseLong(matcher.group(1));
            long last = Long.parseLong(matcher.group(2));
            Checks.check(first <= last && first <= Integer.MAX_VALUE, Message.BAD_REQUEST, "Range", "invalid range: " + rangeHeader);
            offset = (int) first;
            size = (int) Math.min(last - first + 1, Integer.MAX_VALUE);
        }
    }

    public int getOffset() {
        return offset;
    }

    public int getSize() {
        return size;
    }

    /**
     * 200 with the items; when a range was asked for and items were found, 206 with
     * "Content-Range: items first-last/total" for the items returned.
     */
    public ResponseBuilder createResponse(List<?> items) {
        ResponseBuilder builder = Response.ok(items);
        if (!requested || items == null || items.isEmpty()) {
            return builder;
        }
        return builder.status(Status.PARTIAL_CONTENT)
                .header("Content-Range", "items " + offset + "-" + (offset + items.size() - 1) + "/" + total);
    }
}
