/*
 * Manages assets as a Spring service: create, read, update, delete, query, and replacing an
 * asset's group memberships. Each write runs validation and then the repository save. It then
 * stores the asset's current event in the event repository when one is set, and finally writes an
 * audit entry holding the new and old JSON. Update loads the stored asset, copies the incoming
 * fields onto it and saves that entity. Afterwards it may push obsolete or state changes down to
 * child assets through the special operations service. Deleting a non-empty asset is refused when
 * its state does not allow deletion.
 */
package com.ge.ams.me.services;

import com.ge.ams.common.Checks;
import com.ge.ams.common.InternationalizedException;
import com.ge.ams.common.Message;
import com.ge.ams.domain.AssetQueryParameters;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.asset.Asset;
import com.ge.ams.domain.metamodel.BaseType;
import com.ge.ams.domain.metamodel.DomainObjectGroup;
import com.ge.ams.domain.metamodel.Group;
import com.ge.ams.domain.metamodel.State;
import com.ge.ams.domain.query.QueryResult;
import com.ge.ams.me.Assets;
import com.ge.ams.me.Auditing;
import com.ge.ams.me.States;
import com.ge.ams.repository.AssetEventRepository;
import com.ge.ams.repository.DomainObjectGroupRepository;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * REQUIRED propagation lets each public method join a caller's transaction or start one, so the
 * saves, event records and audits of one call share a transaction.
 */
@Component
@Transactional(propagation = Propagation.REQUIRED)
public class AssetService extends SavableService<Asset> implements Assets {

	/**
	 * Produces the error maps checked by both validation helpers; an empty map means no
	 * violations.
	 */
	@Autowired
	private AssetConformanceService assetConformanceService;

	@Autowired
	private AssetEventRepository assetEventRepository;

	@Autowired
	private AssetSpecialOperationsService assetSpecialOperationService;

	@Autowired
	private DomainObjectGroupRepository domainObjectGroupRepository;

	/**
	 * Used only by delete, to load the asset's state and read whether that state allows deletion.
	 */
	@Autowired
	private States stateService;

	/*
	 * Inherited: assetRepository
	 */

	@Override
	@Transactional(readOnly = true)
	public Asset get(Asset asset) {
		// Only the identifier of the passed asset is used; its other fields are ignored.
		return get(asset.getIdentifier());
	}

	@Override
	public Asset get(Identifier identifier) {
		return assetRepository.findById(identifier);
	}

	@Override
	public Asset create(Asset asset) {

		// Null is passed as the stored asset because nothing exists yet on create.
		validateAsset(null, asset);

		Asset result = assetRepository.save(asset);

		// A null, empty or whitespace-only current event skips the event record, and the audit
		// gets "NA" as its event.
		if (StringUtils.isNotBlank(asset.getCurrentEvent())) {
			assetEventRepository.save(asset.getUri(), asset.getCurrentEvent());

			// The old value is BLANK_JSON because there was no earlier version.
			audit("CREATE", asset.getUri(), asset.getCurrentEvent(), ServiceCommon.getJson(asset), Auditing.BLANK_JSON);
		} else {
			audit("CREATE", asset.getUri(), "NA", ServiceCommon.getJson(asset), Auditing.BLANK_JSON);
		}

		return result;
	}

	@Override
	public void delete(List<Asset> entities) {

		// Each asset goes through the single delete, so each is checked and audited on its own,
		// and a refusal throws and stops the loop at that asset.
		for (Asset each : entities) {

			delete(each);
		}

	}

	/**
	 * Note since Asset doesn't have a full dataset inAsset needs to be fully
	 * populated while asset may not be.
	 */
	@Override
	public Asset update(Asset inAsset) {

		ServiceCommon.checkIdentity("asset", inAsset);

		// Throws OBJECT_NOT_FOUND when no stored asset matches the external id, so update never
		// creates an asset.
		Asset asset = Checks.checkNotNull(findById(inAsset.getExternalId()), Message.OBJECT_NOT_FOUND, "asset", inAsset.getUri() + " is not found");

		// When both versions are non-empty the name cannot change, e.g. stored "Pump-1" and
		// incoming "Pump-2" fail with INVALID_ARGUMENT.
		if (!inAsset.isEmpty() && !asset.isEmpty()) {
			Checks.check(asset.getName().equals(inAsset.getName()), Message.INVALID_ARGUMENT, "asset id", asset.getName() + "can not be changed to " + inAsset.getName());
		}

		// Must be read before copy overwrites the stored flag; afterwards the two would always
		// match and propagation would never run.
		boolean isObsoleteChange = inAsset.isObsolete() != asset.isObsolete();

		// Snapshot taken before any change, used as the audit's old value.
		String oldValue = ServiceCommon.getJson(asset);

		validateAsset(asset, inAsset);

		// Also computed before copy, for the same reason as the obsolete flag.
		boolean stateChanged = stateChanged(inAsset, asset);

		// The loaded entity is the one saved, so fields that copy does not set, such as the
		// identifier, keep their stored values.
		copy(inAsset, asset);

		// TODO: Note that Asset has no instance values of the meta model objects
		// instead Strings of their URIs. Should this be fixed by making the
		// Asset object in memory to be a true representation. So that a save
		// will automatically do what this service does? And how does the auto
		// mapping to and from the DB work? Basically it seems states Strings in
		// both to be mapped to the Object Type.
		Asset savedAsset = assetRepository.save(asset);

		if (StringUtils.isNotBlank(asset.getCurrentEvent())) {
			assetEventRepository.save(asset.getUri(), asset.getCurrentEvent());

			audit("UPDATE", asset.getUri(), asset.getCurrentEvent(), ServiceCommon.getJson(asset), oldValue);
		} else {
			audit("UPDATE", asset.getUri(), "NA", ServiceCommon.getJson(asset), oldValue);
		}

		// Runs whenever the flag flipped, in either direction.
		if (isObsoleteChange) {
			assetSpecialOperationService.propagateObsolete(asset);
		}

		// Needs both the flag just copied from the incoming asset and a real state change.
		if (asset.isPropagateState() && stateChanged) {
			assetSpecialOperationService.propagateState(asset);
		}

		return savedAsset;
	}

	/**
	 * Each getter value is passed on unchanged, so a null in the incoming asset is set on the
	 * target too.
	 */
	private void copy(Asset from, Asset to) {

		to.setObsolete(from.isObsolete());
		to.setParentUri(from.getParentUri());
		to.setStateUri(from.getStateUri());
		to.setStructureId(from.getStructureId());
		to.setTemplateForStructureUri(from.getTemplateForStructureUri());
		to.setPosition(from.getPosition());
		to.setSortOrder(from.getSortOrder());
		to.setDescription(from.getDescription());
		to.setMembersMap(from.getMembersMap());
		to.setAttributes(from.getAttributes());
		to.setTypeUri(from.getTypeUri());
		to.setTags(from.getTags());
		to.setMeters(from.getMeters());
		to.setCurrentEvent(from.getCurrentEvent());
		to.setPropagateState(from.isPropagateState());
		to.setEmpty(from.isEmpty());
		to.setName(from.getName());
	}

	@Override
	public void delete(Asset asset) {

		ServiceCommon.checkIdentity("asset", asset);

		// A missing asset makes delete a no-op rather than an error.
		Asset toDelete = assetRepository.findById(asset.getIdentifier());

		if (toDelete != null) {

			String oldValue = ServiceCommon.getJson(toDelete);

			String uri = asset.getUri();

			// Empty assets skip the state check and are deleted whatever their state.
			if (toDelete.isEmpty()) {

				// TODO: validate or raise an error asking do you really want to
				// delete an empty asset.
				prepareToDelete(asset, toDelete, oldValue, uri);

			} else {

				String stateUri = toDelete.getStateUri();
				// A non-empty asset without a state can be deleted; with one, the state's delete
				// flag must be true or INVALID_OPERATION is thrown naming the state.
				if (stateUri != null) {
					State state = stateService.get(Identifier.parse(stateUri));
					Checks.check(state.isDeleteAsset(), Message.INVALID_OPERATION, "errors", String.format("You can't delete an asset that is in the %s State.", state.getName()));
				}

				prepareToDelete(asset, toDelete, oldValue, uri);
			}
		}

	}

	private void prepareToDelete(Asset asset, Asset toDelete, String oldValue, String uri) {
		assetRepository.delete(toDelete);
		// BLANK_JSON is the new value and the pre-delete JSON the old one.
		audit("DELETE", uri, "NA", Auditing.BLANK_JSON, oldValue);
	}

	@Override
	public Asset findById(String externalId) {
		return assetRepository.findById(Identifier.from(Asset.class, externalId));
	}

	@Override
	public QueryResult<Asset> queryBy(AssetQueryParameters eqp) {
		return assetRepository.findBy(eqp);
	}

	/**
	 * asset is the stored version (null on create) and inAsset the proposed one; a null name fails
	 * before the conformance check, and all found errors are thrown together as
	 * VIOLATED_CONSTRAINTS.
	 */
	private void validateAsset(Asset asset, Asset inAsset) {

		Checks.checkNotNull(inAsset.getName(), Message.INVALID_ARGUMENT, "asset id", "assetId is required");

		Map<String, Object> errors = assetConformanceService.validate(asset, inAsset);

		if (!errors.isEmpty()) {

			throw new InternationalizedException(Message.VIOLATED_CONSTRAINTS, errors);
		}
	}

	@Override
	public BaseType getType(Asset asset) {

		String typeUri = asset.getTypeUri();

		if (typeUri == null) {
			return null;
		}

		// The parsed BaseType's runtime class and identifier select what the metamodel lookup
		// searches for.
		BaseType baseType = Identifier.from(typeUri);
		return metamodelRepository.findBy(baseType.getClass(), baseType.getIdentifier());
	}

	@Override
	public Asset getParent(Asset asset) {
		// A null parent URI yields null instead of a lookup.
		return asset.getParentUri() == null ? null : get(Identifier.parse(asset.getParentUri()));
	}

	@Override
	public List<Asset> getChildren(String uri) {
		// A null URI gives an empty list; otherwise only the items of the parent-URI query are
		// returned.
		return uri == null ? Collections.<Asset> emptyList() : assetRepository.findBy(new AssetQueryParameters().setParentUri(uri)).items;
	}

	/**
	 * call this method to get all meter keys, avoid to load all meters from the
	 * database table.
	 */
	@Override
	public List<String> getAllMeterKeys() {
		return assetRepository.getMeterKeys();
	}

	@Override
	public List<String> createAssetGroup(Identifier asset, List<String> groupUris) {
		// Validation comes first, so invalid group URIs throw before existing memberships are
		// removed.
		validate(asset, groupUris);

		// The old groups are read before the delete, for the audit's old value.
		List<String> old = getAssetGroup(asset);
		// Replaces rather than adds: all memberships of the asset are removed, then one is created
		// per given URI.
		domainObjectGroupRepository.delete(asset);
		for (String groupUri : groupUris) {
			DomainObjectGroup domainObjectGroup = new DomainObjectGroup().setDomainObjectUri(asset.getUri()).setGroupUri(groupUri);
			domainObjectGroupRepository.create(domainObjectGroup);
		}

		// The audit URI is the asset URI plus the group path segment; both values are JSON lists.
		audit("UPDATE", asset.getUri() + "/" + Identifier.uriPaths.get(Group.class), "NA", ServiceCommon.getJson(groupUris), ServiceCommon.getJson(old));
		return groupUris;
	}

	private void validate(Identifier asset, List<String> groupUris) {

		Map<String, Object> errors = assetConformanceService.validate(asset, groupUris);

		if (!errors.isEmpty()) {

			throw new InternationalizedException(Message.VIOLATED_CONSTRAINTS, errors);
		}
	}

	@Override
	public List<String> getAssetGroup(Identifier asset) {
		// Returns group URIs in the order the repository gives; no memberships yields an empty
		// list.
		List<DomainObjectGroup> domainObjectGroups = domainObjectGroupRepository.get(asset);

		List<String> groupUris = new ArrayList<>();

		for (DomainObjectGroup domainObjectGroup : domainObjectGroups) {
			groupUris.add(domainObjectGroup.getGroupUri());
		}

		return groupUris;
	}

	private boolean stateChanged(Asset inAsset, Asset asset) {
		// nullToEmpty makes null and "" the same state: null vs "" is no change, while "s1" vs
		// null is a change.
		return !Strings.nullToEmpty(inAsset.getStateUri()).equals(Strings.nullToEmpty(asset.getStateUri()));
	}
}
