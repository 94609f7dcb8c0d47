/*
 * Combines child value conditions with AND, wrapping them in parentheses and sharing one parameter
 * map, e.g. children A and B give "(A and B)", while an empty list gives "()".
 */
package com.ge.ams.domain.query;

import java.util.List;
import java.util.Map;

public class AndQValue extends QValue {

    private List<QValue> values;
    
    public AndQValue(List<QValue> values) {
        this.values = values;
    }
    
    @Override
    public String toJPQL(String valueTableAlias, Map<String, Object> paramMap) {
        StringBuilder buf = new StringBuilder();
        buf.append('(');
        int i=0;
        for(QValue qv : values) {
            if (i++ > 0) {
                buf.append(" and ");
            }
            buf.append(qv.toJPQL(valueTableAlias, paramMap));
        }
        buf.append(')');
        return buf.toString();
    }

}
