/*
 * Answers the error endpoint by returning whatever ErrorResource.get produces; it is the first
 * service RestWebServiceCreator registers.
 */
package com.ge.ams.rest.impl;

import com.ge.ams.rest.ErrorRestService;
import com.ge.ams.rest.resources.ErrorResource;
import com.ge.dsp.core.spi.annotation.RestfulServiceAddress;

import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Published under the "error" address.
 */
@RestfulServiceAddress("error")
@Component
public class ErrorRestServiceImpl implements ErrorRestService {
	
	@Autowired private ErrorResource errorResource;

	@Override
	public Response errorGet() {
		return errorResource.get();
	}

}
