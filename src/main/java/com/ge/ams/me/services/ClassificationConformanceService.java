/*
 * Checks a Classification before it is stored. Its parent URI must resolve, parent and child
 * obsolete flags must agree, inherited attributes and attributes on linked assets and parts must
 * keep the same data type, the parent chain must not lead back to the classification, and no
 * classification with another URI may have its name. Parent, attribute-name and cycle findings are
 * collected into a map keyed by attribute name or URI, which callers turn into one error. Obsolete
 * and duplicate-name violations are raised through ServiceCommon at once. Parents, the resolved
 * attribute set and classifications met while walking the chain all come from the injected
 * Classifications bean.
 */
package com.ge.ams.me.services;

import com.ge.ams.domain.AssetQueryParameters;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.asset.Asset;
import com.ge.ams.domain.metamodel.Attribute;
import com.ge.ams.domain.metamodel.Classification;
import com.ge.ams.domain.metamodel.Part;
import com.ge.ams.domain.metamodel.Primitive;
import com.ge.ams.me.ClassificationConformance;
import com.ge.ams.me.Classifications;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Joins the caller's transaction when one is active and otherwise starts a read-only one, since
 * the checks here only read classifications, assets and parts.
 */
@Component
@Transactional(propagation = Propagation.REQUIRED, readOnly = true)
public class ClassificationConformanceService extends ServiceBase implements ClassificationConformance {

    /**
     * Supplies parent lookups, the attribute set resolved across the ancestor chain, and loading
     * by identifier during the cycle walk.
     */
    @Autowired
    private Classifications classificationService;

    /**
     * Returns an empty map without any check when noValidationRequired() is true. The tenant URI
     * check runs first, then the parent check, then the obsolete check. Because the obsolete check
     * raises, a caller gets either an exception or the map with every attribute conflict found.
     */
    @Override
    public Map<String, Object> validate(Classification classification) {
        Map<String, Object> errorMap = new HashMap<>();
        if (noValidationRequired()) {
            return errorMap;
        }
        metamodelRepository.validateIfUriExistsInAnotherTenant(Classification.class, classification.getIdentifier());
        Classification parent = classificationService.getParent(classification);
        validateParent(classification, parent, errorMap);
        if (parent != null && !errorMap.isEmpty()) {
            return errorMap;
        }
        // Raises instead of adding to the map, so an obsolete mismatch stops validation before any
        // attribute check runs.
        checkIfParentObsoleteAndChildNotObsolete(classification, parent);
        validateAttributeNameConflict(classification, errorMap);
        return errorMap;
    }

    /**
     * Records an error keyed by the parentUri only when a non-empty parentUri was given and did
     * not resolve; a classification with no parentUri is a root and passes.
     */
    private void validateParent(Classification classification, Classification parent, Map<String, Object> errorMap) {
        if (!Strings.isNullOrEmpty(classification.getParentUri()) && (parent == null)) {
            errorMap.put(classification.getParentUri(), "Parent for specified parentUri cannot be found");
        }
    }

    private void validateAttributeNameConflict(Classification classification, Map<String, Object> errorMap) {
        // an attribute inherited from the parent hierarchy must keep its data type
        validateAttributeNameInClassificationHiearchy(classification, errorMap);
        // linked assets must not have an attribute with the same name but a different data type
        validateAttributeNamesOnLinkedAssets(classification, errorMap);
        // the same applies to linked parts
        validateAttributeNamesOnLinkedParts(classification, errorMap);
    }

    /**
     * Looks up each own attribute by lower-case name in the map the ancestors resolve to, so names
     * match regardless of case. For example, if the ancestors give weight as Number and this
     * classification declares Weight as String, an error is recorded under Weight, while Weight as
     * Number passes. Null attributes are skipped.
     */
    private void validateAttributeNameInClassificationHiearchy(Classification classification, Map<String, Object> errorMap) {
        Classification parent = classificationService.getParent(classification);
        if (parent == null) {
            return;
        }
        List<Attribute> classificationAttributes = classification.getAttributes();
        LinkedHashMap<String, Attribute> parentAttributeMap = new LinkedHashMap<String, Attribute>();
        classificationService.populateAttributesMapWithParent(parentAttributeMap, parent);
        for (Attribute classificationAttribute : classificationAttributes) {
            if (classificationAttribute.isNullAttribute()) {
                continue;
            }
            Attribute parentAttribute = parentAttributeMap.get(classificationAttribute.getLowerCaseName());
            if (parentAttribute != null) {
                if (!attributesHaveSamePrimitive(classificationAttribute, parentAttribute)) {
                    errorMap.put(classificationAttribute.getName(), "An attribute with the same name but with a different data type (e.g. String, Number, etc) already exists in a new parent Classification.");
                }
            }
        }
    }

    /**
     * Compares every attribute the classification resolves to, own and inherited, with the
     * same-named attribute on each asset queried by this classification's URI as type. Only a name
     * present on both sides with different primitives is an error, and repeated hits overwrite one
     * map entry. The work grows with the number of assets times the number of attributes.
     */
    private void validateAttributeNamesOnLinkedAssets(Classification classification, Map<String, Object> errorMap) {
        List<Attribute> classificationAttributes = classificationService.getAllAttributes(classification);
        List<Asset> entities = assetRepository.findBy(new AssetQueryParameters().setTypeUri(classification.getUri())).items;
        // linked assets must not have an attribute with the same name but a different data type
        for (Asset asset : entities) {
            for (Attribute attribute : classificationAttributes) {
                Attribute assetAttribute = asset.getAttribute(attribute.getName());
                if (assetAttribute != null) {
                    if (!attributesHaveSamePrimitive(attribute, assetAttribute)) {
                        errorMap.put(attribute.getName(), "An attribute with the same name already exists in a linked asset instance.");
                    }
                }
            }
        }
    }

    /**
     * Applies the same comparison as for assets to every Part returned as referencing this
     * classification, passing an empty tag list to the lookup.
     */
    private void validateAttributeNamesOnLinkedParts(Classification classification, Map<String, Object> errorMap) {
        List<Attribute> classificationAttributes = classificationService.getAllAttributes(classification);
        List<Part> parts = metamodelRepository.findByClassificationReference(Part.class, classification.getIdentifier(), new ArrayList<String>());
        // linked parts must not have an attribute with the same name but a different data type
        for (Part part : parts) {
            for (Attribute attribute : classificationAttributes) {
                Attribute partAttribute = part.getAttribute(attribute.getName());
                if (partAttribute != null) {
                    if (!attributesHaveSamePrimitive(attribute, partAttribute)) {
                        errorMap.put(attribute.getName(), "An attribute with the same name but with a different data type (e.g. String, Number, etc) already exists in a linked Part Number.");
                    }
                }
            }
        }
    }


    /**
     * Walks the parentUri chain upward from current, loading each classification, and returns true
     * on reaching checkWith. Example: if A names B as parent and B names A, validateCycle(A) calls
     * hasCycle("B", "A"), which loads B and then calls hasCycle("A", "A"), which returns true. The
     * walk returns false at a root or at a URI that loads nothing.
     */
    private boolean hasCycle(String current, String checkWith) {
        if (current == null) {
            return false;
        }
        if (checkWith.equals(current)) {
            return true;
        }
        Classification classification = classificationService.get(Identifier.parse(current));
        return classification != null && hasCycle(classification.getParentUri(), checkWith);
    }

    /**
     * Adds one entry under the classification's name when its parent chain leads back to its own
     * URI. Because the map passed on is non-null, handleObjectNotFoundException records the error
     * instead of raising it.
     */
    @Override
    public Map<String, Object> validateCycle(Classification classification) {
        Map<String, Object> errorMap = new HashMap<>();
        if(noValidationRequired()) {
            return errorMap;
        }
        if (hasCycle(classification.getParentUri(), classification.getUri())) {
            handleObjectNotFoundException(errorMap, classification.getName(), String.format("Classification is being already used in hierarchy"));
        }
        return errorMap;
    }

    /**
     * Raises when any classification returned for this name has a different URI, so saving a
     * classification under its own existing name, as an update does, passes.
     */
    @Override
    public void validateUniqueName(Classification classification) {
        List<Classification> items = metamodelRepository.findByName(Classification.class, classification.getName());
        for (Classification item : items) {
            if (!item.getUri().equals(classification.getUri())) {
                ServiceCommon.raiseObjectExistsException(classification.getName(), "This name is already in use.");
            }
        }
    }

    /**
     * Enforces obsolescence in both directions. A non-obsolete classification may not sit under an
     * obsolete parent, and an obsolete classification may not have any non-obsolete child among
     * those referencing it. Each case raises at the first offender found.
     */
    private void checkIfParentObsoleteAndChildNotObsolete(Classification classification, Classification parent) {
        if (null != parent && !classification.isObsolete() && parent.isObsolete()) {
            ServiceCommon.raiseObjectNotFoundException(classification.getName(), "An obsolete parent classification can't have a non-obsolete child classification.");
        }
        if (classification != null && classification.isObsolete()) {
            List<Classification> subClassifications = getChildrenOfClassification(classification);
            for (Classification cl : subClassifications) {
                if (!cl.isObsolete()) {
                    ServiceCommon.raiseObjectNotFoundException(cl.getName(), "An obsolete parent classification can't have a non-obsolete child classification.");
                }

            }
        }
    }

    /**
     * Returns a new ArrayList holding the repository's result.
     */
    private List<Classification> getChildrenOfClassification(Classification classification) {
        return new ArrayList<Classification>(metamodelRepository.findByClassificationReference(Classification.class, classification.getIdentifier(), new ArrayList<String>()));
    }

    /**
     * Records the message under key when a map is given and raises it otherwise.
     */
    private void handleObjectNotFoundException(Map<String, Object> errorMap, String key, String value) {
        if (errorMap != null) {
            errorMap.put(key, value);
        } else {
            ServiceCommon.raiseObjectNotFoundException(key, value);
        }
    }


    /*
     * Checks whether the first attribute is not a null attribute and both
     * attributes have the same primitive.
     */
    private boolean attributesHaveSamePrimitive(Attribute attribute, Attribute other) {
        Primitive primitive = attribute.getPrimitive();
        if (!attribute.isNullAttribute() && other.getPrimitive().equals(primitive)) {
            return true;
        }
        return false;
    }

}
