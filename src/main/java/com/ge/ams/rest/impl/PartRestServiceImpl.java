/*
 * Forwards part lookup, creation, update and deletion to PartResource unchanged. It is the
 * PartRestService bean that RestWebServiceCreator registers under the "part" address.
 */
package com.ge.ams.rest.impl;

import com.ge.ams.domain.metamodel.Part;
import com.ge.ams.rest.PartRestService;
import com.ge.ams.rest.resources.PartResource;
import com.ge.dsp.core.spi.annotation.RestfulServiceAddress;

import java.util.List;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@RestfulServiceAddress("part")
@Component
public class PartRestServiceImpl implements PartRestService {
	
	@Autowired private PartResource partResource;

	@Override
	public Response  partGetById(String id, UriInfo uriInfo) {
		return partResource.getById(id, uriInfo);
	}

	@Override
	public Response  partGetBy(UriInfo uriInfo) {
		return partResource.getBy(uriInfo);
	}

	@Override
	public Response partPost(List<Part> parts) {
		// POST goes to create, and PUT below goes to update with the path id.
		return partResource.create(parts);
	}

	@Override
	public Response  partPut(String id, List<Part> parts) {
		return partResource.update(id, parts);
	}

	@Override
	public void partDelete(String id) {
		// Deletes by id only; the void return gives 204 No Content on success.
		partResource.delete(id);
	}

}
