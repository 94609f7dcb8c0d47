/*
 * Manages lifecycle states stored in the metamodel repository. create and update first run
 * StateConformance validation, then save and audit the old and new JSON; both delete overloads
 * always throw INVALID_OPERATION. Reading all states, or the non-obsolete ones, seeds four default
 * states when the store is empty. update copies the editable fields onto the stored record rather
 * than saving the incoming object, and it refuses to mark a state obsolete while assets still use
 * it.
 */
package com.ge.ams.me.services;

import com.ge.ams.common.Checks;
import com.ge.ams.common.InternationalizedException;
import com.ge.ams.common.JsonMapper;
import com.ge.ams.common.Message;
import com.ge.ams.domain.AssetQueryParameters;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.metamodel.State;
import com.ge.ams.me.Auditing;
import com.ge.ams.me.StateConformance;
import com.ge.ams.me.States;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional(propagation = Propagation.REQUIRED)
public class StateService extends SavableService<State> implements States {

	@Autowired
	private StateConformance stateConformanceService;

	/**
	 * Pending (order 0, the only default, deletable, no event required), Operating (1),
	 * Non-operating (2) and Retired (3, neither deletable nor editable); the order values give
	 * their sequence.
	 */
	private List<State> getDefaultStates() {
		State pendingState = new State();
		pendingState.setName("Pending");
		pendingState.setRequireEvent(false).setDeleteAsset(true).setEditAsset(true).setDefaultState(true);
		pendingState.setOrder(0.0);

		State operatingState = new State();
		operatingState.setName("Operating");
		operatingState.setRequireEvent(true).setDeleteAsset(false).setEditAsset(true).setDefaultState(false);
		operatingState.setOrder(1.0);

		State notOperatingState = new State();
		notOperatingState.setName("Non-operating");
		notOperatingState.setRequireEvent(true).setDeleteAsset(false).setEditAsset(true).setDefaultState(false);
		notOperatingState.setOrder(2.0);

		State retiredState = new State();
		retiredState.setName("Retired");
		retiredState.setRequireEvent(true).setDeleteAsset(false).setEditAsset(false).setDefaultState(false);
		retiredState.setOrder(3.0);

		return Arrays.asList(pendingState, operatingState, notOperatingState, retiredState);
	}

	@Override
	public State get(State s) {
		return get(s.getIdentifier());
	}

	@Override
	public State get(Identifier identifier) {
		return metamodelRepository.findBy(State.class, identifier);
	}

	@Override
	protected State update(State currentState) {
		validate(currentState);

		Identifier identifier = currentState.getIdentifier();
		State originalState = (State) metamodelRepository.findBy(currentState.getClass(), identifier);

		// Only the change from not obsolete to obsolete is counted. For example, with 3 assets in
		// this state, total is 3 and the check fails with UNPROCESSABLE_ENTITY; un-obsoleting
		// skips the count.
		if (currentState.isObsolete() && !originalState.isObsolete()) {
			long total = assetRepository.countBy(new AssetQueryParameters().setState(originalState.getUri()));
			Checks.check(total==0, Message.UNPROCESSABLE_ENTITY, currentState.getName(),   "You can't obsolete a State when it is associated with one or more assets.");
		}

		// The old JSON must be taken before copy mutates originalState, or the audit would log the
		// new values as the old ones.
		String oldValue = JsonMapper.toJson(originalState);
		// Only the fields in copy change, so the stored record keeps its identity fields.
		copy(currentState, originalState);

		metamodelRepository.save(originalState);

		audit("UPDATE", originalState.getUri(), "NA", JsonMapper.toJson(originalState), oldValue);
		return originalState;
	}

	@Override
	public State create(State state) {
		validate(state);
		State save = metamodelRepository.save(state);
		audit("CREATE", save.getUri(), "NA", JsonMapper.toJson(save), Auditing.BLANK_JSON);
		return save;
	}
	
	private void validate(State state){
		Map<String, Object> errors = stateConformanceService.validate(state);
		// Any non-empty error map is thrown as a single UNPROCESSABLE_ENTITY exception that
		// carries the whole map.
		if (MapUtils.isNotEmpty(errors)) {
			throw new InternationalizedException(Message.UNPROCESSABLE_ENTITY, errors);
		}

	}
	@Override
	public void delete(State state) {
		throw new InternationalizedException(Message.INVALID_OPERATION, "state", "You can't delete a state");

	}

	@Override
	public void delete(List<State> states) {
		throw new InternationalizedException(Message.INVALID_OPERATION, "state", "You can't delete states");
	}

	@Override
	public List<State> getStates() {
		List<State> states = metamodelRepository.getAllStates();
		// An empty store is seeded, then read again, so the caller gets the persisted records
		// rather than the in-memory defaults.
		if (states.isEmpty()) {
			createDefaultStates();
			states = metamodelRepository.getAllStates();
		}
		return states;
	}


    @Override
    public List<State> getStates(String obsolete) {
        List<State> states = metamodelRepository.getAllStatesByObsolete(obsolete);
        // Only a request for non-obsolete states ("false", in any case) seeds an empty store; an
        // empty result for "true" is returned as is.
        if (states.isEmpty() && "false".equalsIgnoreCase(obsolete)) {
            createDefaultStates();
            states = metamodelRepository.getAllStatesByObsolete(obsolete);
        }
        return states;
    }

	/**
	 * synchronized, together with the emptiness re-check inside inNewTransaction, means callers on
	 * this instance that both saw an empty store seed the defaults once.
	 */
	private synchronized void createDefaultStates() {
		inNewTransaction(() -> {
		if (metamodelRepository.getAllStates().isEmpty()) {
			save(getDefaultStates());
		}
		});
	}

	private void copy(State from, State to) {

		to.setName(from.getName());
		to.setOrder(from.getOrder());
		to.setObsolete(from.isObsolete());
		to.setDescription(from.getDescription());
		to.setDefaultState(from.isDefaultState());
		to.setDeleteAsset(from.isDeleteAsset());
		to.setEditAsset(from.isEditAsset());
		to.setRequireEvent(from.isRequireEvent());
	}

	@Override
	public State getDefaultState() {
		// Returns the first state flagged as default, or null when none is flagged.
		List<State> states = metamodelRepository.getDefaultState(State.class, true);
		return states.isEmpty() ? null : states.get(0);
	}

}
