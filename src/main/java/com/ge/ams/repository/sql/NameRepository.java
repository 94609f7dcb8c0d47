/*
 * Serves type-ahead name suggestions, capped at 20 rows per query. queryNamesStartWith matches a
 * case-insensitive name prefix on any entity class. It adds fixed equality filters registered per
 * class in queryParameters and, for Event, leaves out internal events. queryGroupNames finds
 * groups by name prefix and loads those groups' path nodes in a second query. It then merges the
 * two row lists into slash-separated paths that end in each group's own name.
 */
package com.ge.ams.repository.sql;

import com.ge.ams.domain.TypeAheadName;
import com.ge.ams.domain.asset.Asset;
import com.ge.ams.domain.event.Event;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;
import javax.persistence.TypedQuery;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.stereotype.Repository;

@Repository
public class NameRepository extends JpaBasedRepository implements com.ge.ams.repository.NameRepository {

    private static int MAX_RECORD = 20;
    private static char SEPARATOR = '/';

    /**
     * Keyed by entity simple name. init fills it once after construction, only for Asset, whose
     * suggestions require isEmpty to be false.
     */
    Map<String, Map<String, Object>> queryParameters = new ConcurrentHashMap<>();

    @PostConstruct
    private void init() {
        queryParameters.put(Asset.class.getSimpleName(), ImmutableMap.of("isEmpty", false));
    }

    private Map<String, Object> getQueryMap(String className) {
        // Classes without an entry get an empty map, so no extra clauses or bindings are added.
        return queryParameters.get(className) == null ? new HashMap<>() : queryParameters.get(className);
    }

    @Override
    public <T> List<TypeAheadName> queryNamesStartWith(Class<T> clazz, String startWith) {

        final Map<String, Object> queryMap = getQueryMap(clazz.getSimpleName());
        final StringBuilder queryString = new StringBuilder();

        // Upper-casing both sides makes the prefix match case-insensitive: the input pu becomes
        // the pattern PU%.
        queryString.append("select t1.name, t1.uri from ").append(clazz.getSimpleName())
                .append(" t1 where upper(t1.name) like :startWith and t1.tenantId=:tenantId");

        for (Iterator<Map.Entry<String, Object>> iterator = queryMap.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, Object> entry = iterator.next();
            // Each key becomes an equality clause with a parameter of the same name, which the
            // loop below binds.
            queryString.append(" and t1.").append(entry.getKey()).append("=:").append(entry.getKey());
        }

        if (clazz.equals(Event.class)) {
            queryString.append(" and t1.internal=false");
        }

        queryString.append(" order by t1.name");

        TypedQuery<Object[]> query = persister.createQuery(queryString.toString(), Object[].class)
            .setParameter("startWith", startWith.toUpperCase() + "%").setParameter("tenantId", currentTenantId());
        for (Iterator<Map.Entry<String, Object>> iterator = queryMap.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, Object> entry = iterator.next();
            query.setParameter(entry.getKey(), entry.getValue());
        }

        // Ordering by name before the limit returns the first 20 names alphabetically. Columns
        // come back as name, then uri.
        List<Object[]> resultList = query.setMaxResults(MAX_RECORD).getResultList();

        List<TypeAheadName> resultListTypeAhead = new ArrayList<>();
        for (Object[] result : resultList) {
            resultListTypeAhead.add(new TypeAheadName((String) result[0], (String) result[1]));
        }
        return resultListTypeAhead;
    }

    @Override
    public List<TypeAheadName> queryGroupNames(String startWith) {

        // Rows come back as uri, then name. The prefix is not upper-cased here.
        List<Object[]> uriNameList = persister.createNamedQuery("Group.nameLike", Object[].class)
            .setParameter("tenantId", currentTenantId())
            .setParameter("groupName", startWith + '%')
            .setMaxResults(MAX_RECORD)
            .getResultList();

        if (CollectionUtils.isEmpty(uriNameList)) {
            // An empty match returns early, which skips the path query.
            return new LinkedList<>();
        }

        List<String> uris = extractUris(uriNameList);
        List<Object[]> nodes = persister.createNamedQuery("Group.namePaths", Object[].class)
            .setParameter("tenantId", currentTenantId())
            .setParameter("groupUris", uris).getResultList();

        StringBuilder path = new StringBuilder();
        final List<TypeAheadName> result = new ArrayList<>();

        // i is the row position in the node list, j the row position in the matched group list
        for (int i = 0, j = 0; j < uriNameList.size(); ) {

            // Past the last node the uri is null and never equals a group uri, so each remaining
            // group is emitted with just its own name appended.
            final String uri = i < nodes.size() ? (String) nodes.get(i)[0] : null;

            // Node rows for the current group are appended in order. When the next node belongs to
            // another group, or none remain, the group's own name closes the path. For example,
            // groups (g1, Pumps) and (g2, Valves) with nodes (g1, Plant), (g1, Area), (g2, Plant)
            // give Plant/Area/Pumps and Plant/Valves.
            if (!uriNameList.get(j)[0].equals(uri)) {
                append(path, (String) uriNameList.get(j)[1]);
                result.add(new TypeAheadName(path.toString(), (String) uriNameList.get(j)[0]));
                path = new StringBuilder();
                j++;
            } else {
                if (i < nodes.size()) {
                    append(path, (String) nodes.get(i)[1]);
                    i++;
                }
            }
        }

        return result;
    }

    private void append(StringBuilder path, String name) {
        // A separator goes only between segments, so paths never start with a slash.
        if (path.length() > 0) {
            path.append(SEPARATOR);
        }
        path.append(name);
    }

    private List<String> extractUris(List<Object[]> tuples) {
        List<String> uris = new ArrayList<>();
        for (Object[] un : tuples) {
            uris.add((String) un[0]);
        }
        return uris;
    }

}
