/*
 * Forwards state lookup, creation, update and deletion to StateResource and is published under the
 * "state" address.
 */
package com.ge.ams.rest.impl;

import com.ge.ams.domain.metamodel.State;
import com.ge.ams.rest.StateRestService;
import com.ge.ams.rest.resources.StateResource;
import com.ge.dsp.core.spi.annotation.RestfulServiceAddress;

import java.util.List;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@RestfulServiceAddress("state")
@Component
public class StateRestServiceImpl implements StateRestService {

	@Autowired private StateResource stateResource;

	@Override
	public Response stateGetById(String id, UriInfo uriInfo) {
		return stateResource.getById(id, uriInfo);
	}

	@Override
	public Response stateGetBy(UriInfo uriInfo) {
		// Query lookup maps to getAllStates rather than a getBy method, with uriInfo passed along.
		return stateResource.getAllStates(uriInfo);
	}

	@Override
	public Response statePost(List<State> states) {
		return stateResource.create(states);
	}

	@Override
	public Response statePut(String id, List<State> states) {
		return stateResource.update(id, states);
	}

	@Override
	public void stateDelete(String id) {
		// Deletes by id only; the void return gives 204 No Content on success.
		stateResource.delete(id);
	}
}
