/*
 * Builds an audit query string piece by piece. Each setter appends a key=value criterion: the
 * first one is prefixed by a filter path chosen from the patches flag, and later ones are joined
 * with a colon. The count, before and after values are also kept so callers can read them.
 */
package com.ge.ams.domain;

public class AuditQueryParameter {

    private boolean patches;
    private int count;
    private String filter;
    private StringBuilder sb;
    private Long before;
    private Long after;

    public AuditQueryParameter(boolean patches, int count) {
        this.count = count;
        this.patches = patches;
        this.filter = patches ? "/patches?filter=" : "?filter=";
        this.sb = new StringBuilder();
    }

    public boolean isPatches() {
        return patches;
    }

    public AuditQueryParameter setObjectUri(String objectUri) {
        appendQueryCriteria("identifier", objectUri);
        return this;
    }

    public AuditQueryParameter setElementUri(String elementUri) {
        appendQueryCriteria("elementUri", elementUri);
        return this;
    }

    public AuditQueryParameter setElementNewValue(String elementNewValue) {
        appendQueryCriteria("elementNewValue", elementNewValue);
        return this;
    }

    public AuditQueryParameter setElementOldValue(String elementOldValue) {
        appendQueryCriteria("elementOldValue", elementOldValue);
        return this;
    }

    public AuditQueryParameter setBefore(Long before) {
        this.before = before;
        appendQueryCriteria("before", before);
        return this;
    }

    public AuditQueryParameter setAfter(Long after) {
        this.after = after;
        appendQueryCriteria("after", after);
        return this;
    }

    /**
     * Returns an empty string when no setter has been called.
     */
    public String getQuery() {
        return sb.toString();
    }

    /**
     * Example: with patches true, setObjectUri("a") then setAfter(5L) yields
     * "/patches?filter=identifier=a:after=5"; a null value is appended as the text "null".
     */
    private void appendQueryCriteria(String key, Object value) {
        sb.append(sb.indexOf("filter") != -1 ? ":" : filter)
                .append(key)
                .append("=")
                .append(value);
    }

    public int getCount() {
        return count;
    }

    public Long getBefore() {
        return before;
    }

    public Long getAfter() {
        return after;
    }
}
