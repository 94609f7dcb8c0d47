/*
 * Exposes classification reads, creation, update and deletion by forwarding each call to the
 * injected ClassificationResource. As the component implementing ClassificationRestService, it is
 * the bean RestWebServiceCreator registers for that interface.
 */
package com.ge.ams.rest.impl;

import com.ge.ams.domain.metamodel.Classification;
import com.ge.ams.rest.ClassificationRestService;
import com.ge.ams.rest.resources.ClassificationResource;
import com.ge.dsp.core.spi.annotation.RestfulServiceAddress;

import java.util.List;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Address under which this endpoint is published.
 */
@RestfulServiceAddress("classification")
@Component
public class ClassificationRestServiceImpl implements ClassificationRestService {
	
	@Autowired private ClassificationResource classificationResource;

	@Override
	public Response classificationGetById(String id, UriInfo uriInfo) {
		return classificationResource.getById(id, uriInfo);

	}

	@Override
	public Response classificationGetBy(UriInfo uriInfo) {
		return classificationResource.getBy(uriInfo);
	}

	@Override
	public Response classificationCreate(List<Classification> classifications){
		return classificationResource.create(classifications);
	}

	/**
	 * Delegates to the resource's update with just the list of classifications.
	 */
	@Override
	public Response classificationPostSingle(String id, List<Classification> classifications){
		return classificationResource.update(classifications);
	}

	@Override
	public Response classificationPutSingle(String id, List<Classification> classifications){
		// PUT reuses the POST handler, so both verbs behave the same.
		return classificationPostSingle(id, classifications);
	}

	@Override
    public void classificationDelete(String id, UriInfo uriInfo) {
        classificationResource.delete(id, uriInfo);
    }

}
