/*
 * Base for JPA repositories that store domain objects through one container-injected EntityManager
 * and read them back with JPQL built at runtime from the entity's simple class name. Writes go
 * through save or delete. save sends new objects to persist and existing ones to merge, and both
 * methods flush before returning. Reads filter by equality on each parameter-map key and can also
 * filter by a tag list. The list variants return every match, while the Range variants return one
 * page plus an unpaged total. Tenant scoping reads the request-context value under X-Tenant.
 */
package com.ge.ams.repository.sql;

import com.ge.ams.common.Checks;
import com.ge.ams.common.Message;
import com.ge.ams.common.context.RequestContext;
import com.ge.ams.common.service.Logger;
import com.ge.ams.common.service.LoggerFactory;
import com.ge.ams.common.util.Range;
import com.ge.ams.domain.BaseDomainObject;
import com.ge.ams.domain.query.LikeQParam;
import com.ge.ams.domain.query.QueryResult;
import com.google.common.collect.ImmutableMap;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.springframework.transaction.annotation.Transactional;

/**
 * Read-only transactions are the default for each method here; save and delete declare their own
 * writable transactions.
 */
@SuppressWarnings("Duplicates")
@Transactional(readOnly = true)
public abstract class JpaBasedRepository {

    /**
     * All queries and writes here and in subclasses go through this one persistence context.
     */
    @PersistenceContext
    protected EntityManager persister;
    /**
     * The logger is named after the concrete subclass, because getClass() is resolved at runtime.
     */
    protected Logger        logger = LoggerFactory.getLogger(getClass());

    /**
     * Subclasses call this to scope their own queries. It reads the same X-Tenant context value as
     * the private helper that findByUri uses.
     */
    @SuppressWarnings("unused")
    protected String currentTenantId() {
        return RequestContext.get("X-Tenant");
    }

// *** Standard 'CRUD' methods

    @Transactional
    @SuppressWarnings("unchecked")
    protected <T extends BaseDomainObject> T save(T domainObject) {
        // isNew picks the path. New objects are persisted in place and returned as they are.
        // Existing ones are merged and the managed copy is returned, so callers must keep using
        // the returned value rather than the argument.
        T result = domainObject.isNew() ? insert(domainObject) : update(domainObject);
        // Forces the SQL to run now, so constraint errors surface inside this call rather than at
        // commit. The insert path has already flushed, so this flush mostly matters for the merge
        // path.
        persister.flush();
        return result;
    }

    private <T extends BaseDomainObject> T insert(T subject) {
        persister.persist(subject);
        // Flushing right after persist makes generated values and constraint failures appear
        // before save returns.
        persister.flush();
        return subject;
    }

    @SuppressWarnings("unchecked")
    private <T extends BaseDomainObject> T update(T domainObject) {
        // preUpdate runs before merge, so any state it changes is copied into the managed instance
        // along with the rest.
        domainObject.preUpdate();
        return (T) persister.merge(domainObject);
    }

    @Transactional(readOnly = false)
    protected <T> void delete(T subject) {
        // The null check runs before any EntityManager call.
        Checks.checkForError(subject != null, Message.UNPROCESSABLE_ENTITY, "Invalid null subject");
        // JPA remove accepts only managed entities, so a detached subject is merged into the
        // context first and its managed copy is removed.
        persister.remove(persister.contains(subject) ? subject : persister.merge(subject));
        persister.flush();
    }

// *** Special query method

    protected <T> T findByUri(Class<T> clazz, String uri) {
        // The tenant comes from the request context, so an object with the same uri under another
        // tenant is not found.
        List<T> list = persister.createQuery(
            "select a from " + clazz.getSimpleName() + " a where a.uri = :uri and a.tenantId = :tenantId", clazz)
            .setParameter("uri", uri)
            .setParameter("tenantId", tenantId())
            .getResultList();

        // No rows gives null. If several rows share the uri within the tenant, the first row the
        // provider returns is used.
        return list.isEmpty() ? null : list.get(0);
    }

    protected <T> List<T> findBy(Class<T> clazz, Map<String, ?> parameters) {
        // An empty tag list makes the builder skip the tag join and the tag parameters.
        return findBy(clazz, parameters, Collections.emptyList());
    }

    protected <T> List<T> findAllOfByTenantId(Class<T> clazz, String tenantId, List<String> tags) {
        return findBy(clazz, ImmutableMap.of("tenantId", tenantId), tags);
    }

    protected <T> QueryResult<T> findAllOfByTenantId(Class<T> clazz, String tenantId, List<String> tags, Range range) {
        return findBy(clazz, ImmutableMap.of("tenantId", tenantId), tags, range);
    }

    protected <T> List<T> findBy(Class<T> clazz, Map<String, ?> parameters, List<String> tags) {
        // Each key other than name becomes a clause x.key = :key, so every key must be a mapped
        // field of the entity.
        final TypedQuery<T> query = persister.createQuery(getQueryString(clazz, parameters, tags, false), clazz);

        for (Map.Entry<String, ?> each : parameters.entrySet()) {
            // Every entry is bound under its own key, including name.
            query.setParameter(each.getKey(), each.getValue());
        }
        if (!tags.isEmpty()) {
            // numTags counts distinct tags, so [a, b, a] gives 2, which is the value the having
            // clause compares against.
            query.setParameter("tags", tags)
                    .setParameter("numTags", tags.stream().distinct().count());
        }
        return query.getResultList();
    }

    @SuppressWarnings("unchecked")
    protected <T> QueryResult<T> findBy(Class<T> clazz, Map<String, ?> parameters, List<String> tags, Range range) {
        QueryResult<T> queryResult = new QueryResult<>();

        // The page query and the count query share the same filters, so the total reflects every
        // match and not just the page.
        TypedQuery<T> query      = persister.createQuery(getQueryString(clazz, parameters, tags, false), clazz);
        Query         queryTotal = persister.createQuery(getQueryString(clazz, parameters, tags, true));

        for (Map.Entry<String, ?> each : parameters.entrySet()) {
            query.setParameter(each.getKey(), each.getValue());
            queryTotal.setParameter(each.getKey(), each.getValue());
        }
        if (!tags.isEmpty()) {
            long numTags = tags.stream().distinct().count();
            query.setParameter("tags", tags)
                    .setParameter("numTags", numTags);
            queryTotal.setParameter("tags", tags)
                    .setParameter("numTags", numTags);
        }
        // range must not be null. For example, offset 20 with size 10 yields rows 21 to 30 in id
        // order.
        queryResult.items = query
                .setFirstResult(range.getOffset())
                .setMaxResults(range.getSize())
                .getResultList();
        // A JPQL count returns a Long, which is unboxed here.
        queryResult.total = (long) queryTotal.getSingleResult();
        return queryResult;
    }

    @SuppressWarnings({"WeakerAccess", "unchecked"})
    protected <T> long countBy(Class<T> clazz, Map<String, ?> parameters, List<String> tags) {
        // This uses count(distinct ...) and no ordering, unlike the count form of getQueryString.
        final Query query = persister.createQuery(getCountQuery(clazz, parameters, tags));
        for (Map.Entry<String, ?> each : parameters.entrySet()) {
            query.setParameter(each.getKey(), each.getValue());
        }
        if (!tags.isEmpty()) {
            query.setParameter("tags", tags)
                    .setParameter("numTags", tags.stream().distinct().count());
        }
        return (long) query.getSingleResult();
    }


// *** Helpers

    private String tenantId() {
        //noinspection unchecked
        return RequestContext.get("X-Tenant");
    }

    // With tags, the outer query keeps only the ids whose tag matches equal the number of requested tags.
    @SuppressWarnings("unchecked")
    private <T> String getQueryString(Class<T> clazz, Map<String, ?> parameters, List<String> tags, boolean countOnly) {
        final StringBuilder queryString;

        // With tags, the filter runs in a subquery over ids, so the group-by stays inside it and
        // the outer select or count keeps its plain shape.
        if (!tags.isEmpty()) {
            if (countOnly) {
                queryString = new StringBuilder(String.format("select count(t1) from %s t1 where t1.id in (", clazz.getSimpleName()));
            } else {
                queryString = new StringBuilder(String.format("select t1 from %s t1 where t1.id in (", clazz.getSimpleName()));
            }
            queryString.append(String.format("select x from %s x ", clazz.getSimpleName()));
        } else {
            if (countOnly) {
                queryString = new StringBuilder(String.format("select count(x) from %s x ", clazz.getSimpleName()));
            } else {
                queryString = new StringBuilder(String.format("select x from %s x ", clazz.getSimpleName()));
            }
        }
        // first records whether the where keyword has been written yet, so each later clause uses
        // and.
        boolean first = true;
        if (!tags.isEmpty()) {
            // The tag join gives one row per entity-tag pair. The where and having below run
            // inside the subquery opened above.
            queryString.append("join x.tags tags ");
        }
        for (String each : parameters.keySet()) {
            if (first) {
                queryString.append(" where");
                first = false;
            } else {
                queryString.append(" and");
            }
            // The name key is rendered by LikeQParam instead of as an equality.
            if (each.equals("name")) {
                queryString.append(LikeQParam.toNameJPQL(parameters.get(each), "x"));
            } else {
                queryString.append(String.format(" x.%s = :%s ", each, each));
            }
        }
        if (!tags.isEmpty()) {
            // This closes the subquery opened by the select prefix. where is written here only
            // when the parameter map was empty.
            queryString.append(first ? "where " : "and ").append("tags.value in (:tags) group by x.id having count(x)=:numTags) ");
        }

        // Count queries get no ordering. List queries sort by id, so paging follows a fixed order.
        if (!tags.isEmpty() && !countOnly) {
            queryString.append(" order by t1.id");
        } else if (tags.isEmpty() && !countOnly) {
            queryString.append(" order by x.id");
        }

        return queryString.toString();
    }

    @SuppressWarnings("unchecked")
    private <T> String getCountQuery(Class<T> clazz, Map<String, ?> parameters, List<String> tags) {
        final StringBuilder queryString;
        if (!tags.isEmpty()) {
            queryString = new StringBuilder(String.format("select count(distinct t1) from %s t1 where t1.id in (", clazz.getSimpleName()));
            queryString.append(String.format("select x from %s x ", clazz.getSimpleName()));
        } else {
            queryString = new StringBuilder(String.format("select count(distinct x) from %s x ", clazz.getSimpleName()));
        }
        boolean first = true;
        if (!tags.isEmpty()) {
            queryString.append("join x.tags tags ");
        }
        for (String each : parameters.keySet()) {
            if (first) {
                queryString.append(" where");
                first = false;
            } else {
                queryString.append(" and");
            }
            if (each.equals("name")) {
                queryString.append(LikeQParam.toNameJPQL(parameters.get(each), "x"));
            } else {
                queryString.append(String.format(" x.%s = :%s ", each, each));
            }
        }
        if (!tags.isEmpty()) {
            queryString.append(first ? "where " : "and ").append("tags.value in (:tags) group by x.id having count(x)=:numTags) ");
        }
        return queryString.toString();
    }

}
