/*
 * Stores and drains a queue of AsyncEvent rows through JPA inside Spring transactions. getEvents
 * reads up to topN READY events, oldest id first. delete and fail act on one id through bulk JPQL
 * statements, which run in the database without updating entities already loaded.
 */
package com.ge.ams.repository.sql;

import com.ge.ams.domain.async.AsyncEvent;
import com.ge.ams.repository.AsyncEventRepository;

import java.util.Collections;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository("asyncEventRepository")
@Transactional(propagation = Propagation.REQUIRED)
public class AsyncEventRepositoryImpl implements AsyncEventRepository {

	@PersistenceContext
	private EntityManager entityManager;

	@Override
	@Transactional(readOnly = true)
	public List<AsyncEvent> getEvents(int topN) {
		// Non-positive counts skip the query; setMaxResults would reject a negative value.
		if (topN <= 0) {
			return Collections.emptyList();
		}
		// Switches the current thread's context class loader to this class's loader before the
		// query runs.
		updateClassLoader();
		return entityManager.createQuery("select e from AsyncEvent e where e.status=:evenStatus order by e.id asc ", AsyncEvent.class)
				.setParameter("evenStatus", "READY").setMaxResults(topN).getResultList();
	}

	@Override
	public void save(AsyncEvent asyncEvent) {
		entityManager.persist(asyncEvent);
	}

	@Override
	public void delete(Long id) {
		entityManager.createQuery("delete from AsyncEvent e where e.id=:id").setParameter("id", id).executeUpdate();
	}

	private void updateClassLoader() {
	    Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
	}

	@Override
	public int fail(Long id) {
		// Returns the number of rows changed, which is zero when no event has this id.
		return entityManager.createQuery("update AsyncEvent ase set ase.status=:fail where ase.id=:id")
		    .setParameter("fail", "FAIL")
		    .setParameter("id", id)
		    .executeUpdate();
	}
}
