package com.ge.ams.repository;

import com.ge.ams.domain.async.AsyncEvent;

import java.util.List;

public interface AsyncEventRepository {

	/**
	 * get up to topN events which status is READY, order by id asc
	 */
	List<AsyncEvent> getEvents(int topN);

	void save(AsyncEvent asyncEvent);

	void delete(Long id);

	/**
	 * Returns the number of rows changed, which is 0 when no event has that id.
	 */
	int fail(Long id);

}
