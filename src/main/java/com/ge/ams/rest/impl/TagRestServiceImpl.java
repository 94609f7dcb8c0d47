/*
 * Offers a single read: tag queries carried in uriInfo go to TagResource.get, and its response is
 * returned unchanged. Published under the "tag" address.
 */
package com.ge.ams.rest.impl;

import com.ge.ams.rest.TagRestService;
import com.ge.ams.rest.resources.TagResource;
import com.ge.dsp.core.spi.annotation.RestfulServiceAddress;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@RestfulServiceAddress("tag")
@Component
public class TagRestServiceImpl implements TagRestService {
	
	@Autowired private TagResource tagResource;
	
	@Override
	public Response tagGetBy(UriInfo uriInfo) {
		return tagResource.get(uriInfo);
	}


}
