/*
 * Checks a State against the rules for saving it and returns any broken rule as a message under
 * the key "error"; an empty map means the state passes. Unless noValidationRequired() says to
 * skip, the repository first checks the state's identifier against other tenants. Then come the
 * name-clash check and the single-default check.
 */
package com.ge.ams.me.services;

import com.ge.ams.domain.metamodel.State;
import com.ge.ams.me.StateConformance;
import com.ge.ams.me.States;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional(propagation = Propagation.REQUIRED, readOnly = true)
public class StateConformanceService extends ServiceBase implements StateConformance {

	@Autowired
	private States stateService;

	@Override
	public Map<String, Object> validate(State state) {

		Map<String, Object> errors = new HashMap<String, Object>();

		if (noValidationRequired()) {
			return errors;
		}

		metamodelRepository.validateIfUriExistsInAnotherTenant(State.class, state.getIdentifier());
		validateUniqueName(state, errors);
		// Both checks write to the same "error" key, so when both fail the default-state message
		// replaces the name message.
		validateOneDefaultState(state, errors);
		
		return errors;
	}

	/**
	 * Only a same-named state with a different URI counts as a clash, so updating a state under
	 * its own name does not report itself.
	 */
	private void validateUniqueName(State currentState, Map<String, Object> errors) {
		List<State> states = metamodelRepository.findByName(State.class, currentState.getName());
		for (State state : states) {
			if (!state.getUri().equals(currentState.getUri())) {
				errors.put("error", String.format("The state %s already exists in the system.", currentState.getName()));
			}
		}
	}

	private void validateOneDefaultState(State inState, Map<String, Object> errors) {
		// The scan over all states runs only when the incoming state claims to be the default; a
		// non-default state never fails this rule.
		if (inState.isDefaultState()) {
			List<State> states = metamodelRepository.getAllStates();
			for (State state : states) {
				if (state != null && state.isDefaultState() && !inState.getUri().equals(state.getUri())) {
					errors.put("error", "There can only be one default state in the system.");
				}
			}
		}
	}

}
