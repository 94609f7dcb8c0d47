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
	public Response getStandardAttributes(String nameOrLabel) {
		return standardAttributeResource.getStandardAttributes(nameOrLabel);
	}


	@Override
	public Response setStandardAttributes(String nameOrLabel,
			List<StandardAttribute> standardAttributeList) {
		return standardAttributeResource.setStandardAttributes(nameOrLabel, standardAttributeList);

	}

	@Override
	public Response updateStandardAttributes(String nameOrLabel,
			List<StandardAttribute> standardAttributeList) {
		return standardAttributeResource.updateStandardAttributes(nameOrLabel, standardAttributeList);
	}

}
