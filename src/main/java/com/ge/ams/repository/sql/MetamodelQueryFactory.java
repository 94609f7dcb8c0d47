/*
 * Builds the JPQL that searches BaseType subclasses within the current tenant, optionally under
 * one parent uri and by attribute values. It returns either a page of entities or a total count.
 * toJPQL must run before setParameters, because the attribute-value clause puts values into
 * paramMap and setParameters then binds whatever is there. The outer select wraps an id subquery,
 * so joins and grouping don't duplicate rows in the list or the count.
 */
package com.ge.ams.repository.sql;

import com.ge.ams.common.context.RequestContext;
import com.ge.ams.common.util.Range;
import com.ge.ams.domain.QueryParameter;
import com.ge.ams.domain.metamodel.BaseType;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public class MetamodelQueryFactory {

    public <T extends BaseType> Query createValueQuery(EntityManager entityManager, Class<T> clazz, QueryParameter param, boolean countOnly) {

        Map<String, Object> paramMap = Maps.newHashMap();
        String              jpql     = toJPQL(clazz, param, paramMap, countOnly);
        Query               query    = entityManager.createQuery(jpql);

        setParameters(query, param, paramMap, countOnly);

        return query;
    }

    private void setParameters(Query query, QueryParameter param, Map<String, Object> paramMap, boolean countOnly) {
        // tenantId is always bound because appendCriteria always writes that clause.
        query.setParameter("tenantId", currentTenantId());

        for (Map.Entry<String, Object> ent : paramMap.entrySet()) {
            query.setParameter(ent.getKey(), ent.getValue());
        }

        // This condition must match the one in appendCriteria, since JPA fails when binding a
        // parameter the query does not contain.
        if (param.isByReference()) {
            query.setParameter("parentUri", param.getSpecification().getUri());
        }

        final Range range = param.getRange();
        // The count query ignores range, so it reports all matches.
        if (null != range && !countOnly) {
            query.setFirstResult(range.getOffset()).setMaxResults(range.getSize());
        }
    }

    private <T extends BaseType> String toJPQL(Class<T> clazz, QueryParameter param, Map<String, Object> paramMap, boolean countOnly) {
        StringBuilder buf = new StringBuilder();
        if (countOnly) {
            buf.append("select count(b) from ");
        } else {
            buf.append("select b from ");
        }
        buf.append(clazz.getSimpleName()).append(" b where b.id in (select base.id from ");

        buf.append(clazz.getSimpleName()).append(" base ");

        appendJoins(buf, param);
        appendCriteria(buf, param, paramMap);
        appendGroupBy(buf, param);
        buf.append(')');
        return buf.toString();
    }

    private void appendJoins(StringBuilder buf, QueryParameter param) {
        if (param.isByAttributeValue()) {
            buf.append(" join base.attributes a join a.attributeValues av ");
        }
    }

    private void appendCriteria(StringBuilder buf, QueryParameter param, Map<String, Object> paramMap) {
        buf.append(" where base.tenantId = :tenantId ");
        appendAttributeValues(buf, param, paramMap);
        if (param.isByReference()) {
            buf.append(" and base.parentUri=:parentUri ");
        }
    }

    private void appendAttributeValues(StringBuilder buf, QueryParameter param, Map<String, Object> paramMap) {
        if (!param.isByAttributeValue()) {
            return;
        }
        buf.append(" and ");
        buf.append(param.getAttributeValues().toJPQL("a", "name", "av", paramMap));
    }

    private void appendGroupBy(StringBuilder buf, QueryParameter param) {
        if (param.isByAttributeValue()) {
            // An entity must match every requested attribute name. With 2 attribute values the
            // having clause needs count 2, so an entity matching only one name gives count 1 and
            // is dropped. The size is appended as a literal, not as a parameter.
            buf.append(" group by base.id having count(distinct a.name)=").append(param.getAttributeValues().size());
        }
    }

    private String currentTenantId() {
        return RequestContext.get("X-Tenant");
    }

}
