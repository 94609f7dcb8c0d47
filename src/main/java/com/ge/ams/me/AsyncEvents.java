package com.ge.ams.me;

import com.ge.ams.domain.async.AsyncEvent;

import java.util.List;

/**
 * Management for async events
 */
public interface AsyncEvents {

    /**
     * Queries all events from queue
     * @param limit  max count to retrieve
     * @return back end async event
     */
    public List<AsyncEvent> query(int limit);

    /**
     * Saves an async event to queue
     * @param aAsyncEvent back end async event
     */
    public void save(AsyncEvent aAsyncEvent);

    /**
     * Saves list of async event to queue
     * @param aAsyncEvents list of back end async event
     */
    public void save(List<AsyncEvent> aAsyncEvents);

    /**
     * Deletes an async event by ID from queue
     * @param id the message id
     */
    public void delete(Long id);

    /**
     * Deletes an async events by ID from queue
     * @param ids the list of message ids
     */
    public void delete(List<Long> ids);

    /**
     * Increment the failure count of an async event.
     * @param id  the async message id
     * @return  the failure count
     */
    public int fail(Long id);

    /**
     * Increment the failure counts of a list of async events.
     * @param ids  a list of async event ids
     * @return a list which has the same ordering of input arguments
     */
    public List<Integer> fail(List<Long> ids);

}
