/*
 * Turns a QueryParameter into JPQL over Group, once as a paged, ordered list query and once as a
 * count query. Both are built by the same string builder, so their filters match. Parameter values
 * are gathered into a map while the text is built and are bound afterwards in a single pass. A
 * tenant condition taken from the request context is always appended last.
 */
package com.ge.ams.repository.sql;

import com.ge.ams.common.context.RequestContext;
import com.ge.ams.common.util.Range;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.QueryParameter;
import com.ge.ams.domain.Value;
import com.ge.ams.domain.metamodel.Group;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class GroupQueryHelper {

    private QueryParameter queryParameter;
    private String ancestor;
    private String descendant;
    private Identifier rootOf;
    /**
     * Value fields tell an explicit null, which filters for a null column, apart from an absent
     * value, which adds no filter at all.
     */
    private Value<String> level;
    private String name;
    private Value<String> parent;

    public GroupQueryHelper(QueryParameter queryParameter) {
        this.queryParameter = queryParameter;
        ancestor = queryParameter.getAncestor();
        descendant = queryParameter.getDescendant();
        rootOf = queryParameter.getRootOf();
        level = queryParameter.getLevel();
        name = queryParameter.getName();
        parent = queryParameter.getParent();
	}

	public TypedQuery<Group> createTypedQuery(EntityManager persister) {
        Map<String, Object> paramMap = Maps.newHashMap();
        StringBuilder sb = createQueryString(false, paramMap);
        // Ordering by depth and then by name puts roots first. It is appended only to the list
        // query, never to the count query.
        sb.append("order by g.depth asc , g.name ");
        String queryString = sb.toString();
        TypedQuery<Group> query = persister.createQuery(queryString, Group.class);

        Range range = queryParameter.getRange();
        populateCriteria(query, paramMap);
        // Without a Range, every matching group is returned.
        if (range != null) {
            query.setFirstResult(range.getOffset()).setMaxResults(range.getSize());
        }
        return query;
        
	}

    public Query createCountQuery(EntityManager persister) {
        Map<String, Object> paramMap = Maps.newHashMap();
        StringBuilder sb = createQueryString(true, paramMap);
        Query query = persister.createQuery(sb.toString());
        populateCriteria(query, paramMap);
        return query;
    }

    private StringBuilder createQueryString(boolean countOnly, Map<String, Object> paramMap) {
        StringBuilder sb = new StringBuilder();
        
        if (countOnly){
        	sb.append("select count(g.id) from Group g ");
        }else if (rootOf != null) {
            // Only the rootOf list query selects distinct rows; its count query does not.
            sb.append("select distinct g from Group g ");
        } else {
            sb.append("select g from Group g ");
        }
        // condition changes from "where" to "and" once a clause has been written. This lets each
        // later filter join with the right keyword.
        String condition = "where ";
        // Only the first non-null of descendant, ancestor and rootOf is applied, and each binds
        // the same :uri name.
        if (descendant != null) {
            // Selects the proper ancestors of the given URI, that is, index rows with that URI as
            // descendant, with the self pair excluded.
            sb.append(", GroupIndex gi where gi.ancestorUri = g.uri and gi.descendantUri = :uri  and gi.ancestorUri <> gi.descendantUri ");
            paramMap.put("uri", descendant);
            condition = "and ";
        } else if (ancestor != null) {
            // Selects the proper descendants of the given URI.
            sb.append(", GroupIndex gi where gi.descendantUri = g.uri and gi.ancestorUri = :uri  and gi.ancestorUri <> gi.descendantUri ");
            paramMap.put("uri", ancestor);
            condition = "and ";
        } else if (rootOf != null) {
            // Finds the depth-0 ancestor of the given object. The self pair is not excluded here,
            // so passing a root returns that root itself.
            sb.append(", GroupIndex gi where gi.ancestorUri = g.uri and (gi.descendantUri = :uri) and g.depth = 0 ");
            paramMap.put("uri", rootOf.getUri());
            condition = "and ";
        }

        if (level.isNull()) {
            sb.append(condition).append("g.level is null ");
            condition = "and ";
        } else if (level.getValue() != null) {
            sb.append(condition).append("g.level = :level ");
            paramMap.put("level", level.getValue());
            condition = "and ";
        }

        if (name != null) {
            sb.append(condition).append("g.name = :name ");
            paramMap.put("name", name);
            condition = "and ";
        }

        if (parent.isNull()) {
            sb.append(condition).append("g.parentUri is null ");
            condition = "and ";
        } else if (parent.getValue() != null) {
            sb.append(condition).append("g.parentUri = :parentUri ");
            paramMap.put("parentUri", parent.getValue());
            condition = "and ";
        }

        // The tenant condition is appended unconditionally, so every built query has at least one
        // where condition.
        sb.append(condition).append("g.tenantId = :tenantId ");
        paramMap.put("tenantId", currentTenantId());
        return sb;
    }

    private void populateCriteria(Query query, Map<String, Object> paramMap) {
        for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
            query.setParameter(entry.getKey(), entry.getValue());
        }
    }

    private String currentTenantId() {
        return RequestContext.get("X-Tenant");
    }
}
