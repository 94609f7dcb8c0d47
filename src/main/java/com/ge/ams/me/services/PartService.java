/*
 * Creates, reads, updates, deletes and queries parts. Each write is checked by the part
 * conformance service and recorded in an audit entry, and an update is followed by async
 * propagation. An update loads the stored part, refuses attribute type changes, and works out
 * which attribute names are new and which required flags changed. It then copies the dto onto the
 * stored part, validates, saves, audits and finally propagates the new names to assets. Deletion
 * is refused while an asset, a structure template or another part's alternate list refers to the
 * part. The class also acts as BaseTypes.
 */
package com.ge.ams.me.services;

import com.ge.ams.common.InternationalizedException;
import com.ge.ams.common.Message;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.QueryParameter;
import com.ge.ams.domain.event.Event;
import com.ge.ams.domain.metamodel.Attribute;
import com.ge.ams.domain.metamodel.BaseType;
import com.ge.ams.domain.metamodel.Part;
import com.ge.ams.domain.metamodel.StandardAttribute;
import com.ge.ams.domain.query.QueryResult;
import com.ge.ams.me.AsyncEvents;
import com.ge.ams.me.Auditing;
import com.ge.ams.me.BaseTypes;
import com.ge.ams.me.EventTypes;
import com.ge.ams.me.Events;
import com.ge.ams.me.PartConformance;
import com.ge.ams.me.Parts;
import com.ge.ams.me.StandardAttributes;
import com.ge.ams.me.async.AsyncEventUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional(propagation = Propagation.REQUIRED)
public class PartService extends SavableService<Part> implements Parts, BaseTypes {
	
	@Autowired
	private StandardAttributes standardAttributeService;
	@Autowired
	private PartConformance partConformanceService;
	@Autowired
	private PartPropagationService partPropagationService;

	@Autowired
	private AsyncEvents asyncService;
	@Autowired
	private EventTypes eventTypeService;
    @Autowired 
    private Events eventService;

	@Override
	public Part get(Part part) {
		return get(part.getIdentifier());
	}
	
	@Override
	public Part get(Identifier identifier) {
		return metamodelRepository.findBy(Part.class, identifier);		
	}
	
	@Override
	protected Part update(Part dto) {
		
		// Every later edit is made to the persisted part fetched here.
		Part part = find("part", dto);
		
		// This comparison runs before setAttributes below replaces the stored attributes. After
		// that call, the two attribute lists would no longer be the stored and incoming sets.
		checkAttributeTypeCollisions(part, dto);
		
		// Both diffs read the stored part's current attributes, so they must run before
		// setAttributes replaces them.
		List<String> additionsForPropagate = findAdditionsForPropagate(part, dto);
		
		List<String> requiredChanges = findRequiredChanges(part, dto);
		
		// The change event is created before the part is saved, and it lists only attributes whose
		// required flag changed.
		if(!requiredChanges.isEmpty()) {
			generatePartChangeEvent(part, requiredChanges);
		}
	
		setClassification(part, dto);
		
		populateParentToAttributes(dto);
		
		// The snapshot is taken before any field changes so that the audit keeps the prior state.
		String oldValue = ServiceCommon.getJson(part);
		part.setAttributes(dto.getImmutableAttributes());
		// A different name stops the update before anything is saved, even though the attributes
		// were already replaced on the loaded object.
		if(!part.getName().equals(dto.getName())) {
			throw new InternationalizedException(Message.UNPROCESSABLE_ENTITY, dto.getName(), "You can't change the name once it has been saved.");
		}
		
		part.setDescription(dto.getDescription());
		part.setObsolete(dto.isObsolete());
		part.setSerialized(dto.isSerialized());
		part.setTags(dto.getTags());
		part.setAlternate(dto.getAlternate());
		
		// Validation runs on the merged stored part, so the uniqueness, classification and
		// alternate checks see the final values.
		partConformanceService.validate(part);
		
		metamodelRepository.save(part);
		
		audit("UPDATE", part.getUri(), "NA", ServiceCommon.getJson(part), oldValue);
		
		// Propagation runs last, after the save and the audit.
		partPropagationService.propagateAttributesToAsset(part,additionsForPropagate);
		
		return part;
	}
	
	@Override
	public Part create(Part part) {

		// For a new part the dto is the part itself, so the parent URI is copied onto itself.
		setClassification(part, part);
		
		populateParentToAttributes(part);
		
		partConformanceService.validate(part);
		
		Part result = metamodelRepository.save(part);
		
		// The audit is written only when the repository returned a saved part, with blank JSON as
		// the old value.
		if (result != null) {
			audit("CREATE", result.getUri(), "NA", ServiceCommon.getJson(result), Auditing.BLANK_JSON);
		}
		
		return part;
	}
	
	@Override
	public void delete(Part part) {
		
		ServiceCommon.checkIdentity("part", part);
		
		// There are three reference checks, in this order: asset instances, asset structure
		// templates, then use as another part's alternate.
		if(assetRepository.hasEntities(part)) {
			ServiceCommon.raiseObjectHasReferenceException(part.getName(),
					"This part number can't be deleted since it is still linked to an asset instance");
		}		
		
		if(metamodelRepository.hasTemplates(part)){
			ServiceCommon.raiseObjectHasReferenceException(part.getName(),
					"This part number can't be deleted because It is still linked to an Asset Structure Template");
		}
	
		if(metamodelRepository.hasAlternates(part)) {
			ServiceCommon.raiseObjectHasReferenceException(part.getName(),
					"This part number can't be deleted. It it used as an alternate for another part number.");
		}
	
		Identifier identifier = part.getIdentifier();
		// When the identifier is null, nothing is removed or audited.
		if (identifier != null) {
			
			String oldValue = ServiceCommon.getJson(part);
			
			metamodelRepository.delete(part);
			audit("DELETE", identifier.getUri(), "NA", Auditing.BLANK_JSON, oldValue);
		}
	}
	
	@Override
	public void delete(List<Part> parts) {
		// Parts are deleted one at a time in list order. A failure stops the loop before any later
		// parts.
		for (Part part : parts) {
			delete(part);
		}
	}
	
	/**
	 * Sets the classification from the DTO to the Part.
	 * 
	 */
	private void setClassification(Part part, Part dto) {
		part.setParentUri(dto.getParentUri());
	}
	
	private void checkAttributeTypeCollisions(Part part, Part dto) {
		
		List<Attribute> attributes = part.getImmutableAttributes();
		for (Attribute attr : attributes) {
			Attribute attribute = dto.getAttribute(attr.getName());
		
			// Only names found in both lists are compared. Attributes the dto adds or leaves out
			// pass this check.
			if (attribute != null && dto.getAttribute(attr.getName()) != null) {
				if (attr.getPrimitive() != attribute.getPrimitive()) {
					throw new InternationalizedException(Message.INVALID_ARGUMENT, attribute.getName(),
							"Cannot change attribute type.");
				}
			}
		}
	}
	
	private void populateParentToAttributes(Part part) {
		for (Attribute attribute : part.getAttributes()) {
			attribute.setOwner(part);
		}
	}
	
	/**
	 * Queries the list of all the parts that fulfill the QueryParamter
	 * 
	 */
	@Override
	public QueryResult<Part> query(QueryParameter queryParameter) {
		QueryResult<Part> queryResult = new QueryResult<Part>();
		Part resultType=null;
		// The first flag that is set picks the mode: identifier, name, attribute value,
		// classification reference, or otherwise all parts.
		if(queryParameter.isByIndentifier()){
			resultType =this.get(queryParameter.getIdentifier());
		} else if (queryParameter.isByName()){
			queryResult = metamodelRepository.findByName(Part.class, queryParameter.getName(),queryParameter.getRange());
		} else if (queryParameter.isByAttributeValue()){
			queryResult = metamodelRepository.findByAttributeValues(Part.class,queryParameter);
		} else if (queryParameter.isByReference()){
			queryResult = metamodelRepository.findByClassificationReference(Part.class,queryParameter.getSpecification(),queryParameter.getTags(),queryParameter.getRange());
		}
		else {
			queryResult = metamodelRepository.getAllParts(queryParameter);
		}
		
		// Only the identifier branch sets resultType. A found part adds one item and raises total
		// by one.
		if (resultType != null) {
			queryResult.items.add(resultType);
			queryResult.total = queryResult.total+1;
		}
				
		return queryResult;
	}
	
	private List<String> findAdditionsForPropagate(Part part, Part dto) {
		// Stored attribute names and the standard "part" attribute names are collected in lower
		// case. A dto attribute counts as new only when its lower-case name is in neither set, and
		// it is returned with its own casing. For example, stored Weight with dto WEIGHT and Color
		// gives [Color], if no standard attribute is named color.
		Set<String> attrs = new HashSet<>();
		for (Attribute a : part.getAttributes()) {
			attrs.add(a.getLowerCaseName());
		}

		StandardAttribute standardAttributes = standardAttributeService
				.getStandardAttribute("part");
		for (Attribute sa : standardAttributes.getAttributes()) {
			attrs.add(sa.getLowerCaseName());
		}

		List<String> additions = new ArrayList<>();
		for (Attribute attr : dto.getAttributes()) {
			if (!attrs.contains(attr.getLowerCaseName())) {
				additions.add(attr.getName());
			}
		}
		return additions;
	}
	
	@Override
	public List<Attribute> getAllAttributes(BaseType type) {
		return type.getImmutableAttributes();
	}
	
	private List<String> findRequiredChanges(Part part,Part dto) {
		
		List<String> changes = new ArrayList<>();
		
		for (Attribute each : dto.getAttributes()) {
			
			Attribute existing = part.getAttribute(each.getName());
			
			// A name is listed only when the stored attribute exists, is not a null attribute and
			// has a different required flag from the dto. New attributes are never listed.
			if(existing != null && !existing.isNullAttribute() && each.getRequired()!=existing.getRequired()){
				changes.add(each.getName());
			}
		}
		
		return changes;
	}
	
	private void generatePartChangeEvent(Part part, List<String> attributeNames) {
		
		try {
			// Creating the event and sending the async message share one try block. Any failure in
			// either is logged and raised as an internal server error.
			Event event = eventService.createAttributeChangeEvent(part, eventTypeService.getPartChangeEventTypeUri());
			AsyncEventUtils.createEventGenerationEvent(part, event.getUri(), attributeNames, asyncService);

		} catch (Exception e) {
			logger.error(e, part.getUri(),
					"Failed to send async message after updating Classification.");
			ServiceCommon
					.raiseInternalServerException(e, part.getUri(), "Failed to update the classification.");
		}

	}
	
}
