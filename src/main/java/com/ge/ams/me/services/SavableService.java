package com.ge.ams.me.services;

import com.ge.ams.domain.BaseDomainObject;
import com.ge.ams.me.Savable;

import java.util.ArrayList;
import java.util.List;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Transactional(propagation = Propagation.REQUIRED)
public abstract class SavableService<T extends BaseDomainObject> extends ServiceBase implements Savable<T> {

	abstract T get(T domainObject);

	abstract T update(T domainObject);

	abstract T create(T domainObject);

	@Override
	@Transactional(readOnly = false)
	public List<T> save(List<T> domainObjects) {

		List<T> list = new ArrayList<>();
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

	private boolean exists(T domainObject) {
		return domainObject.isInitialized() && get(domainObject) != null;
	}

}
