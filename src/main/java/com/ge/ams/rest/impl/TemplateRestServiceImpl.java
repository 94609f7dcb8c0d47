/*
 * Forwards template lookup, creation, update and deletion to TemplateResource unchanged. As the
 * TemplateRestService component, it is the bean RestWebServiceCreator registers under the
 * "template" address with the shared endpoint settings.
 */
package com.ge.ams.rest.impl;

import com.ge.ams.domain.metamodel.Template;
import com.ge.ams.rest.TemplateRestService;
import com.ge.ams.rest.resources.TemplateResource;
import com.ge.dsp.core.spi.annotation.RestfulServiceAddress;

import java.util.List;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@RestfulServiceAddress("template")
@Component
public class TemplateRestServiceImpl implements TemplateRestService {

	@Autowired private TemplateResource templateResource;

	@Override
	public Response templateGetById(String id, UriInfo uriInfo) {
		return templateResource.getById(id, uriInfo);
	}

	@Override
	public Response templateGetBy(UriInfo uriInfo) {
		return templateResource.getBy(uriInfo);
	}

	@Override
	public Response templatePost(List<Template> templates) {
		// POST creates the posted list, while PUT below sends the path id and the list to update.
		return templateResource.create(templates);
	}

	@Override
	public Response templatePut(String id, List<Template> templates) {
		return templateResource.update(id, templates);
	}

	@Override
	public void templateDelete(String id) {
		// Deletes by id; the void return yields 204 No Content when no exception is thrown.
		templateResource.delete(id);
	}
}
