/*
 * Renders one operator over a list of values as a parenthesized JPQL condition on the value
 * table's typed columns, adding a fresh parameter for each value bound. A value flagged null
 * matches rows whose four value columns are all null.
 */
package com.ge.ams.domain.query;

import com.ge.ams.domain.Value;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class SingleQValue extends QValue {
    
    Operator op;
    Value<List<Object>> values;

    public SingleQValue(Operator op, Value<List<Object>> values) {
        this.op = op;
        this.values = values;
    }

    public boolean isNullValue() {
        // True only when values is present and reports null; a missing values object is not a null
        // match.
        return (values != null) && values.isNull();
    }

    public Value<List<Object>> getValues() {
        return values;
    }

    @Override
    public String toJPQL(String valueTableAlias, Map<String, Object> paramMap) {
        StringBuilder buf = new StringBuilder();
        buf.append('(');
        if (isNullValue()) {
            buf.append(valueTableAlias).append(".number_value is null and ");
            buf.append(valueTableAlias).append(".string_value is null and ");
            buf.append(valueTableAlias).append(".boolean_value is null and ");
            buf.append(valueTableAlias).append(".binary_value is null ");
        } else {
            String opr, key;

            // EQ and LIKE close the parenthesis and return inside their cases; only GE and LE fall
            // through to the numeric comparison below.
            switch (op) {
            case EQ:
                int j=0;
                for(Object value : values.getValue()) {
                    if (j++ > 0) {
                        buf.append(" or ");
                    }
                    // The column follows the Java type of each value, and alternatives are ORed,
                    // e.g. ["ab", 5] with alias v gives "(upper(v.string_value)=:aK1 or
                    // v.number_value=:aK2)" binding AB and 5.
                    if (value instanceof String) {
                        buf.append("upper(").append(valueTableAlias).append('.');
                        buf.append("string_value)");
                        value = StringUtils.upperCase((String) value);
                    } else if (value instanceof Number) {
                        buf.append(valueTableAlias).append('.');
                        buf.append("number_value");
                    } else if (value instanceof Boolean) {
                        buf.append(valueTableAlias).append('.');
                        buf.append("boolean_value");
                    }
                    key = QValue.getUniqueParam();
                    buf.append("=:").append(key);
                    paramMap.put(key, value);
                }
                buf.append(')');
                return buf.toString();
            case GE:
                opr = ">=";
                break;
            case LE:
                opr = "<=";
                break;
            case LIKE:
                j=0;
                for(Object value : values.getValue()) {
                    if (j++ > 0) {
                        buf.append(" or ");
                    }
                    buf.append("upper(").append(valueTableAlias).append('.');
                    buf.append("string_value)");
                    // Each value is cast to String and upper-cased as is; no wildcards are added
                    // here.
                    value = StringUtils.upperCase((String) value);
                    key = QValue.getUniqueParam();
                    buf.append(" like :").append(key);
                    paramMap.put(key, value);
                }
                buf.append(')');
                return buf.toString();
            // Any other operator yields the empty condition "()".
            default:
                buf.append(')');
                return buf.toString();
            }

            // Only the first value is used, compared with number_value, e.g. GE renders
            // "(v.number_value>=:aK)"; an empty value list throws from get(0).
            key = QValue.getUniqueParam();
            buf.append(valueTableAlias).append('.');
            buf.append("number_value").append(opr).append(':').append(key);
            paramMap.put(key, values.getValue().get(0));
        }
        buf.append(')');
        return buf.toString();
    }
}
