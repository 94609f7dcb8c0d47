package com.ge.ams.me;

import com.ge.ams.domain.BaseDomainObject;

import java.util.List;

/**
 * Savable
 *
 * @param <T>
 */
public interface Savable<T extends BaseDomainObject> {

    /**
     * Saves a list of domain objects.
     *
     * @param aObjs domain objects to save.
     * @return List<T>
     * @throws AmsException if error occurs during save.
     */
	List<T> save(List<T> aObjs);
	
	/**
     * Saves an domain object.
     *
     * @param aObj domain object to save.
     * @return T
     * @throws AmsException if error occurs during save.
     */
    T save(T aObj);

}
