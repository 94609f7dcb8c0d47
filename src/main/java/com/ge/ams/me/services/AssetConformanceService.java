/*
 * Checks a proposed asset (the dto) against its stored version and the metamodel, and returns a
 * map of error messages keyed by asset, attribute, structure, tag or event name. The two-argument
 * validate runs the checks in a fixed order: tenant URI, name, event, state, specification type,
 * state editability, event-required moves, parent change, attributes, structures, obsolete links,
 * cycles and meters. Some checks add to the map through updateErrorMap, while others report
 * through Checks or ServiceCommon calls. The baseTypes map, filled by init after injection, picks
 * the service that lists a specification's attributes.
 */
package com.ge.ams.me.services;

import com.ge.ams.common.Checks;
import com.ge.ams.common.Message;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.asset.Asset;
import com.ge.ams.domain.asset.Member;
import com.ge.ams.domain.constraints.Constraint;
import com.ge.ams.domain.metamodel.AssetMeter;
import com.ge.ams.domain.metamodel.Attribute;
import com.ge.ams.domain.metamodel.BaseType;
import com.ge.ams.domain.metamodel.Classification;
import com.ge.ams.domain.metamodel.Part;
import com.ge.ams.domain.metamodel.State;
import com.ge.ams.domain.metamodel.Structure;
import com.ge.ams.domain.metamodel.Template;
import com.ge.ams.me.Assets;
import com.ge.ams.me.BaseTypes;
import com.ge.ams.me.Classifications;
import com.ge.ams.me.Parts;
import com.ge.ams.me.StandardAttributes;
import com.ge.ams.me.States;
import com.ge.ams.me.Structures;
import com.ge.ams.me.Templates;
import com.ge.ams.repository.EventRepository;
import com.ge.ams.repository.GroupRepository;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Add additional conformance evaluations here
 * 
 */
@Component
@Transactional(propagation = Propagation.REQUIRED, readOnly = true)
public class AssetConformanceService extends ServiceBase {
    @Autowired
    private Structures structureService;
    @Autowired
    private StandardAttributes standardAttributeService;
    @Autowired
    private Classifications classService;
    @Autowired
    private Parts partService;
    @Autowired
    private Templates templateService;

    @Autowired
    private Assets assetService;

    @Autowired
    private States stateService;
    
    @Autowired
    private GroupRepository groupRepository;
    
    @Autowired
    private EventRepository eventRepository;

    /**
     * Keyed by the concrete specification class; getAttributesToBeVerified looks up
     * type.getClass() here, so only Classification, Template and Part types registered in init
     * resolve to a service.
     */
    private Map<Class, BaseTypes> baseTypes = new HashMap<>();

    @PostConstruct
    private void init() {
        // The injected services are cast to BaseTypes so that getAllAttributes can be called on
        // whichever one matches the type's class.
        baseTypes.put(Classification.class, (BaseTypes) classService);
        baseTypes.put(Template.class, (BaseTypes) templateService);
        baseTypes.put(Part.class, (BaseTypes) partService);
    }

    /**
     * asset is the stored version and may be null for a new asset; dto holds the incoming values.
     * The map returned is empty when noValidationRequired is true, and also when no check found an
     * error.
     */
    public Map<String, Object> validate(Asset asset, Asset dto) {
        Map<String, Object> errors = new HashMap<>();
        if (noValidationRequired()) {
            return errors;
        }
        // Checks that the dto's identifier is not already used by an asset in another tenant.
        metamodelRepository.validateIfUriExistsInAnotherTenant(Asset.class, dto.getIdentifier());
        validateUniqueName(dto, errors);

        // Validate event
        validateEvent(dto, errors);

        validateIfStateExist(dto, errors);

        updateErrorIfTypeNotExists(dto, errors);

        validateState(asset, dto, errors);

        validateRequireEventForStructure(asset, dto, errors);

        validateParentChange(asset, dto, errors);

        updateErrorsBasedOnAttributeDefinedFromSpecification(dto, errors);

        updateErrorsBasedOnTemplate(dto, errors);

        updateErrorsWhenObsoleteEntitiesAreAttached(dto, errors);

        updateErrorsWhenUnObsoletePropagateAssetHasObsoletParent(dto, errors);

        updateErrorsIfCyclicDependencyExists(dto, errors);

        updateErrorsOnMeters(dto, errors);

        return errors;
    }

    // Validates asset name is unique
    private void validateUniqueName(Asset asset, Map<String, Object> errors) {

        // Every asset with the same name is compared by URI, so the asset may keep its own name; a
        // dto with a null URI matches no item, so any same-named asset is reported.
        List<Asset> items = metamodelRepository.findByName(Asset.class, asset.getName());
        for (Asset item : items) {
            if (!item.getUri().equals(asset.getUri())) {
                ServiceCommon.raiseObjectExistsException(asset.getName(), "This asset name is already in use.");
            }
        }
    }

    /**
     * 1. Test if part number exist. and test if it is serialized.
     * 
     * @param asset
     * @param errors
     */
    private void updateErrorIfTypeNotExists(Asset asset, Map<String, Object> errors) {
        // Empty assets skip the specification check, as they do in the other attribute and
        // obsolete checks.
        if (asset.isEmpty()) {
            return;
        }
        String typeUri = asset.getTypeUri();
        if (typeUri == null) {
            // no need to verify.
            return;
        }

        // The specification is resolved from the asset, and must exist and be non-obsolete before
        // the Part check reads it.
        BaseType type = assetService.getType(asset);

        // If the specification is missing or obsolete, then throw an exception.
        ServiceCommon.checkNotNull(type, asset.getTypeUri(), "specification does not exist in system");
        Checks.check(!type.isObsolete(), Message.UNPROCESSABLE_ENTITY, new Object[]{type.getName(),
                String.format("You can’t link an asset to an obsolete %s", type.getClass().getSimpleName())});

        // Only Part specifications carry the serialized rule; Classification and Template types
        // pass after the obsolete check.
        if (type instanceof Part) {
            Checks.check(((Part) type).isSerialized(), Message.UNPROCESSABLE_ENTITY, new Object[]{"error",
                    "You can’t link an asset to a non-serialized Part Number."});
        }
    }

    /**
     * This method will validate if an asset will lead to cyclic dependency if attached to its parent.
     * 
     * @param asset
     * @param errors
     */
    private void updateErrorsIfCyclicDependencyExists(Asset asset, Map<String, Object> errors) {
        // Walks up from the new parent looking for the asset itself; for A under B under C, giving
        // C the parent A calls hasCycle(A, C), which reaches B, then C, and returns true.
        if (asset.getParentUri() != null && asset.getUri() != null && hasCycle(asset.getParentUri(), asset.getUri())) {
            updateErrorMap(errors, asset.getName(), String.format("The asset %s is already in use in the same Asset Structure .", asset.getName()));
        }
    }

    /**
     * Recursion follows parent URIs one stored asset at a time and stops at a null parent or an
     * asset that cannot be loaded, so depth equals the length of the ancestor chain.
     */
    private boolean hasCycle(String current, String checkWith) {
        if (current == null) {
            return false;
        }
        if (checkWith.equals(current)) {
            return true;
        }
        Asset asset = assetService.get(Identifier.parse(current));

        return asset != null && hasCycle(asset.getParentUri(), checkWith);
    }

    /**
     * Add assetError if the asset is being unobsoleted , but it's parent asset is obsolete.
     * 
     * @param asset
     * @param errors
     */
    private void updateErrorsWhenUnObsoletePropagateAssetHasObsoletParent(Asset asset, Map<String, Object> errors) {
        if (asset.isEmpty()) {
            return;
        }
        if (asset.getIdentifier() == null) {
            return;
        }

        // Only the change from obsolete in storage to non-obsolete in the dto is checked; other
        // transitions pass this rule.
        Asset original = assetRepository.findById(asset.getIdentifier());
        if (original != null && original.isObsolete() && !asset.isObsolete()) {

            Asset parent = assetService.getParent(asset);
            if (parent != null && parent.isObsolete()) {
                updateErrorMap(errors, asset.getName(),
                        "You can't un-obsolete an asset if its parent is obsolete.");
            }
        }
    }

    /**
     * We cannot link or unlink an asset if it is obsolete.
     * 
     * @param asset
     * @param errors
     */
    private void updateErrorsWhenObsoleteEntitiesAreAttached(Asset asset, Map<String, Object> errors) {
        if (asset.isEmpty()) {
            return;
        }

        if (asset.getIdentifier() == null) {
            return;
        }

        Asset parent = assetService.getParent(asset);
        // Parent and asset must share the same obsolete flag; an obsolete parent with a live
        // child, or the reverse, is reported under the key "asset-parent".
        if (parent != null && parent.isObsolete() != asset.isObsolete()) {
            updateErrorMap(errors, asset.getName() + "-" + parent.getName(), "Obsolete asset can not be linked to another asset.");
        }
    }

    /*
     * Don't assume any structure associated this asset's parent is by part number, it could be specified
     * like a template.
     */
    public void validateBasedOnStructure(Asset asset, Map<String, Object> errors) {
        // Called for a parent that may not exist, so a null asset returns with no error.
        if (asset == null) {
            return;
        }
        if (asset.isEmpty()) {
            return;
        }

        Structure structure = structureService.getStructureAssociatedWithAssetIfExists(asset);

        if (structure == null) {
            return;
        }

        if (structure.getSpecificationUri() == null) {
            // Just a name.
            return;
        }

        if (asset.getParentUri() == null) {
            // does not have a parent.. So not validating asset against structure.
            return;
        }

        // Identifier.from gives an object whose class tells the specification kind, and the
        // repository then loads the full record with its alternates; if none is found, no branch
        // below matches and nothing is reported.
        BaseType baseType = Identifier.from(structure.getSpecificationUri());
        baseType = metamodelRepository.findBy(baseType.getClass(), baseType.getIdentifier());

        // Classification and Template specifications need an exact match of the asset's type URI,
        // while a Part also accepts alternates.
        if (Classification.class.isInstance(baseType)) {
            if (!structure.getSpecificationUri().equals(asset.getTypeUri())) {
                updateErrorMap(errors, structure.getName(), "Asset specification does not match with Structure.");
            }
        } else if (Part.class.isInstance(baseType)) {
            // For part P with alternates [P2] and structure alternates [P3], an asset typed P, P2
            // or P3 passes and any other type is reported.
            List<String> partUris = new ArrayList<>();
            partUris.add(baseType.getUri());

            partUris.addAll(((Part) baseType).getAlternate());
            partUris.addAll(structure.getAlternate());
            if (!partUris.contains(asset.getTypeUri())) {
                updateErrorMap(errors, structure.getName(), "Asset specification does not match with Structure.");
            }
        } else if (Template.class.isInstance(baseType)) {
            if (!structure.getSpecificationUri().equals(asset.getTypeUri())) {
                updateErrorMap(errors, structure.getName(), "Asset's template does not match with Structure.");
            }
        }

    }

    /**
     * Checks the parent, the asset itself and each direct child against their structures, then
     * each member against the structures below the asset.
     */
    public void updateErrorsBasedOnTemplate(Asset asset, Map<String, Object> errors) {

        // Validate against the structure associated with the parent.
        validateBasedOnStructure(assetService.getParent(asset), errors);

        // Validate against the structure associated with self.
        validateBasedOnStructure(asset, errors);

        List<Asset> children = assetService.getChildren(asset.getUri());
        for (Asset child : children) {
            validateBasedOnStructure(child, errors);
        }


        Map<String, Member> membersMap = asset.getMembersMap();
        List<Structure> structures = structureService.getStructuresFromAssetBelow(asset);
        for (Structure childStructure : structures) {

            // Members are matched to structures by structure name; a structure with no member of
            // that name gets a null member and is skipped.
            validateMemberAgainstStructure(childStructure, membersMap.get(childStructure.getName()), errors);
        }
    }

    private void validateMemberAgainstStructure(Structure structure, Member member, Map<String, Object> errors) {

        // Only structures with a specification URI are checked, and only when the resolved
        // specification is a non-serialized Part.
        if (member == null || structure.getSpecificationUri() == null) {
            return;
        }

        BaseType baseType = Identifier.from(structure.getSpecificationUri());
        baseType = metamodelRepository.findBy(baseType.getClass(), baseType.getIdentifier());

        if (Part.class.isInstance(baseType) && !((Part) baseType).isSerialized()) {

            // A member's non-serialized part URIs must all lie in the allowed set; members {P, X}
            // against allowed {P, P2} leave {X}, reported as "X is not defined in structure".
            Set<String> partUris = new HashSet<String>(member.getNonSerilizedParts().keySet());

            List<String> alternateUris = new ArrayList<>(structure.getAlternate());
            alternateUris.add(baseType.getUri());
            alternateUris.addAll(((Part) baseType).getAlternate());

            Sets.SetView<String> difference = Sets.difference(partUris, new HashSet<>(alternateUris));

            if (!difference.isEmpty()) {
                updateErrorMap(errors, structure.getName(), Joiner.on(", ").join(difference) + " is not defined in structure");
            }
        }
    }

    public void updateErrorsBasedOnAttributeDefinedFromSpecification(Asset asset, Map<String, Object> errors) {
        if (asset.isEmpty()) {
            return;
        }

        // Each attribute from the standard and specification lists is checked against its
        // constraints and then for a data type clash with the asset's own attribute.
        Map<String, Attribute> toBeVerified = getAttributesToBeVerified(asset);

        for (Map.Entry<String, Attribute> entry : toBeVerified.entrySet()) {

            Attribute attribute = entry.getValue();
            Attribute attributeFromAsset = asset.getAttribute(attribute.getName());

            updateErrorsBasedOnAttributeConstraints(errors, attribute, attributeFromAsset);

            updateErrorBasedOnAttributeTypeCollision(errors, attribute, attributeFromAsset, assetService.getType(asset));
        }
    }

    private void updateErrorBasedOnAttributeTypeCollision(Map<String, Object> errors, Attribute attribute, Attribute attributeFromAsset,
            BaseType baseType) {
        if (attributeFromAsset == null) {
            return;
        }

        // An asset-level attribute with no primitive has each value passed to the specification
        // attribute's serialize; this branch adds nothing to errors itself.
        if (attributeFromAsset.getPrimitive() == null) { // Meaning this attribute is defined at asset level.
            List<?> attributeFromAssetValues = attributeFromAsset.getValues();
            if (!CollectionUtils.isEmpty(attributeFromAssetValues)) {
                for (Object value : attributeFromAssetValues) {
                    attribute.serialize(value);
                }
            }

        } else if (attributeFromAsset.getPrimitive() != attribute.getPrimitive()) {

            // The asset's attribute and the specification's attribute share a name but have
            // different primitives, so the error names the linked specification's kind.
            updateErrorMap(errors, attribute.getName(), "An attribute with the same " +
                    "name but with a different data type (e.g. String, Number, etc) already exists in a linked " + baseType.getClass().getSimpleName() + ".");
        }
    }

    private void updateErrorsBasedOnAttributeConstraints(Map<String, Object> errors, Attribute attribute, Attribute attributeFromAsset) {
        // When the asset lacks the attribute, each constraint is run with null values rather than
        // being skipped.
        List<Constraint.Violation> violations = validateConstraintForEachAttribute(attribute,
                attributeFromAsset == null ? null : attributeFromAsset.getValues());

        for (Constraint.Violation violation : violations) {
            updateErrorMap(errors, violation.key, violation.description);
        }

    }

    /**
     * Standard Asset attributes come first, keyed by lower-case name; specification attributes are
     * added only for keys not already present, after removing those that are standard attributes
     * of the specification's own class.
     */
    public Map<String, Attribute> getAttributesToBeVerified(Asset asset) {
        // Convert the standard asset attributes to map
        Map<String, Attribute> toBeVerified = convertToMap(standardAttributeService
                .getStandardAttribute(Identifier.uriFor(Asset.class)).getAttributes());

        // Convert the attributes from type to map
        BaseType type = assetService.getType(asset);

        // With no resolved specification, only the standard Asset attributes are verified.
        if (type != null) {

            List<Attribute> allAttributes = baseTypes.get(type.getClass()).getAllAttributes(type);

            Map<String, Attribute> attributesFromType = convertToMap(allAttributes);

            List<Attribute> standardAttributes = standardAttributeService.getStandardAttribute(Identifier.uriFor(type.getClass())).getAttributes();
            for (Attribute standardAttribute : standardAttributes) {
                // With specification attributes {"serial", "name"} and "name" standard for its
                // class, only "serial" stays, and it is added unless Asset already has it.
                attributesFromType.remove(standardAttribute.getLowerCaseName());
            }

            for (Map.Entry<String, Attribute> entry : attributesFromType.entrySet()) {

                if (!toBeVerified.containsKey(entry.getKey())) {
                    toBeVerified.put(entry.getKey(), entry.getValue());
                }
            }

        }

        return toBeVerified;

    }

    /**
     * Collects the violations of every constraint in the attribute's order; an attribute without
     * constraints yields an empty list.
     */
    public List<Constraint.Violation> validateConstraintForEachAttribute(Attribute attribute, List<?> values) {
        List<Constraint.Violation> results = new ArrayList<>();
        for (Constraint each : attribute.constraints()) {

            results.addAll(each.validate(values));
        }
        return results;
    }

    private Map<String, Attribute> convertToMap(List<Attribute> attributes) {
        Map<String, Attribute> attributeMap = new HashMap<>();
        for (Attribute attribute : attributes) {
            // Keys are lower-case names, so attributes differing only in case share one entry and
            // the later one wins.
            attributeMap.put(attribute.getLowerCaseName(), attribute);
        }

        return attributeMap;
    }

    /**
     * Messages for the same key are joined: an existing "a" plus a new "b" becomes "a; b".
     */
    private void updateErrorMap(Map<String, Object> errors, String key, String errorMessage) {
        Object value = errors.get(key);
        if (value != null) {
            value = value + "; " + errorMessage;
        } else {
            value = errorMessage;
        }
        errors.put(key, value);
    }



    /**
     * Checks that source tag ids and meter keys are each unique per asset, ignoring case.
     */
    private void updateErrorsOnMeters(Asset asset, Map<String, Object> errors) {
        List<AssetMeter> ams = asset.getMeters();

        // asset has no meter.
        if (CollectionUtils.isEmpty(ams)) {
            return;
        }

        Set<String> tagIds = new HashSet<>();
        Set<String> meterKeys = new HashSet<>();
        for (AssetMeter am : ams) {
            // Blank tag ids are not compared, so several meters may have none.
            if (StringUtils.isNotBlank(am.getSourceTagId())) {
                // Tags "T1" and then "t1" collide; the error is keyed "t1" and checking stops at
                // the first duplicate tag.
                if (tagIds.contains(am.getSourceTagId().toLowerCase())) {
                    updateErrorMap(errors, am.getSourceTagId(),
                            "You can't assign the same Data Source Tag to more than one Meter for an asset.");
                    return;
                }
                tagIds.add(am.getSourceTagId().toLowerCase());
            }
            // Meter keys are lower-cased without a blank check, and the loop ends at the first
            // duplicate key.
            if (meterKeys.contains(am.getMeterKey().toLowerCase())) {
                updateErrorMap(errors, am.getMeterKey(), "A Meter on this asset already has that Meter Key.");
                break;
            }
            meterKeys.add(am.getMeterKey().toLowerCase());
        }

    }

    /**
     * Checks that the asset exists and then that every given group exists; all missing group URIs
     * form one comma-joined key.
     */
    public Map<String, Object> validate(Identifier assetIdentifier, List<String> groupUris) {
    	Map<String, Object> errors = new HashMap<>();
        if (noValidationRequired()) {
            return errors;
        }
        Asset asset = assetRepository.findById(assetIdentifier);
        if (asset == null) {
        	updateErrorMap(errors, assetIdentifier.getUri(), "Asset does not exist.");
            return errors;
        }
        
        List<String> doesNotExists = groupRepository.findGroupsNotExist(groupUris);
        if (!doesNotExists.isEmpty()) {
            updateErrorMap(errors, Joiner.on(",").join(doesNotExists), "Groups do not exist.");
            return errors;
        }
        
        return errors;
    }
    
    /**
     * A state URI that resolves to no state is reported through ServiceCommon.checkNotNull; an
     * asset with no state URI passes.
     */
    private void validateIfStateExist(Asset asset, Map<String, Object> errors) {
        if (asset.getStateUri() != null) {
            State inState = getState(asset);

            // If the asset refers to a state that does not exist, then throw an exception.
            ServiceCommon.checkNotNull(inState, asset.getStateUri(), "state does not exist in system");
        }
    }

    /**
     * 
     * # Modifying an asset requires an explicit event only at the lowest level where the physical location
     * of an asset has changed.
     * 
     * @param asset
     * @param dto
     */
    private void validateRequireEventForStructure(Asset asset, Asset dto, Map<String, Object> errors) {
        // An empty dto moves nothing, so no event is required.
        if (dto.isEmpty()) {
            return;
        }
        // dto is non-empty here, so this branch runs for any stored asset that is not empty; a
        // null or empty stored asset falls to the new-attachment branch.
        if (asset != null && (!asset.isEmpty() || dto.isEmpty())) {

            // If original parent and newly attached parent are different.. Or even if xml structure has no changed. if
            // explicit parent uri has changed then we assume we will check the event validation based on from event state.
            if (!Strings.nullToEmpty(dto.getParentUri()).equals(Strings.nullToEmpty(asset.getParentUri()))) {
                // Parent is attached newly. this means structure is also moving. So ensure the a new event is selected,
                // otherwise throw exception.

                Asset parent = assetService.getParent(dto); // Attached parent.

                // When the dto has no resolvable parent, the original parent's state and event are
                // used instead.
                if (parent == null) {
                    parent = assetService.getParent(asset); // Original parent..
                }

                State state = getState(asset);
                State parentState = getState(parent);

                // An event is required if either the asset's stored state or the parent's state
                // requires one.
                if ((state != null && state.isRequireEvent()) || (parentState != null && parentState.isRequireEvent())) {
                    // Fails when the dto has no event, or when its event differs from the parent's
                    // current event after treating null as empty.
                    boolean fail = dto.getCurrentEvent() == null ? true : !Strings.nullToEmpty(dto.getCurrentEvent())
                            .equals(Strings.nullToEmpty(parent.getCurrentEvent()));

                    Checks.check(!fail, Message.INVALID_OPERATION, new Object[]{"state", "You must designate an Event before you can save your changes."});
                }
            }
        } else {
            // For a new or empty stored asset, only the state of the parent being attached decides
            // whether an event is required.
            Asset parent = assetService.getParent(dto);
            if (parent != null) {
                State state = getState(parent);
                // Structure is moving. so validate if event is provided and must be same as asset from-event.
                if (state != null && state.isRequireEvent()) {
                    boolean fail = dto.getCurrentEvent() == null ? true : !Strings.nullToEmpty(dto.getCurrentEvent())
                            .equals(Strings.nullToEmpty(parent.getCurrentEvent()));
                    Checks.check(!fail, Message.INVALID_OPERATION, new Object[]{"state", "You must designate an Event before you can save your changes."});
                }
            }

        }
    }

    /**
     * validate the current state of the updated asset and if the new event and transition events matches if the
     * current state has required event for transitions
     * 
     * @param asset
     * @param dto
     */
    private void validateState(Asset asset, Asset dto, Map<String, Object> errors) {

        // The incoming state is null when the dto has no state URI.
        State inState = getState(dto);

        if (asset != null && asset.getStateUri() != null) {
            State state = stateService.get(Identifier.parse(asset.getStateUri()));
            // The update is allowed if either the incoming state or the stored state allows
            // editing the asset.
            Checks.check((inState != null && inState.isEditAsset()) || state.isEditAsset(), Message.UNPROCESSABLE_ENTITY,
                    new Object[]{"error", "You can't update an asset in this state."});

            // Passes true to checkEvent when the stored state requires an event and a non-empty
            // dto carries none.
            Checks.checkEvent(!dto.isEmpty() && state.isRequireEvent() && null == dto.getCurrentEvent(), Message.UNPROCESSABLE_ENTITY,
                    new Object[]{"error", "You must designate an Event before you can save your changes."});

        }

    }

    /**
     * Validates the given event for the asset.
     */
    public Map<String, Object> validateAssetEvent(Identifier assetIdentifier, String eventUri) {
    	// Reports an unknown asset first and returns at once; a blank event URI is accepted
    	// without lookup.
    	Map<String, Object> errors = new HashMap<>();
        Asset asset = assetRepository.findById(assetIdentifier);
        if (asset == null) {
        	updateErrorMap(errors, assetIdentifier.getUri(), "Asset does not exist.");
            return errors;
        }
        if (StringUtils.isNotBlank(eventUri) && !eventRepository.exists(eventUri)) {
            updateErrorMap(errors, eventUri, "Please associate a valid event with the asset before saving.");
        }
        return errors;
    }

    /**
     *
     * @param asset
     * @param errors
     */
    public Map<String, Object> validateEvent(Asset asset, Map<String, Object> errors) {
        // Returns the same map it was given, with at most one entry added for an unknown non-blank
        // event.
        if (StringUtils.isBlank(asset.getCurrentEvent())) {
            return errors;
        }

        if (eventRepository.exists(asset.getCurrentEvent())) {
            return errors;
        }
        updateErrorMap(errors, asset.getCurrentEvent(), "Please associate a valid event with the asset before saving.");

        return errors;
    }

    private State getState(Asset asset) {
        // Yields null when the asset has no state URI, which callers read as no state rules to
        // apply.
        return asset.getStateUri() == null ? null : stateService.get(Identifier.parse(asset.getStateUri()));
    }

    private void validateParentChange(Asset asset, Asset dto, Map<String, Object> errors) {
        // Reports only a switch between two non-null, different parents; adding a parent where
        // none was stored or removing one is not reported here.
        if (asset != null && asset.getParentUri() != null && dto.getParentUri() != null && !asset.getParentUri().equals(dto.getParentUri())) {
            Asset parent = assetRepository.findById(Identifier.parse(asset.getParentUri()));
            // The message names the stored parent, loaded again by its URI.
            updateErrorMap(errors, asset.getName(), String
                    .format("%s already has asset %s as a parent. You must remove the original parent asset before you can assign a new parent asset.",
                            asset.getName(), parent.getName()));
        }
    }
}
