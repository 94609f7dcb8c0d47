/*
 * Base for value conditions rendered as JPQL, with a helper for collision-free parameter names.
 */
package com.ge.ams.domain.query;

import java.util.Map;
import java.util.UUID;

public abstract class QValue {

    public abstract String toJPQL(String valueTableAlias, Map<String, Object> paramMap);
    
    /**
     * The leading letter keeps the name valid when the UUID starts with a digit.
     */
    public static String getUniqueParam() {
        return "a" + UUID.randomUUID().toString().replaceAll("\\-", "");
    }

}
