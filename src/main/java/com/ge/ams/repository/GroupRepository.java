/*
 * Declares indexing, querying and deleting groups, and checking group URIs.
 */
package com.ge.ams.repository;

import com.ge.ams.domain.QueryParameter;
import com.ge.ams.domain.metamodel.Group;
import com.ge.ams.domain.query.QueryResult;

import java.util.List;

public interface GroupRepository {

    void indexGroup(Group group);

    QueryResult<Group> query(QueryParameter parameter);

    /**
     * Takes a list of group URIs and returns a list of strings.
     */
    List<String> findGroupsNotExist(List<String> uris);

    void delete(Group group);

}
