/*
 * Lists distinct tag values for the tenant taken from the X-Tenant request context entry, sorted
 * by value. The values can be narrowed by a LIKE pattern and by whether the tag is attached to a
 * type or an asset. The JPQL text is built first and its parameters are bound afterwards. The same
 * null tests guard both steps, so each named parameter is bound exactly when its clause is
 * present.
 */
package com.ge.ams.repository.sql;

import com.ge.ams.common.context.RequestContext;
import com.ge.ams.common.service.Logger;
import com.ge.ams.common.service.LoggerFactory;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Extracts tags from the database.
 */
@Repository
public class TagRepository implements com.ge.ams.repository.TagRepository {

    @PersistenceContext
    protected EntityManager persister;

    protected Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    @Transactional(readOnly = true)
    public List<String> getAvailableTags(String matchingWith, String objectType) {

        StringBuilder query = new StringBuilder();
        query.append("select distinct(t.value) from Tag t where t.tenantId = :tenantId ");
        // This clause and the binding of matchingWith further down must stay under the same
        // condition. Otherwise the query has an unbound or an unknown parameter.
        if (matchingWith != null) {
            query.append("and t.value like :matchingWith ");
        }
        // The null test is required because a switch on a null String throws NullPointerException.
        // Values other than "type" and "asset" add no filter.
        if (objectType != null) {
            switch (objectType) {
            case "type":
                query.append("and t.type is not null ");
                break;
            case "asset":
                query.append("and t.asset is not null ");
                break;
            default:
                break;
            }
        }
        query.append("order by t.value");

        TypedQuery<String> typedQuery = persister.createQuery(query.toString(), String.class)
                .setParameter("tenantId", RequestContext.get("X-Tenant"));
        if (matchingWith != null) {
            // A '*' becomes the SQL wildcard '%', so "pump*" matches "pump1" and "pumps". Any '%'
            // or '_' the caller sends passes through unchanged as a LIKE wildcard.
            typedQuery.setParameter("matchingWith", matchingWith.replaceAll("\\*", "%"));
        }

        return typedQuery.getResultList();
    }

}
