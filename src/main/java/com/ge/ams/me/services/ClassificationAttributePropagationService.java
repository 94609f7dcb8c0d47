/*
 * Keeps attribute changes of a classification consistent across its classification tree, its parts
 * and its assets. performAttributePropagation is the entry point. It first merges or copies
 * attributes from the former or new parent and checks that a reparented classification stays under
 * the same root. It then adds newly added attribute names to parts directly and queues async
 * events to update assets. Finally it queues part updates and change events for required-flag
 * changes. Each of these two propagation kinds creates one classification-change event, whose URI
 * goes into every event-generation message queued for it. Failures while queueing are logged and
 * reported as internal server errors.
 */
package com.ge.ams.me.services;

import com.ge.ams.common.JsonMapper;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.event.Event;
import com.ge.ams.domain.metamodel.Attribute;
import com.ge.ams.domain.metamodel.Classification;
import com.ge.ams.domain.metamodel.Part;
import com.ge.ams.me.AsyncEvents;
import com.ge.ams.me.BaseTypes;
import com.ge.ams.me.Classifications;
import com.ge.ams.me.EventTypes;
import com.ge.ams.me.Events;
import com.ge.ams.me.Parts;
import com.ge.ams.me.async.AsyncEventUtils;
import com.ge.ams.repository.MetamodelRepository;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional(propagation = Propagation.REQUIRED)
public class ClassificationAttributePropagationService extends ServiceBase {

	@Autowired
	private Classifications classificationService;

	@Autowired
	private MetamodelRepository metamodelRepository;

	@Autowired
	private AsyncEvents asyncService;

	@Autowired
	private Parts partService;

	@Autowired
	private EventTypes eventTypeService;

	@Autowired
	private Events eventService;

	/**
	 * Returns at once when noValidationRequired is true; both lists must be non-null, and an empty
	 * list skips its branch.
	 */
	public void performAttributePropagation(Classification classification, List<String> additionsForPropagate, List<String> requiredChangesForPropagate, String originalParentUri) {

		if (noValidationRequired()) {
			return;
		}

		propagateAttributesFromHierarchy(classification, originalParentUri);
		updateParentClassification(classification, originalParentUri);

		// The same check is repeated inside the parts method.
		if (additionsForPropagate.size() != 0) {

			propagateAttributesToPartsAndSubClassificationParts(classification, additionsForPropagate);
			propagateAttributeToAssetsAndSubClassificationAssets(classification, additionsForPropagate);
		}

		if (!requiredChangesForPropagate.isEmpty()) {
			propagateRequiredChangesToParts(classification, requiredChangesForPropagate);
			generateClassificationChangeEventForRequiredFlagChange(classification, requiredChangesForPropagate);
		}
	}

	private void propagateAttributesFromHierarchy(Classification classification, String originalParentUri) {
		// Parent removed: the classification keeps its own attributes and gains copies of the
		// former parent's attributes whose lower-case name it lacks, e.g. local {Size} plus parent
		// {size, Weight} gives {Size, Weight}.
		if (classification.getParentIdentifier() == null && originalParentUri != null) {
			LinkedHashMap<String, Attribute> attributeMap = new LinkedHashMap<String, Attribute>();
			List<Attribute> attributes = ((BaseTypes) classificationService).getAllAttributes(classification);
			// The cast requires the classification service to also implement BaseTypes.
			List<Attribute> allAttributes = ((BaseTypes) classificationService).getAllAttributes(classificationService.get(Identifier.parse(originalParentUri)));
			for (Attribute attribute : attributes) {
				attributeMap.put(attribute.getLowerCaseName(), attribute);
			}
			for (Attribute attribute : allAttributes) {
				if (!attributeMap.containsKey(attribute.getLowerCaseName()))
					attributeMap.put(attribute.getLowerCaseName(), Attribute.from(attribute));
			}
			classification.setAttributes(new ArrayList<Attribute>(attributeMap.values()));
		} else if (classification.getParentIdentifier() != null && originalParentUri == null) {
			Classification newParent = metamodelRepository.findBy(Classification.class, classification.getParentIdentifier());
			if (newParent == null) {
				ServiceCommon.raiseObjectNotFoundException(classification.getParentIdentifier().getUri(), "Cannot create Classification because parent not found");
			}

			copyRequired(classification, newParent);

		}
	}

	/**
	 * For each non-null local attribute, a same-named non-null attribute in the parent's tree sets
	 * its required flag, e.g. local weight false and tree Weight true gives true.
	 */
	private void copyRequired(Classification classification, Classification parent) {

		Map<String, Attribute> parentAttributes = getAllAttributesOfHierarchy(classificationService.getRoot(parent));
		List<Attribute> localAttributes = classification.getAttributes();
		for (Attribute attribute : localAttributes) {
			if (!attribute.isNullAttribute()) {
				Attribute parentAttribute = parentAttributes.get(attribute.getLowerCaseName());
				if (parentAttribute != null && !parentAttribute.isNullAttribute()) {
					attribute.setRequired(parentAttribute.getRequired());
				}
			}
		}

		classification.setAttributes(localAttributes);

	}

	/**
	 * Root first, then classifications referencing it; the first attribute per lower-case name
	 * wins, so root definitions take precedence.
	 */
	private Map<String, Attribute> getAllAttributesOfHierarchy(Classification classification) {
		LinkedHashMap<String, Attribute> attributeMap = new LinkedHashMap<String, Attribute>();
		Classification root = classificationService.getRoot(classification);
		List<Classification> frontier =  Lists.newArrayList(root);
		List<Classification> children = getChildrenOfClassification(root);
		if (children.size() > 0) {
					frontier.addAll(children);
		}
		for (Classification each : frontier) {
			List<Attribute> attributes = each.getAttributes();
			for (Attribute attribute : attributes) {
				if (!attribute.isNullAttribute() && !attributeMap.containsKey(attribute.getLowerCaseName()))
					attributeMap.put(attribute.getLowerCaseName(), attribute);
			}
		}
		return attributeMap;
	}

	private void updateParentClassification(Classification classification, String originalParentUri) {
		// Applies only when there was a parent before and still is one; differing roots are
		// reported as an invalid classification.
		if (classification.getParentUri() != null && originalParentUri != null) {
			Classification newRoot = classificationService.getRoot(classification);
			Classification originalRoot = classificationService.getRoot(metamodelRepository.findBy(Classification.class, Identifier.parse(originalParentUri)));
			if (!newRoot.equals(originalRoot)) {
				ServiceCommon.raiseInvalidClassification(classification.getName(), "You can\u2019t move this Classification to this parent Classification because it is not part of the same Classification tree.");
			}
		}
	}

	private void propagateAttributesToPartsAndSubClassificationParts(Classification classification, List<String> additionsForPropagate) {
		if (!additionsForPropagate.isEmpty()) {

			List<Classification> subClassifications = getChildrenOfClassification(classification);
			// The classification itself is handled before its sub-classifications.
			propagateAttributesToPart(classification, additionsForPropagate);
			for (Classification each : subClassifications) {
				propagateAttributesToPart(each, additionsForPropagate);
			}
		}
	}

	private void propagateAttributeToAssetsAndSubClassificationAssets(Classification classification, List<String> additionsForPropagate) {

		// Create one event and use for one classification tree.
		Event event = eventService.createAttributeChangeEvent(classification, eventTypeService.getClassificationChangeEventTypeUri());

		// Sharing one event URI links all queued generation messages of this tree to the same
		// event.
		propagateAttributesToAssetAsync(classification, additionsForPropagate, event.getUri());
		List<Classification> subClassifications = getChildrenOfClassification(classification);
		for (Classification subclassification : subClassifications) {
			propagateAttributesToAssetAsync(subclassification, additionsForPropagate, event.getUri());
		}
	}

	private void propagateRequiredChangesToParts(Classification classification, List<String> requiredChangesForPropagate) {
		try {
			List<Classification> classifications = getChildrenOfClassification(classification);
			// The list is a fresh copy, so adding the classification itself, after its
			// sub-classifications, leaves the repository result untouched.
			classifications.add(classification);
			for (Classification each : classifications)
				AsyncEventUtils.createPartUpdateEvent(each, requiredChangesForPropagate, asyncService);
		} catch (Exception e) {
			logger.error(e, classification.getUri(), "Failed to send async message after updating Classification." );
			ServiceCommon.raiseInternalServerException(e, classification.getUri(), "Failed to update the classification.");
		}
	}

	private List<Classification> getChildrenOfClassification(Classification classification) {
		// Wrapped in a new list so callers may modify it.
		return new ArrayList<Classification>(metamodelRepository.findByClassificationReference(Classification.class, classification.getIdentifier(), new ArrayList()));
	}

	private void propagateAttributesToPart(Classification classification, List<String> additionsForPropagate) {
		List<Attribute> additionalAttributes = getAdditionalAttributes(classification, additionsForPropagate);
		List<Part> parts = metamodelRepository.findByClassificationReference(Part.class, classification.getIdentifier(), new ArrayList());
		for (Part part : parts) {
			// Changes are made on the copy, and that copy is what partService.save receives.
			part = JsonMapper.copy(part);
			List<Attribute> attributes = part.getImmutableAttributes();
			for (Attribute each : additionalAttributes) {
				// Attributes already on the part by name are skipped so repeated runs add no
				// duplicates; each one added is its own Attribute.from copy.
				if (part.getAttribute(each.getName()) == null)
					attributes.add(Attribute.from(each));
			}
			part.setAttributes(attributes);
			partService.save(part);
		}
	}

	private void propagateAttributesToAssetAsync(Classification classification, List<String> additions, String eventUri) {
		try {
			// Two messages per classification: an asset update carrying the added names, then an
			// event generation with null attribute names.
			AsyncEventUtils.createAssetUpdateEvent(classification, additions, asyncService);
			AsyncEventUtils.createEventGenerationEvent(classification, eventUri, null, asyncService);
		} catch (Exception e) {
			logger.error(e, classification.getUri(), "Failed to send async message after updating Classification." );
			ServiceCommon.raiseInternalServerException(e, classification.getUri(), "Failed to update the classification.");
		}
	}


	/**
	 * Keeps copies of the entries whose key is in the list, from the map filled by
	 * populateAttributesMapWithParent; names without a key are dropped.
	 */
	private List<Attribute> getAdditionalAttributes(Classification classification, List<String> additionsForPropagate) {
		List<Attribute> additionalAttributes = Lists.newArrayList();
		LinkedHashMap<String, Attribute> map = new LinkedHashMap<String, Attribute>();
		classificationService.populateAttributesMapWithParent(map, classification);
		for (String each : additionsForPropagate) {
			if (map.containsKey(each))
				additionalAttributes.add(Attribute.from(map.get(each)));
		}
		return additionalAttributes;
	}

	private void generateClassificationChangeEventForRequiredFlagChange(Classification classification, List<String> attributeNames) {
		// This event is separate from the additions path, so a call with both kinds of change
		// creates two events.
		Event event = eventService.createAttributeChangeEvent(classification, eventTypeService.getClassificationChangeEventTypeUri());
		generateClassificationChangeEventForOneClassification(classification, event.getUri(), attributeNames);
		List<Classification> subClassifications = getChildrenOfClassification(classification);
		for (Classification subclassification : subClassifications) {
			generateClassificationChangeEventForOneClassification(subclassification, event.getUri(), attributeNames);
		}
	}

	private void generateClassificationChangeEventForOneClassification(Classification classification, String eventUri, List<String> attributeNames) {
		try {
			// Passes the changed names, unlike the additions path, which passes null.
			AsyncEventUtils.createEventGenerationEvent(classification, eventUri, attributeNames, asyncService);
		} catch (Exception e) {
			logger.error(e, classification.getUri(), "Failed to send async message after updating Classification." );
			ServiceCommon.raiseInternalServerException(e, classification.getUri(), "Failed to update the classification.");
		}
	}
}
