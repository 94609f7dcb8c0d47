package com.ge.ams.me;

import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.metamodel.State;

import java.util.List;

/**
 * Interface for Class state management service.
 */
public interface States extends Savable<State> {
	
	/**
     * Gets an class State for updating.
     *
     * @param aIden to get.
     * @return State requested.
     * @throws AmsException if state does not exist.
     */
	public State get(Identifier aIden);
	
	/**
     * Performs a soft delete on a single class State.
     *
     * @param aState state to delete.
     */
	public void delete(final State aState);

	/**
	 * Delete the state objects in a specified list
	 * @param states The list of state objects to be deleted
	 */
	public void delete(List<State> states);
	
	/**
     * Gets a list of all states.
     *
     * @return list of states.
     */
	public List<State> getStates();
	
	/**
     * Get default state.
     * 
     * @return State
     */
	public State getDefaultState();
	
	/**
     * Gets a list of states that has a classification identifier.
     *
     * @param classCode class identifier classification's URI.
     * @return a list of states.
     */
	public List<State> getStates(final String classCode);
	 
}
