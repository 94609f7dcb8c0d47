/*
 * Base for query conditions that render JPQL and can absorb further parameters; a plain condition
 * counts as size 1.
 */
package com.ge.ams.domain.query;

import java.util.Map;

public abstract class QParam {
    
    public int size() {
        return 1;
    }
    
    public abstract String toJPQL(String attributeTableAlias, String attributeField, String valueTableAlias, Map<String,Object> params);
    
    public abstract void add(QParam param);

}
