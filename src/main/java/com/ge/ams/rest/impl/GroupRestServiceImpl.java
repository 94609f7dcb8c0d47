/*
 * Forwards group lookup, creation, update and deletion to GroupResource unchanged. As the
 * GroupRestService component, it is the bean RestWebServiceCreator publishes under the "group"
 * address.
 */
package com.ge.ams.rest.impl;

import com.ge.ams.domain.metamodel.Group;
import com.ge.ams.rest.GroupRestService;
import com.ge.ams.rest.resources.GroupResource;
import com.ge.dsp.core.spi.annotation.RestfulServiceAddress;

import java.util.List;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@RestfulServiceAddress("group")
@Component
public class GroupRestServiceImpl implements GroupRestService {

	@Autowired private GroupResource groupResource;

	@Override
	public Response groupGetById(String id, UriInfo uriInfo) {
		return groupResource.getById(id, uriInfo);
	}

	@Override
	public Response groupGetBy(UriInfo uriInfo) {
		return groupResource.getBy(uriInfo);
	}

	@Override
	public Response groupPost(List<Group> groups) {
		// POST maps to the resource's create.
		return groupResource.create(groups);
	}

	@Override
	public Response groupPut(String id, List<Group> groups) {
		// PUT maps to update with the path id and the body list.
		return groupResource.update(id, groups);
	}

	@Override
	public void groupDelete(String id, UriInfo uriInfo) {
		// A void method, which JAX-RS answers with 204 No Content when no exception is thrown.
		groupResource.delete(id, uriInfo);
	}
}
