/*
 * Supplies the documentation feature with a base URL, the resource classes to describe and the
 * request headers listed with every documented call. RestWebServiceCreator enables this feature on
 * each endpoint by class name.
 */
package com.ge.ams.rest.feature;

import com.ge.ams.rest.resources.AssetResource;
import com.ge.ams.rest.resources.ClassificationResource;
import com.ge.ams.rest.resources.EventResource;
import com.ge.ams.rest.resources.EventTypeResource;
import com.ge.ams.rest.resources.GroupResource;
import com.ge.ams.rest.resources.MeterResource;
import com.ge.ams.rest.resources.NameResource;
import com.ge.ams.rest.resources.PartResource;
import com.ge.ams.rest.resources.StateResource;
import com.ge.ams.rest.resources.TagResource;
import com.ge.ams.rest.resources.TemplateResource;

import java.util.Map;

import org.restdoc.api.GlobalHeader;
import org.restdoc.api.HeaderDefinition;
import org.restdoc.cxf.RestDocFeature;

/**
 * AmsRestDocFeature used to generate the API documentation
 * 
 */
public class AmsRestDocFeature extends RestDocFeature {

	
	@Override
	protected String getBaseURL() {
		// Prefix placed before the documented resource paths.
		return "/service";
	}
	
	@Override
	protected Class<?>[] getClasses() {
		// Only these eleven resource classes are documented, and a new resource has to be added
		// here to appear. The error, standard-attribute and root resources are not listed.
		return new Class<?>[] { AssetResource.class, ClassificationResource.class, TemplateResource.class, PartResource.class,
				MeterResource.class, StateResource.class, EventTypeResource.class, EventResource.class, GroupResource.class,
				NameResource.class, TagResource.class};
		
	}
	@Override
	protected GlobalHeader getHeader() {
		GlobalHeader api = new GlobalHeader();
		// Headers are put straight into the map obtained from the new GlobalHeader, which is then
		// returned.
		Map<String, HeaderDefinition> map = api.getRequestHeader();
		
		HeaderDefinition header = new HeaderDefinition();
		header.setDescription("tenant id who is using gia-asset");
		header.setRequired(true);
		map.put("X-Tenant", header);
		
		// A fresh HeaderDefinition is made for each entry, so the three map values stay
		// independent.
		header = new HeaderDefinition();
		header.setDescription("remote user id who is using gia-asset");
		header.setRequired(true);
		map.put("X-Remote-User", header);
		
		// If-Match is the one optional header; X-Tenant and X-Remote-User are marked required.
		header = new HeaderDefinition();
		header.setDescription("For Update (HTTP PUT, POST) operation only, If the requested variant's eTag does not match the value in If-Match HTTP Header, the server MUST NOT perform the requested operation, and MUST return a 412 (Precondition Failed).");
		header.setRequired(false);
		map.put("If-Match", header);
		
		return api;
	}
	
}
