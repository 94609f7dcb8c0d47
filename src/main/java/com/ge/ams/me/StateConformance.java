package com.ge.ams.me;

import com.ge.ams.domain.metamodel.State;

import java.util.Map;

/**
 * StateConformance
 *
 */
public interface StateConformance {

	/**
     * Validates a class state.
     *
     * @param aState The class state object to validate.
     * @return a map containing the errors found if any.
     */
	public Map<String, Object> validate(final State aState);
	
}
