/*
 * Forwards meter lookup, creation, update and deletion to MeterResource without changes; it is
 * published under the "meter" address.
 */
package com.ge.ams.rest.impl;

import com.ge.ams.domain.metamodel.Meter;
import com.ge.ams.rest.MeterRestService;
import com.ge.ams.rest.resources.MeterResource;
import com.ge.dsp.core.spi.annotation.RestfulServiceAddress;

import java.util.List;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@RestfulServiceAddress("meter")
@Component
public class MeterRestServiceImpl implements MeterRestService {

	@Autowired private MeterResource meterResource;

	@Override
	public Response meterGetById(String id, UriInfo uriInfo) {
		return meterResource.getById(id, uriInfo);
	}

	@Override
	public Response meterGetBy(UriInfo uriInfo) {
		return meterResource.getBy(uriInfo);
	}

	@Override
	public Response meterPost(List<Meter> meters) {
		// POST creates the posted meters, while PUT below updates using the path id.
		return meterResource.create(meters);
	}

	@Override
	public Response meterPut(String id, List<Meter> meters) {
		return meterResource.update(id, meters);
	}

	@Override
	public void meterDelete(String id) {
		// Unlike group deletion, only the id is passed, with no uriInfo; as a void method, a
		// successful call yields 204 No Content.
		meterResource.delete(id);
	}
}
