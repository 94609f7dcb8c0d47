/*
 * Serves name queries by passing the object path value and uriInfo straight to
 * NameResource.queryNames and returning its response as is.
 */
package com.ge.ams.rest.impl;

import com.ge.ams.rest.NameRestService;
import com.ge.ams.rest.resources.NameResource;
import com.ge.dsp.core.spi.annotation.RestfulServiceAddress;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Published under the "name" address.
 */
@RestfulServiceAddress("name")
@Component
public class NameRestServiceImpl implements NameRestService {
	
	@Autowired private NameResource nameResource;

	@Override
	public Response getNames(String object, UriInfo uriInfo) {
		return nameResource.queryNames(object, uriInfo);
	}

}
