/*
 * Stores, reads, deletes and fails queued async events through the repository, one at a time or as
 * lists. List forms call the single operations in list order, inside one transaction per call.
 */
package com.ge.ams.me.services;

import com.ge.ams.domain.async.AsyncEvent;
import com.ge.ams.me.AsyncEvents;
import com.ge.ams.repository.AsyncEventRepository;
import com.google.common.collect.Lists;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional(propagation = Propagation.REQUIRED)
public class AsyncEventService implements AsyncEvents {
	
	@Autowired
	private AsyncEventRepository asyncEventRepository;

	/**
	 * Read-only; returns at most topN events as the repository picks them.
	 */
	@Override
	@Transactional(readOnly = true)
	public List<AsyncEvent> query(int topN) {
		return asyncEventRepository.getEvents(topN);
	}

	@Override
	public void save(List<AsyncEvent> events) {
		for (AsyncEvent e : events) {
			asyncEventRepository.save(e);
		}
	}
	
	@Override
	public void save(AsyncEvent event) {
		asyncEventRepository.save(event);
	}

	@Override
	public void delete(Long id) {
		asyncEventRepository.delete(id);
	}

	@Override
	public void delete(List<Long> ids) {
		for (Long id : ids) {
			asyncEventRepository.delete(id);
		}
	}

	@Override
	public int fail(Long id) {
		return asyncEventRepository.fail(id);
	}

	@Override
	public List<Integer> fail(List<Long> ids) {
		// Returns one result of fail per id, in the same order as ids.
		List<Integer> updCnts = Lists.newArrayList();
		for (Long id : ids) {
			updCnts.add(fail(id));
		}
		return updCnts;
	}
	
}
