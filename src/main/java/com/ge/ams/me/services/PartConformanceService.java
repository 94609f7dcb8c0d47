/*
 * Checks a part before it is saved and reports broken rules through exceptions, then returns a
 * result map to the caller. Unless the request turns validation off, it checks the URI against
 * other tenants. It then checks name uniqueness, the classification link, the attribute rules,
 * value serialization and the alternate part numbers, in that order. The classification step also
 * changes the part: it copies the required flag of each attribute shared with the classification
 * before the attribute checks run.
 */
package com.ge.ams.me.services;

import com.ge.ams.common.Checks;
import com.ge.ams.common.InternationalizedException;
import com.ge.ams.common.Message;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.constraints.Constraint;
import com.ge.ams.domain.metamodel.Attribute;
import com.ge.ams.domain.metamodel.Classification;
import com.ge.ams.domain.metamodel.Part;
import com.ge.ams.me.BaseTypes;
import com.ge.ams.me.Classifications;
import com.ge.ams.me.PartConformance;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Component
@Transactional(propagation = Propagation.REQUIRED)
public class PartConformanceService extends ServiceBase implements PartConformance {
	
	@Autowired
	private Classifications classificationService;
	
	@Override
	public Map<String, Object> validate(Part part) {
		Map<String, Object> result = new HashMap<>();

		// With validation switched off, the empty map comes back at once and no check runs, not
		// even the cross-tenant URI check.
		if(noValidationRequired()){
			return result;
		}
		
		// The URI is checked against other tenants before any name or attribute lookup.
		metamodelRepository.validateIfUriExistsInAnotherTenant(Part.class, part.getIdentifier());
	
		validateUniqueName(part, result);
		
		validateClassification(part, result);
		
		validateAttributes(part, result);
		
		checkAttributeConformance(part, result);
		
		checkAlternateExistence(part.getAlternate());
		
		return result;
	}

	private void validateUniqueName(Part part, Map<String, Object> result) {
		// A name match is a conflict only when its URI differs. For example, saving part P under
		// the name it already has finds P itself and passes.
		List<Part> items = metamodelRepository.findByName(Part.class, part.getName());
		
		for(Part item : items) {
			if(!item.getUri().equals(part.getUri())) {
				ServiceCommon.raiseObjectExistsException(part.getName(), "This part number name is already in use.");
			}
		}
	}

	private void validateClassification(Part part, Map<String, Object> result) {
		// A part without a parent URI skips every classification check.
		if (part.getParentUri() != null) {
			Classification parent = metamodelRepository.findBy(Classification.class,Identifier.parse(part.getParentUri()));
			// The parent must exist and must not be obsolete before its attributes are compared.
			Checks.checkNotNull(parent, Message.OBJECT_NOT_FOUND, part.getParentUri(), "Cannot create part number because classification not found");
			Checks.check(!parent.isObsolete(), Message.UNPROCESSABLE_ENTITY, parent.getUri(),
					"You can't link a Part Number to an obsolete Classification.");
			checkAttributeTypeCollisions(part, parent, result);
		}
	}

	private void checkAttributeTypeCollisions(Part part, Classification classification, Map<String, Object> result) {
		
		// The attribute list comes through the BaseTypes view of the classifications bean, so that
		// bean must also implement BaseTypes for the cast to succeed.
		List<Attribute> attributes = ((BaseTypes) classificationService).getAllAttributes(classification);
		for (Attribute attributeInClassification : attributes) {
			Attribute attribute = part.getAttribute(attributeInClassification.getName());
		
			if (attribute != null && part.getAttribute(attributeInClassification.getName()) != null) {
				// Primitives are compared with !=. For example, a String attribute on the part and
				// a Number attribute with the same name in the classification fail here.
				if (attributeInClassification.getPrimitive() != attribute.getPrimitive()) {
					throw new InternationalizedException(Message.INVALID_ARGUMENT, attribute.getName(),
							"An attribute with the same name but with a different data type (e.g. String, Number, etc) already exists in a linked Classification.");
				} else {
					//Update the required field of the attribute to reflect the latest one in Classification.
					attribute.setRequired(attributeInClassification.getRequired());
				}
			}
		}
	}
	
	private void validateAttributes(Part part, Map<String, Object> result) {
		for (Attribute attribute : part.getAttributes()) {
			// Every attribute needs a primitive. checkAttributeConformance later calls serialize
			// on it without a null check, and it runs after this step.
			Checks.check(attribute.getPrimitive() != null, Message.UNPROCESSABLE_ENTITY, attribute.getName(), "Attributes of Part must be primitives.");
			
			// Only attributes that carry a required constraint are checked for values. Any
			// violation is reported as a missing value for that attribute.
			Constraint constraint = attribute.getRequiredConstraint();
			if (constraint != null) {
				List<Constraint.Violation> violation = constraint.validate(attribute.getValues()); 
				if(!violation.isEmpty()) {
					throw new InternationalizedException(Message.UNPROCESSABLE_ENTITY, attribute.getName(), String.format("The attribute %s needs a value before this Part Number can be saved.", attribute.getName()));
			    }
			}	
		}
	}
	
	private void checkAttributeConformance(Part dto, Map<String, Object> result) {
		// Null or empty attribute lists are skipped here, and null or empty value lists are
		// skipped below.
		if (CollectionUtils.isEmpty(dto.getAttributes())) {
			return;
		}
		
		for (Attribute attr : dto.getAttributes()) {
			if (CollectionUtils.isEmpty(attr.getValues())) {
				continue;
			}
			for (Object v : attr.getValues()) {
				if (v != null) {
					// Each non-null value is serialized through its attribute's primitive, and the
					// output is thrown away. The call matters only for the checks or exceptions
					// inside serialize.
					attr.getPrimitive().serialize(v);
				}
			}
		}
	}
	
	private void checkAlternateExistence(List<String> uris) {
		if(CollectionUtils.isEmpty(uris)) {
			return;
		}
		
		// Duplicates are found by comparing sizes. For example, three URIs with one repeated give
		// a set of two, which is less than three.
		Set<String> distinctUris = new HashSet<String>(uris);
		if(distinctUris.size() < uris.size()){
			ServiceCommon.raiseInvalidValueException("Alternate URI", "Duplicate alternate part numbers are not allowed.");
		}
	
		
		for (String uri: uris) {
			try {
				// Each URI is parsed only to check its format. Any parse exception becomes the
				// cause of an invalid-value error that names that URI.
				Identifier.parse(uri);
			} catch (Exception e) {
				ServiceCommon.raiseInvalidValueException(e, "Alternate URI", String.format("Alternate part number '%s' is invalid", uri));
			} 
		}
		
		// Existence is checked once for the whole list, so the error cannot say which URI is
		// missing.
		if (!metamodelRepository.checkExistence(uris)) {
			ServiceCommon.raiseInvalidValueException("Alternate URI", "One or more alternate part number(s) doesn't exist.");
		}
	}
}
