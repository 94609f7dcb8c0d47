package com.ge.ams.domain.query;

import com.ge.ams.common.InternationalizedException;
import com.ge.ams.common.Message;

/**
 * Operator of an attribute value filter: "&gt;=value", "&lt;=value", a like pattern with '*' at its start or end,
 * otherwise equality.
 */
public enum Operator {
    EQ(""), GE(">="), LE("<="), LIKE("");

    private final String prefix;

    Operator(String prefix) {
        this.prefix = prefix;
    }

    public static Operator from(String rawFilterValue) {
        if (rawFilterValue != null) {
            if (rawFilterValue.startsWith(GE.prefix)) {
                return GE;
            }
            if (rawFilterValue.startsWith(LE.prefix)) {
                return LE;
            }
            if (LikeQParam.isLikePatternWithStar(rawFilterValue)) {
                return LIKE;
            }
        }
        return EQ;
    }

    /**
     * The value to compare with: a Double for GE and LE, a like pattern ('%' wildcards) for LIKE, else the value itself.
     */
    public Comparable getValue(String rawFilterValue) {
        switch (this) {
        case GE:
        case LE:
            try {
                return Double.valueOf(rawFilterValue.substring(prefix.length()).trim());
            } catch (NumberFormatException e) {
                throw new InternationalizedException(e, Message.INVALID_ARGUMENT, "filter", rawFilterValue);
            }
        case LIKE:
            return rawFilterValue.replace("*", "%");
        default:
            return rawFilterValue;
        }
    }
}
