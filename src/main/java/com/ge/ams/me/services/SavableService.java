/*
 * Holds the shared save logic: a save goes to update when the object is initialized and can still
 * be found with get, and goes to create otherwise. A list is saved one item at a time within the
 * surrounding transaction. Subclasses supply get, update and create.
 */
package com.ge.ams.me.services;

import com.ge.ams.domain.BaseDomainObject;
import com.ge.ams.me.Savable;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;

@Transactional(propagation = Propagation.REQUIRED)
public abstract class SavableService<T extends BaseDomainObject> extends ServiceBase implements Savable<T> {

	@Autowired
	private PlatformTransactionManager transactionManager;

	abstract T get(T domainObject);

	abstract T update(T domainObject);

	abstract T create(T domainObject);

	@Override
	@Transactional(readOnly = false)
	public List<T> save(List<T> domainObjects) {

		List<T> list = new ArrayList<>();
		// Input order is kept. Each entry is whatever update or create returned for that item.
		for (T domainObject : domainObjects) {
			list.add(save(domainObject));
		}

		return list;
	}

	@Override
	@Transactional(readOnly = false)
	public T save(T domainObject) {
		return exists(domainObject) ? update(domainObject) : create(domainObject);
	}

	/** Runs the work in a transaction of its own, committed when it returns, so before a caller's lock is released. */
	void inNewTransaction(Runnable work) {
		new TransactionTemplate(transactionManager, new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW))
				.executeWithoutResult(status -> work.run());
	}

	private boolean exists(T domainObject) {
		// The check short-circuits, so an uninitialized object is created without a lookup. An
		// initialized object that is no longer stored is also created.
		return domainObject.isInitialized() && get(domainObject) != null;
	}

}
