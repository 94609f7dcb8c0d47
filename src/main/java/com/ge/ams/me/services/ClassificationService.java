/*
 * Creates, updates, deletes and queries classifications, and resolves their hierarchy and
 * inherited attributes. Create and update check the name first, then ask the conformance service
 * for cycle and conformance errors and throw one InternationalizedException carrying whatever it
 * collected. Update also works out new attribute names and changed required flags from the
 * incoming copy before overwriting the stored entity, and hands them to the propagation service.
 * populateAttributesMapWithParent resolves inheritance by filling a map root-first, keyed by
 * lower-case name, so nearer classifications override ancestors. Writes are audited with their new
 * and old JSON.
 */
package com.ge.ams.me.services;

import com.ge.ams.common.InternationalizedException;
import com.ge.ams.common.JsonMapper;
import com.ge.ams.common.Message;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.QueryParameter;
import com.ge.ams.domain.metamodel.Attribute;
import com.ge.ams.domain.metamodel.BaseType;
import com.ge.ams.domain.metamodel.Classification;
import com.ge.ams.domain.query.QueryResult;
import com.ge.ams.me.Auditing;
import com.ge.ams.me.BaseTypes;
import com.ge.ams.me.ClassificationConformance;
import com.ge.ams.me.Classifications;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service implementation that handles Classification related operations.
 */
@Component
@Transactional(propagation = Propagation.REQUIRED)
public class ClassificationService extends SavableService<Classification> implements Classifications, BaseTypes {

    /**
     * Produces the error maps that validateCycle and validate in this class turn into exceptions,
     * and checks name uniqueness.
     */
    @Autowired
    private ClassificationConformance classificationConformanceService;

    /**
     * Used only by update, to push new attribute names and changed required flags through the
     * hierarchy.
     */
    @Autowired
    private ClassificationAttributePropagationService propagationService;

    @Override
    @Transactional(readOnly = true)
    public Classification get(Classification classif) {
        return get(classif.getIdentifier());
    }

    /**
     * Callers in this class treat a null result as not found.
     */
    @Override
    public Classification get(Identifier identifier) {
        return metamodelRepository.findBy(Classification.class, identifier);
    }

    /**
     * Get all hierarchy of Classification
     *
     * @param includeInheritedAttribute Set this true for include attribute of the parent
     */
    @Override
    public List<Classification> getHierarchy(Identifier identifier, int levelOfChildren, boolean includeParents, boolean includeInheritedAttribute) {
        return getHierarchyWithInheritedAttributes(identifier, levelOfChildren, includeParents, includeInheritedAttribute);
    }

    /**
     * Get all hierarchy of Classification and include attribute of the parent
     */
    @Override
    public List<Classification> getHierarchy(Identifier identifier, int levelOfChildren, boolean includeParents) {
        // always serialize the attributes inherited from the ancestor classifications as well
        return getHierarchyWithInheritedAttributes(identifier, levelOfChildren, includeParents, true);
    }

    /**
     * Name checks run before the save, while the cycle and conformance checks run after it, so the
     * classification is already in the repository when they load classifications by URI. An audit
     * entry with a blank old value is written only for a non-null saved result.
     */
    @Override
    Classification create(Classification classification) {
        metamodelRepository.validateIfUriExistsInAnotherTenant(classification.getClass(), classification.getIdentifier());
        validateClassificationName(classification);

        Classification result = metamodelRepository.save(classification);

        validateCycle(classification);
        validate(classification);
        if (result != null)
            audit("CREATE", result.getUri(), "NA", ServiceCommon.getJson(result),
                    Auditing.BLANK_JSON);
        return result;
    }


    @Override
    public Classification update(Classification dto) {
        validateClassificationName(dto);
        // Loads the stored entity, which is then mutated in place from the dto and saved.
        Classification classification = find("classification", dto);
        String oldValue = ServiceCommon.getJson(classification);
        // Both diffs must be computed before setAttributes below; once the stored entity holds the
        // dto's attributes, there would be nothing left to compare. Example: stored [Size] and
        // incoming [Size, Color] give additions ["color"] in lower case.
        List<String> additionsForPropagate = findAttributesForPropagate(classification, dto);
        List<String> requiredChangesForPropagate = findRequiredChangesForPropagate(classification, dto);
        // Captured before setParentUri so that propagation can tell the previous parent from the
        // new one.
        String originalParentUri = classification.getParentUri();

        classification.setTags(dto.getTags());
        classification.setName(dto.getName());
        classification.setDescription(dto.getDescription());
        classification.setAttributes(dto.getAttributes());
        classification.setObsolete(dto.isObsolete());
        classification.setParentUri(dto.getParentUri());

        // The cycle check runs before propagation, so attributes are never propagated along a
        // parent chain that loops back.
        validateCycle(classification);
        propagationService.performAttributePropagation(classification, additionsForPropagate, requiredChangesForPropagate, originalParentUri);

        validate(classification);
        metamodelRepository.save(classification);
        audit("UPDATE", classification.getUri(), "NA", ServiceCommon.getJson(classification),
                oldValue);
        return classification;
    }

    /**
     * An empty or null map passes; any entry becomes a VIOLATED_CONSTRAINTS exception carrying the
     * whole map.
     */
    private void validateCycle(Classification classification) {
        Map<String, Object> errors = classificationConformanceService.validateCycle(classification);
        if (MapUtils.isNotEmpty(errors)) {
            throw new InternationalizedException(Message.VIOLATED_CONSTRAINTS, errors);
        }
    }
    /**
     * Same conversion as validateCycle, applied to the full conformance check.
     */
    private void validate(Classification classification) {
        Map<String, Object> errors = classificationConformanceService.validate(classification);
        if (MapUtils.isNotEmpty(errors)) {
            throw new InternationalizedException(Message.VIOLATED_CONSTRAINTS, errors);
        }
    }

    /**
     * With deleteChildren false only the classification itself is listed (level 1); otherwise its
     * whole subtree is. The list runs parent before children, so reversing it deletes the deepest
     * ones first and each parent has lost its children before validateDependency checks it.
     * Example: A with child B, which has child C, gives [A, B, C], deleted as C, B, A. With
     * deleteChildren false, a classification that still has children is rejected.
     */
    @Override
    public void delete(Classification clazz, boolean deleteChildren) {
        ServiceCommon.checkIdentity("type", clazz);
        Identifier identifier = clazz.getIdentifier();
        List<Classification> listToDelete = getHierarchy(identifier, deleteChildren ? Integer.MAX_VALUE : 1, false, false);
        for (Classification each : Lists.reverse(listToDelete)) {
            deleteEachClassification(each);
        }
    }

    /**
     * Passes no query parameter, so all root classifications are returned.
     */
    @Override
    public List<Classification> getRootClasses() {
        return metamodelRepository.getAllRootClassifications(null).items;
    }

    /**
     * The branches are tried in a fixed order: identifier, name, reference, root-only, rootOf, and
     * otherwise all classifications. Only the first matching kind of parameter takes effect.
     */
    @Override
    public QueryResult<Classification> query(QueryParameter queryParameter) {
        QueryResult<Classification> queryResult = new QueryResult<Classification>();
        Classification resultType = null;

        if (queryParameter.isByIndentifier()) {
            resultType = get(queryParameter.getIdentifier());
        } else if (queryParameter.isByName()) {
            queryResult = metamodelRepository.findByName(Classification.class, queryParameter.getName(), queryParameter.getRange());
        } else if (queryParameter.isByReference()) {
            queryResult = metamodelRepository.findByClassificationReference(Classification.class, queryParameter.getSpecification(), queryParameter.getTags(), queryParameter.getRange());
        } else if (queryParameter.isRootOnly()) {
            queryResult = metamodelRepository.getAllRootClassifications(queryParameter);
        } else if (queryParameter.getRootOf() != null) {
            resultType = getRoot(queryParameter.getRootOf());
        } else {
            queryResult = metamodelRepository.getAllClassifications(queryParameter);
        }

        // The identifier and rootOf branches yield at most one classification, which is appended
        // to the fresh result with total raised by one; if none was found, the result stays empty.
        if (resultType != null) {
            queryResult.items.add(resultType);
            queryResult.total += 1;
        }
        return queryResult;
    }

    /**
     * Follows parentUri links up to a classification with no parent. If any link fails to load,
     * the result is null rather than a partial root.
     */
    private Classification getRoot(Identifier identifier) {
        Classification classification = get(identifier);
        if (classification == null) {
            return null;
        }
        String parentUri = classification.getParentUri();
        return parentUri == null ? classification : getRoot(Identifier.parse(parentUri));
    }

    /**
     * Uses the resolved attribute map, so inherited defaults appear too and overridden ones take
     * the nearer value. Keys are the attributes' own names, and attributes whose getValues() is
     * null are left out. Insertion order keeps ancestor-declared names first, because re-putting
     * an existing key in a LinkedHashMap does not move it.
     */
    @Override
    public LinkedHashMap<String, List<?>> getDefaultValueAttributesMap(Classification classification) {
        LinkedHashMap<String, Attribute> map = new LinkedHashMap<String, Attribute>();
        populateAttributesMapWithParent(map, classification);
        LinkedHashMap<String, List<?>> valueMap = new LinkedHashMap<String, List<?>>();
        for (Attribute attribute : map.values()) {
            if (attribute.getValues() != null) {
                valueMap.put(attribute.getName(), attribute.getAttributeValues());
            }
        }
        return valueMap;
    }

    /**
     * The names in additions are looked up as lower-case keys of the resolved map, matching the
     * lower-case names that findAttributesForPropagate returns. Unknown names and null attributes
     * are skipped, and each match is converted with Attribute.from.
     */
    @Override
    public List<Attribute> getAdditionalAttributes(List<String> additions, Classification classification) {
        List<Attribute> additionalAttributes = Lists.newArrayList();
        LinkedHashMap<String, Attribute> allAttributes = new LinkedHashMap<String, Attribute>();
        populateAttributesMapWithParent(allAttributes, classification);

        for (String each : additions) {
            Attribute attribute = allAttributes.get(each);
            if ((attribute != null) && !attribute.isNullAttribute())
                additionalAttributes.add(Attribute.from(attribute));
        }
        return additionalAttributes;
    }

    /**
     * Excludes the classification itself. getAllAncestors collects nearest-first, starting at the
     * parent, and the list is reversed so the root comes first. Example: C under B under root A
     * gives [A, B].
     */
    public List<Classification> getAncestorList(Classification classification) {
        List<Classification> result = new ArrayList<Classification>();
        Classification parent = getParent(classification);
        if (parent != null) {
            LinkedHashMap<String, Classification> ancestors = new LinkedHashMap<String, Classification>();
            getAllAncestors(ancestors, parent);
            List<Classification> nearestFirst = new ArrayList<Classification>();
            nearestFirst.addAll(ancestors.values());
            result.addAll(Lists.reverse(nearestFirst));
        }
        return result;
    }

    /**
     * Returns null for a null classification or one without a parentUri, without touching the
     * repository.
     */
    @Override
    public Classification getParent(Classification classification) {
        if ((classification == null) || (classification.getParentUri() == null))
            return null;
        return metamodelRepository.findBy(Classification.class, Identifier.parse(classification.getParentUri()));
    }

    /**
     * Checks child classifications, templates, parts and asset instances in that order, and raises
     * on the first reference found.
     */
    private void validateDependency(Classification clazz) {
        if (metamodelRepository.hasClassification(clazz)) {
            ServiceCommon.raiseObjectHasReferenceException(clazz.getUri(), "You can't delete a Classification when it is parent to another classification.");
        }
        if (metamodelRepository.hasTemplates(clazz)) {
            ServiceCommon.raiseObjectHasReferenceException(clazz.getUri(), "You can't delete a Classification when it is linked to an Asset Structure Template.");
        }
        if (metamodelRepository.hasParts(clazz)) {
            ServiceCommon.raiseObjectHasReferenceException(clazz.getUri(), "You can't delete a Classification when it is linked to a Part Number.");
        }
        if (assetRepository.hasEntities(clazz)) {
            ServiceCommon.raiseObjectHasReferenceException(clazz.getUri(), "You can't delete a Classification when it is linked to an asset instance.");
        }
    }

    /**
     * The JSON is taken before the delete so the audit entry can record the removed state as its
     * old value.
     */
    private void deleteEachClassification(Classification clazz) {
        validateDependency(clazz);
        String oldValue = ServiceCommon.getJson(clazz);
        String uri = clazz.getUri();
        metamodelRepository.delete(clazz);
        audit("DELETE", uri, "NA", Auditing.BLANK_JSON, oldValue);
    }

    /**
     * The result is ordered as ancestors (root first, as copies), then the classification itself
     * when levelOfChildren is at least 1, then descendants down to levelOfChildren minus one
     * levels. A levelOfChildren of 0 returns only the ancestors.
     */
    private List<Classification> getHierarchyWithInheritedAttributes(Identifier identifier, int levelOfChildren, boolean includeParents, boolean includeInheritedAttribute) {
        List<Classification> result = new ArrayList<Classification>();
        Classification classification = metamodelRepository.findBy(Classification.class, identifier);
        if (classification != null) {
            if (includeParents) {
                List<Classification> ancestors = getAncestorList(classification);
                for (Classification each : ancestors) {
                    result.add(JsonMapper.copy(each));
                }
            }
            if (levelOfChildren > 0) {
                Classification cl = classification;
                // Flattening inherited attributes into the returned copy happens only when
                // ancestors are not listed separately, the classification has a parent, and
                // inheritance was asked for. Working on a copy leaves the stored entity's own
                // attribute list untouched.
                if (!includeParents && classification.getParentUri() != null && includeInheritedAttribute) {
                    List<Attribute> allAttributes = getAllAttributes(classification);
                    cl = JsonMapper.copy(classification);
                    cl.setAttributesForSerialize(allAttributes);
                }
                result.add(cl);
            }
            if (levelOfChildren > 1) {
                getChildren(classification, result, levelOfChildren - 1);
            }
        }
        return result;

    }

    /**
     * Adds all children of one classification before descending into each child. A level of 1 adds
     * only the direct children, and a level of 2 adds their children as well.
     */
    private void getChildren(Classification classification, List<Classification> result, int level) {
        List<Classification> children = getChildrenOfClassification(classification);
        if(!children.isEmpty()){
            result.addAll(children);
            if(level > 1){
                for(Classification child : children){
                    getChildren(child, result, level-1);
                }
            }
        }
    }

    /**
     * A null or empty name is raised before uniqueness is checked against other URIs.
     */
    private void validateClassificationName(Classification classification) {
        if (classification.getName() == null || classification.getName().isEmpty()) {
            ServiceCommon.raiseInvalidClassification(classification.getUri(), "You must enter a Classification name.");
        }
        classificationConformanceService.validateUniqueName(classification);

    }

    /**
     * Recurses through getParent until it reaches a classification with no parentUri.
     */
    @Override
    public Classification getRoot(Classification classification) {
        return classification.getParentUri() != null ? getRoot(getParent(classification)) : classification;
    }

    /**
     * The names from the dto are lower-cased and checked for duplicates first, which raises on the
     * first duplicate found. The stored names are then removed from the set, so what remains is
     * only the names new to this classification, in no fixed order.
     */
    private List<String> findAttributesForPropagate(Classification classification, Classification dto) {
        Set<String> attributeSet = new HashSet<String>();
        List<String> checkduplicateAttributes = new ArrayList<String>();
        for (Attribute each : dto.getAttributes()) {
            attributeSet.add(each.getLowerCaseName());
            checkduplicateAttributes.add(each.getLowerCaseName());
        }
        String attributeName = checkDuplicates(checkduplicateAttributes);
        if (null != attributeName){
            ServiceCommon.raiseObjectExistsException("Duplicate Attribute", "The attribute \"" + attributeName + "\"" + " already exists in the Classification.");
        }

        for (Attribute each : classification.getAttributes()) {
            if (each != null) {
                attributeSet.remove(each.getLowerCaseName());
            }
        }
        List<String> additions = new ArrayList<String>();
        additions.addAll(attributeSet);
        return additions;
    }

    /**
     * Matches incoming attributes by name against the stored ones and lists names whose required
     * setting differs, ignoring attributes that are new or null on the stored side.
     */
    private List<String> findRequiredChangesForPropagate(Classification classification, Classification dto) {
        List<String> changes = new ArrayList<String>();
        for (Attribute each : dto.getAttributes()) {
            Attribute existing = classification.getAttribute(each.getName());
            if (existing != null && !existing.isNullAttribute() && each.getRequired() != existing.getRequired()) {
                changes.add(each.getName());
            }
        }
        return changes;
    }

    /**
     * Compares every pair case-insensitively and ignores empty names. When several names repeat,
     * the last one found wins. Example: ["size", "color", "size"] returns "size", and ["a", "b"]
     * returns null.
     */
    private String checkDuplicates(List<String> additions) {
        String duplicateAttr = null;
        for (int i = 0; i < additions.size(); i++) {
            for (int j = i + 1; j < additions.size(); j++) {
                if (!additions.get(i).equals("") && additions.get(i).equalsIgnoreCase(additions.get(j))) {
                    duplicateAttr = additions.get(i);
                }
            }
        }
        return duplicateAttr;
    }

    /**
     * Lists classifications that reference this one, passing an empty tag list.
     */
    private List<Classification> getChildrenOfClassification(Classification classification) {
        return metamodelRepository.findByClassificationReference(Classification.class, classification.getIdentifier(), new ArrayList<String>());
    }

    /**
     * The argument must be a Classification; any other BaseType fails the cast.
     */
    @Override
    public List<Attribute> getAllAttributes(BaseType classification) {
        return getAllAttributes((Classification) classification);
    }

    /**
     * Returns the resolved map's values, with ancestor-declared names first and each name's
     * nearest definition.
     */
    @Override
    public List<Attribute> getAllAttributes(Classification classification) {
        LinkedHashMap<String, Attribute> map = new LinkedHashMap<String, Attribute>();
        populateAttributesMapWithParent(map, classification);
        return Lists.newArrayList(map.values());
    }

    // cycle safe ancestor resolve
    public boolean getAllAncestors(Map<String, Classification> ancestors, Classification classification) {
        // The map, keyed by name, acts as the visited set: meeting a name twice ends the walk with
        // false instead of recursing forever, and reaching a root returns true. The parent is
        // fetched before the check, but it is used only when the name is new.
        Classification parent = getParent(classification);
        if (ancestors.containsKey(classification.getName())) {
            return false;
        } else {
            ancestors.put(classification.getName(), classification);
        }
        return parent == null || getAllAncestors(ancestors, parent);
    }

    /**
     * Recursing into the parent before this level's loop is what lets nearer entries win. Example:
     * a parent with Weight as Number and a child with weight as String leave the key weight mapped
     * to the child's String attribute.
     */
    @Override
    public void populateAttributesMapWithParent(LinkedHashMap<String, Attribute> map, Classification classification) {
        Classification parent = null;

        if (classification.getParentUri() != null) {
            parent = metamodelRepository.findBy(Classification.class, Identifier.parse(classification.getParentUri()));
        }

        if (parent != null) {
            populateAttributesMapWithParent(map, parent);
        }

        for (Attribute attribute : classification.getAttributes()) {
            // an attribute without a primitive removes the inherited attribute
            // of the same name from this classification and its children
            if (attribute.getPrimitive() != null)
                map.put(attribute.getLowerCaseName(), attribute);
            else
                map.remove(attribute.getLowerCaseName());
        }
    }

}
