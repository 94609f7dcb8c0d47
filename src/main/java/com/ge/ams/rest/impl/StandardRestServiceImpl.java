/*
 * Reads, sets and updates the standard attributes of the object named by id by delegating to
 * StandardAttributeResource. It is published under the "standard" address and is not among the
 * classes documented in AmsRestDocFeature.
 */
package com.ge.ams.rest.impl;

import com.ge.ams.domain.metamodel.StandardAttribute;
import com.ge.ams.rest.StandardRestService;
import com.ge.ams.rest.resources.StandardAttributeResource;
import com.ge.dsp.core.spi.annotation.RestfulServiceAddress;

import java.util.List;

import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@RestfulServiceAddress("standard")
@Component
public class StandardRestServiceImpl implements StandardRestService {
	
	@Autowired private StandardAttributeResource standardAttributeResource;
	
	@Override
	public Response getStandardAttributes(String id) {
		return standardAttributeResource.getStandardAttributes(id);
	}


	@Override
	public Response setStandardAttributes(String id,
			List<StandardAttribute> standardAttributeList) {
		// Set and update go to separate resource methods; this class neither merges nor compares
		// the lists.
		return standardAttributeResource.setStandardAttributes(id, standardAttributeList);

	}

	@Override
	public Response updateStandardAttributes(String id,
			List<StandardAttribute> standardAttributeList) {
		return standardAttributeResource.updateStandardAttributes(id, standardAttributeList);
	}

}
