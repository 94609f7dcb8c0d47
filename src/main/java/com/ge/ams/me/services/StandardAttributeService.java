/*
 * Serves attribute lists stored under a name. getStandardAttribute reads the stored
 * StandardAttribute for that name from MetamodelRepository; when none is stored it saves and
 * returns a built-in default. The defaults are built once, in init, with fixed lists for the Asset
 * and Part URIs and empty lists for Classification and Template. setStandardAttribute creates or
 * updates the stored record with a copy of the given attributes and audits the before and after
 * JSON. Both methods reject names that LikeQParam flags as star patterns.
 */
package com.ge.ams.me.services;

import com.ge.ams.common.Checks;
import com.ge.ams.common.Message;
import com.ge.ams.common.util.IdGenerator;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.asset.Asset;
import com.ge.ams.domain.metamodel.Attribute;
import com.ge.ams.domain.metamodel.Classification;
import com.ge.ams.domain.metamodel.Part;
import com.ge.ams.domain.metamodel.Primitive;
import com.ge.ams.domain.metamodel.StandardAttribute;
import com.ge.ams.domain.metamodel.Template;
import com.ge.ams.domain.query.LikeQParam;
import com.ge.ams.me.Auditing;
import com.ge.ams.me.StandardAttributes;
import com.ge.ams.repository.MetamodelRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional(propagation = Propagation.REQUIRED)
public class StandardAttributeService extends ServiceBase implements StandardAttributes {

	/**
	 * Built-in defaults keyed by Identifier.uriFor of a domain class; only a name equal to one of
	 * the four keys has a fallback. The ConcurrentHashMap allows concurrent reads from request
	 * threads.
	 */
	private Map<String, StandardAttribute> defaultStandardAttribute;

	@Autowired
	private MetamodelRepository repository;
	
	/**
	 * Runs once after Spring injection and before the bean serves calls, so the defaults map is
	 * filled before any get.
	 */
	@PostConstruct
	private void init() {
		defaultStandardAttribute = new ConcurrentHashMap<String, StandardAttribute>();
		defaultStandardAttribute.put(Identifier.uriFor(Asset.class), (StandardAttribute) new StandardAttribute().setAttributes(Arrays
				.asList(new Attribute("Serial Number", Primitive.STRING), new Attribute("Install Date", Primitive.DATE),
						new Attribute("Manufacture Date", Primitive.DATE),
						new Attribute("Customer Name", Primitive.STRING),
						new Attribute("Customer Description", Primitive.STRING),
						new Attribute("Contract Name", Primitive.STRING),
						new Attribute("Contract Description", Primitive.STRING))));

		defaultStandardAttribute.put(Identifier.uriFor(Part.class),
				(StandardAttribute) new StandardAttribute().setAttributes(Arrays.asList(new Attribute("Vendor", Primitive.STRING),
						new Attribute("Manufacturer", Primitive.STRING), new Attribute("Model", Primitive.STRING),
						new Attribute("MSDS", Primitive.STRING), new Attribute("Quantity", Primitive.NUMBER)))

		);
		
		defaultStandardAttribute.put(Identifier.uriFor(Classification.class), (StandardAttribute) new StandardAttribute().setAttributes(new ArrayList<>()));
		defaultStandardAttribute.put(Identifier.uriFor(Template.class), (StandardAttribute) new StandardAttribute().setAttributes(new ArrayList<>()));
		
	}

	@Override
	public StandardAttribute getStandardAttribute(String id) {
	    // An id that isPatternWithStar flags as a wildcard goes to raiseInvalidValueException
	    // before the repository is queried by name.
	    if(LikeQParam.isLikePatternWithStar(id)){
            ServiceCommon.raiseInvalidValueException(id, String.format("Standard Attribute Name '%s' is invalid", id));
        }
		List<StandardAttribute> standardAttributeList = repository.findByName(StandardAttribute.class, id);
                
		StandardAttribute standardAttribute;
		// No stored record: the default for this key passes Checks.checkNotNull, which raises
		// BAD_REQUEST "Standard Attributes not supported." for an unknown name. The default is
		// then saved through setStandardAttribute, so later reads take the else branch. For
		// example, the Asset URI stores a list of seven attributes on its first read.
		if (standardAttributeList.isEmpty()) {
			standardAttribute = setStandardAttribute(id, Checks.checkNotNull(defaultStandardAttribute.get(id), Message.BAD_REQUEST, id,
					"Standard Attributes not supported."));
		} else {
			// If the repository returns several records for the name, only the first is used.
			standardAttribute = standardAttributeList.get(0);
		}
		return standardAttribute;
	}

	@Override
	public synchronized StandardAttribute setStandardAttribute(String id, StandardAttribute standardAttribute) {
	    if(LikeQParam.isLikePatternWithStar(id)){
            ServiceCommon.raiseInvalidValueException(id, String.format("Standard Attribute Name '%s' is invalid", id));
        }
		List<StandardAttribute> standardAttributeList = repository.findByName(StandardAttribute.class, id);

		StandardAttribute original;
		String old;
		String action;
		// With no stored record, a new one is made with the id as its name and a generated
		// external id, and the audit records CREATE against Auditing.BLANK_JSON. Otherwise the
		// stored record is reused, and its JSON is captured as the old value before it changes.
		if (standardAttributeList.isEmpty()) {
			original = new StandardAttribute();
			original.setName(id);
			original.setExternalId(IdGenerator.generate());
			old = Auditing.BLANK_JSON;
			action = "CREATE";
		} else {
			original = standardAttributeList.get(0);
			old = ServiceCommon.getJson(original);
			action = "UPDATE";
		}

		// Only the attribute list is replaced; the stored name and external id stay. The list is
		// copied, so the caller's objects are not attached to the saved entity.
		original.setAttributes(copy(standardAttribute.getAttributes()));
		StandardAttribute saved = repository.save(original);

		// The audit path is "/standard/" plus the name, and the new value is the JSON of the
		// object that save returned.
		audit(action, "/standard/" + id, "NA", ServiceCommon.getJson(saved), old);
		return saved;
	}

	/**
	 * Builds new Attribute objects carrying only the name, primitive and display flag of each
	 * input; a null list throws NullPointerException at the loop.
	 */
	private List<Attribute> copy(List<Attribute> attributes) {
		List<Attribute> list = new ArrayList<Attribute>();
		for (Attribute attribute : attributes) {
			list.add(new Attribute(attribute.getName(), attribute.getPrimitive()).setDisplay(attribute.isDisplay()));
		}
		return list;
	}
}
