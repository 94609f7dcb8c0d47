/*
 * Queues AuditQueueRecord rows in storage. save persists a whole list in one transaction. get
 * reads the oldest records by ascending id, up to a count. delete removes the listed ids with one
 * bulk statement.
 */
package com.ge.ams.repository.sql;

import com.ge.ams.domain.audit.AuditQueueRecord;
import com.ge.ams.repository.AuditQueueRepository;

import java.util.Collections;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public class AuditQueueRepositoryImpl implements AuditQueueRepository {

	@PersistenceContext
	private EntityManager entityManager;

	@Override
	public void save(List<AuditQueueRecord> auditQueueRecords) {
		for (AuditQueueRecord auditQueueRecord : auditQueueRecords) {
			entityManager.persist(auditQueueRecord);
		}
	}

	@Override
	@Transactional(readOnly = true)
	public List<AuditQueueRecord> get(int topRecordCount) {
		// Non-positive counts skip the query; setMaxResults would reject a negative value.
		if (topRecordCount <= 0) {
			return Collections.emptyList();
		}
		updateClassLoader();
		return entityManager
				.createQuery("select c from AuditQueueRecord c order by c.id asc ", AuditQueueRecord.class)
				.setMaxResults(topRecordCount).getResultList();
	}

	@Override
	public void delete(List<Long> ids) {
		// The bulk delete runs in the database, so records already loaded into this persistence
		// context are left as they were.
		entityManager.createQuery("delete from AuditQueueRecord c where c.id in (:ids)").setParameter("ids", ids)
				.executeUpdate();
	}

	private void updateClassLoader() {
	    Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
	}
}
