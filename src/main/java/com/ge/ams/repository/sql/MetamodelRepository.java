/*
 * Spring repository for metamodel types such as classifications, parts, templates, meters and
 * states, built on the JPA base class. Generic lookups use the base class's map-driven query
 * builder. Fixed lookups and existence counts use named queries referenced by name, and
 * attribute-value searches go through MetamodelQueryFactory. Most lookups bind the tenant read
 * from the request context. The has* methods answer whether other rows still point at a type by
 * comparing a count with zero.
 */
package com.ge.ams.repository.sql;

import com.ge.ams.common.Checks;
import com.ge.ams.common.Message;
import com.ge.ams.common.util.Range;
import com.ge.ams.domain.DomainObject;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.QueryParameter;
import com.ge.ams.domain.metamodel.Attribute;
import com.ge.ams.domain.metamodel.BaseType;
import com.ge.ams.domain.metamodel.Classification;
import com.ge.ams.domain.metamodel.Meter;
import com.ge.ams.domain.metamodel.Part;
import com.ge.ams.domain.metamodel.State;
import com.ge.ams.domain.metamodel.Template;
import com.ge.ams.domain.query.LikeQParam;
import com.ge.ams.domain.query.QueryResult;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.List;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class MetamodelRepository extends JpaBasedRepository implements com.ge.ams.repository.MetamodelRepository {

    /**
     * It holds no state, so one instance serves all calls.
     */
    MetamodelQueryFactory queryFactory = new MetamodelQueryFactory();

    @Transactional
    @Override
    public void delete(DomainObject subject) {
        // The base method rejects null and merges a detached subject before removing it.
        super.delete(subject);
    }

    @Transactional
    @Override
    public <T extends DomainObject> T save(T subject) {
        // The null check is needed here because the base save calls isNew on the subject.
        Checks.checkForError(subject != null, Message.UNPROCESSABLE_ENTITY, "Attempt to save a null.");
        return super.save(subject);
    }

    @Override
    public QueryResult<Classification> getAllRootClassifications(QueryParameter queryParameter) {
        QueryResult<Classification> queryResult = new QueryResult<>();
        // Both named queries take only the tenant, so the total counts every root regardless of
        // the requested range.
        TypedQuery<Classification>  query       = persister.createNamedQuery("Classification.findRoots", Classification.class).setParameter("tenantId", currentTenantId());
        Query                       queryTotal  = persister.createNamedQuery("Classification.countRoots").setParameter("tenantId", currentTenantId());

        // A null parameter or a null range returns all roots unpaged.
        if (queryParameter != null && queryParameter.getRange() != null) {
            query.setFirstResult(queryParameter.getRange().getOffset())
                    .setMaxResults(queryParameter.getRange().getSize());
        }

        queryResult.items = query.getResultList();
        queryResult.total = (long) queryTotal.getSingleResult();
        return queryResult;
    }

    @Override
    public QueryResult<Classification> getAllClassifications(QueryParameter queryParameter) {
        // queryParameter and its range must be non-null, because the paged base query uses the
        // range directly. An empty tag list gives a plain tenant query.
        return this.findAllOfByTenantId(Classification.class, currentTenantId(), queryParameter.getTags(), queryParameter.getRange());
    }

    @Override
    public QueryResult<Part> getAllParts(QueryParameter queryParameter) {
        return this.findAllOfByTenantId(Part.class, currentTenantId(), queryParameter.getTags(), queryParameter.getRange());
    }

    @Override
    public List<Attribute> findAttributesByUri(String typeUri, List<String> attrNames) {
        // The name list is bound as a single collection parameter.
        return persister.createNamedQuery("Attribute.findByTypeExternalId", Attribute.class)
                .setParameter("ownerUri", typeUri)
                .setParameter("attributeNames", attrNames)
                .getResultList();
    }

    @Override
    public boolean hasTemplates(BaseType type) {
        // Templates whose parent is this type
        long cnt = (long) persister.createNamedQuery("Template.countByParent")
                .setParameter("tenantId", currentTenantId())
                .setParameter("parentUri", type.getUri())
                .getSingleResult();
        // Returns early once a child template exists, skipping the structure query.
        if (cnt > 0) return true;

        // Structures that reference this type as their specification
        cnt = (long) persister.createNamedQuery("Structure.countBySpecification")
                .setParameter("specificationUri", type.getUri())
                .setParameter("specificationUriLike", "%" + type.getUri() + "%")
                .getSingleResult();
        // The second count binds the uri both exactly and wrapped in % wildcards, so a stored
        // value that contains the uri anywhere also counts.
        return cnt > 0;
    }

    @Override
    public boolean hasParts(BaseType type) {
        // The type's uri is bound under the parameter name parentId.
        long cnt = (long) persister.createNamedQuery("Part.countByLinkToParent")
                .setParameter("tenantId", currentTenantId())
                .setParameter("parentId", type.getUri())
                .getSingleResult();
        return cnt > 0;
    }

    @Override
    public boolean hasClassification(BaseType type) {
        final long cnt = (long) persister.createNamedQuery("Classification.countByLinkToParent")
                .setParameter("tenantId", currentTenantId())
                .setParameter("parentId", type.getUri())
                .getSingleResult();
        return cnt > 0;
    }

    @Override
    public boolean hasAlternates(Part part) {
        // Counts the parts in the tenant that name this part's uri as an alternate.
        long cnt = (long) persister.createNamedQuery("Part.countByAlternate")
                .setParameter("tenantId", currentTenantId())
                .setParameter("alternateUri", part.getUri())
                .getSingleResult();
        return cnt > 0;
    }

// *** finds

    @SuppressWarnings("unchecked")
    @Override
    public <T extends DomainObject> T findBy(Class<T> clazz, Identifier identifier) {
        // findByUri already filters by the same tenant key. The returned entity's tenant is
        // checked again, and a mismatch yields null, as does no match.
        String uri    = RepositoryHelper.validateUriIdentifier(identifier);
        T      result = findByUri(clazz, uri);
        if (result != null) {
            result = result.getTenantId().equals(currentTenantId()) ? result : null;
        }
        return result;
    }

    @Override
    public <T extends DomainObject> List<T> findByName(Class<T> clazz, String name) {
        // The base builder routes the name key to LikeQParam's JPQL. The value is normalised by
        // LikeQParam.getValue and upper-cased. ImmutableMap keeps insertion order, so the tenant
        // clause comes first.
        return findBy(clazz, ImmutableMap.of(
                "tenantId", currentTenantId(),
                "name", LikeQParam.getValue(name).toUpperCase()));
    }

    @Override
    public <T extends DomainObject> QueryResult<T> findByName(Class<T> clazz, String name, Range range) {
        // A fresh empty list means no tag join. The result carries a page and the unpaged total.
        return findBy(clazz, ImmutableMap.of(
                "tenantId", currentTenantId(),
                "name", LikeQParam.getValue(name).toUpperCase()),
                Lists.newArrayList(), range);
    }

    @Override
    public <T extends DomainObject> List<T> findByClassificationReference(Class<T> clazz, Identifier identifier, List<String> tags) {
        // Children match when their parentUri equals the identifier's uri, and tags can narrow the
        // result further.
        return findBy(clazz, ImmutableMap.of(
                "tenantId", currentTenantId(),
                "parentUri", identifier.getUri()),
                tags);
    }

    @Override
    public <T extends DomainObject> QueryResult<T> findByClassificationReference(Class<T> clazz, Identifier identifier, List<String> tags, Range range) {
        return findBy(clazz, ImmutableMap.of(
                "tenantId", currentTenantId(),
                "parentUri", identifier.getUri()),
                tags, range);
    }

    @Override
    public <T extends DomainObject> long countByClassificationReference(Class<T> clazz, Identifier identifier, List<String> tags) {
        // Counting uses count(distinct) in a query separate from the list queries.
        return countBy(clazz, ImmutableMap.of(
                "tenantId", currentTenantId(),
                "parentUri", identifier.getUri()),
               tags);
    }

    @Override
    public QueryResult<Template> getAllTemplates(QueryParameter queryPamater) {
        return this.findAllOfByTenantId(Template.class, currentTenantId(), queryPamater.getTags(), queryPamater.getRange());
    }

    @Override
    public <T extends DomainObject> void validateIfUriExistsInAnotherTenant(Class<T> clazz, Identifier identifier) {
        // A null identifier is a no-op.
        if (identifier == null) {
            return;
        }

        // Counts rows of the same entity type that have this uri under any tenant other than the
        // current one.
        final boolean isFromAnotherTenant = (long) persister.createQuery("select count(a.id) from " + clazz.getSimpleName()
                        + " a where a.uri = :uri and a.tenantId <> :tenantId")
                .setParameter("uri", identifier.getUri())
                .setParameter("tenantId", currentTenantId())
                .getSingleResult() > 0;

        if (isFromAnotherTenant) {
            // Checks.check receives a false condition, so it reports UNPROCESSABLE_ENTITY with the
            // uri.
            Checks.check(false, Message.UNPROCESSABLE_ENTITY, identifier.getUri(), "Uri is already in use by another tenant.");
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends BaseType> QueryResult<T> findByAttributeValues(Class<T> clazz, QueryParameter queryParam) {
        QueryResult<T> queryResult = new QueryResult<>();
        // Two queries come from the same parameters: the list query applies the range and the
        // count query does not.
        queryResult.items = queryFactory.createValueQuery(persister, clazz, queryParam, false).getResultList();
        queryResult.total = (long) queryFactory.createValueQuery(persister, clazz, queryParam, true).getSingleResult();
        return queryResult;
    }

    @Override
    public boolean checkExistence(List<String> uriIds) {
        long cnt = (long) persister.createNamedQuery("Part.existByUri").setParameter("tenantId", currentTenantId()).setParameter("uri", uriIds)
                .getSingleResult();
        // The result is true only when the count equals the number of uris supplied. For example,
        // 3 uris with 3 matching parts gives true, and 3 uris with 2 matches gives false.
        return cnt == uriIds.size();
    }

    @Override
    public QueryResult<Meter> getAllMeters(QueryParameter queryParameter) {
        return this.findAllOfByTenantId(Meter.class, currentTenantId(), queryParameter.getTags(), queryParameter.getRange());
    }

    @Override
    public List<State> getAllStates() {
        return persister.createNamedQuery("State.getAllStates", State.class)
                .setParameter("tenantId", currentTenantId())
                .getResultList();
    }

    @Override
    public List<State> getAllStatesByObsolete(String obsolete) {
        return persister.createNamedQuery("State.getAllByObsolete", State.class)
                .setParameter("tenantId", currentTenantId())
                .setParameter("obsolete", Boolean.parseBoolean(obsolete))
                .getResultList();
    }

    @Override
    public <T extends DomainObject> List<T> getDefaultState(Class<T> clazz, boolean isDefaultState) {
        // The base builder turns isDefaultState into x.isDefaultState = :isDefaultState, so the
        // entity must map a field of that name.
        return findBy(clazz, ImmutableMap.of(
                "tenantId", currentTenantId(),
                "isDefaultState", isDefaultState));
    }

}
