/*
 * Matches an attribute by name, ignoring case, and optionally also by a value condition, rendered
 * together as one parenthesized JPQL fragment.
 */
package com.ge.ams.domain.query;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class AttributeValueQParam extends QParam {

    private String attributeName;
    private QValue value;
    
    public AttributeValueQParam(String name, QValue value) {
        attributeName = name;
        this.value = value;
    }

    public QValue getValue() {
        return value;
    }

    @Override
    public void add(QParam param) {
        // Merging another attribute parameter replaces both name and value with its own, so the
        // last one added wins.
        if (param instanceof AttributeValueQParam) {
            AttributeValueQParam qp = (AttributeValueQParam) param;
            this.attributeName = qp.attributeName;
            this.value = qp.value;
        }
        // Ignore otherwise.
    }

    @Override
    public String toJPQL(String attributeTableAlias, String attributeField, String valueTableAlias, Map<String, Object> params) {
        StringBuilder buf = new StringBuilder();
        String nameKey = QValue.getUniqueParam();
        // The name comparison upper-cases both sides; for name "temp", alias a and field name this
        // yields " (upper(a.name)=:aK" with TEMP bound to aK.
        buf.append(" (upper(").append(attributeTableAlias).append(".").append(attributeField).append(")=:").append(nameKey);
        params.put(nameKey, StringUtils.upperCase(attributeName));
        if (value != null) {
            buf.append(" and ").append(value.toJPQL(valueTableAlias, params));
        }
        buf.append(") ");
        return buf.toString();
    }

}
