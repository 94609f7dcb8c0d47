/*
 * Exposes group storage. Indexing is delegated to the injected GroupIndexingService, queries are
 * built by GroupQueryHelper, and deletion uses the inherited repository delete. Only delete
 * carries its own transaction annotation.
 */
package com.ge.ams.repository.sql;

import com.ge.ams.common.service.Logger;
import com.ge.ams.common.service.LoggerFactory;
import com.ge.ams.domain.QueryParameter;
import com.ge.ams.domain.metamodel.Group;
import com.ge.ams.domain.query.QueryResult;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class GroupRepository extends JpaBasedRepository implements com.ge.ams.repository.GroupRepository {

	protected Logger logger = LoggerFactory.getLogger(getClass());
	@Autowired
	private GroupIndexingService indexingService;

	@Override
	public void indexGroup(Group group) {
		indexingService.indexGroup(group);
	}
	
	@Override
	public QueryResult<Group> query(QueryParameter queryParameter) {
		GroupQueryHelper queryHelper = new GroupQueryHelper(queryParameter);
		QueryResult<Group> queryResult = new QueryResult<>();
		// The count runs over the same filters as the page query, so total holds every match while
		// items holds only the requested page.
		queryResult.total = (Long) queryHelper.createCountQuery(persister).getSingleResult();
		queryResult.items = queryHelper.createTypedQuery(persister).getResultList();
		return queryResult;
	}
	
	@Override
	public List<String> findGroupsNotExist(List<String> groupUris) {
		// The list is copied so that removeAll leaves the caller's list unchanged. The result
		// keeps input order, and a missing URI listed twice is returned twice.
		groupUris = new ArrayList<String>(groupUris);
		List<String> exists = persister.createQuery("select g.uri from Group g where g.uri in (:groupUris)", String.class).setParameter("groupUris", groupUris).getResultList();
		groupUris.removeAll(exists);
		return groupUris;
	}

	@Override
	@Transactional
	public void delete(Group group) {
		// Runs the inherited delete inside a transaction, joining one that is already open.
		super.delete(group);
	}
}
