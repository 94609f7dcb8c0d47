/*
 * Persists an asset entity through JPA with OpenJPA state management, keeping three transient
 * working views beside the stored rows: attributes keyed by lower-cased name, members keyed by
 * member name, and meters keyed by meter key ignoring case. Before insert and update, the fragment
 * rows and the member rows are rebuilt in full from the asset. After load, insert and update, the
 * attribute and member views are rebuilt from those rows, and the meter lookup is rebuilt from the
 * meter list. The public accessors go through static helpers that report the field number to an
 * attached state manager, so lazy data can be loaded and changes tracked. updateMessageDigest
 * feeds the scalar fields and child rows into the inherited digest in a fixed order.
 */
package com.ge.ams.domain.asset;

import com.ge.ams.common.Checks;
import com.ge.ams.common.Message;
import com.ge.ams.domain.DomainObject;
import com.ge.ams.domain.DomainObjectListener;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.json.AssetDeserializer;
import com.ge.ams.domain.json.AssetSerializer;
import com.ge.ams.domain.metamodel.AssetMeter;
import com.ge.ams.domain.metamodel.Attribute;
import com.ge.ams.domain.metamodel.AttributeKind;
import com.ge.ams.domain.metamodel.BaseType;
import com.ge.ams.domain.tag.Tag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.FetchType;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OrderColumn;
import javax.persistence.PostLoad;
import javax.persistence.PostPersist;
import javax.persistence.PostUpdate;
import javax.persistence.PrePersist;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

import org.apache.commons.collections.CollectionUtils;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.springframework.util.LinkedCaseInsensitiveMap;

/**
 * Mapped to the asset table, whose unique constraint rejects a second asset with the same
 * tenant_id and name. JSON conversion goes through the custom AssetSerializer and
 * AssetDeserializer, and DomainObjectListener receives the entity lifecycle events.
 */
@Entity
@EntityListeners(DomainObjectListener.class)
@Table(name = "asset", uniqueConstraints = { @UniqueConstraint(name = "asset_tenant_id_name", columnNames = { "tenant_id", "name" }) })
@NamedQueries({ @NamedQuery(name = "Asset.findByOwnerUri", query = "select e from Asset e where e.typeUri=:typeUri") })
@JsonSerialize(using = AssetSerializer.class)
@JsonDeserialize(using = AssetDeserializer.class)
public class Asset extends DomainObject implements PersistenceCapable {

	// Stores membersMap in flattened form, one row per member, part and quantity. The sort_order
	// column keeps quantities in the order they were written, and with orphanRemoval a row dropped
	// from the list is deleted.
	@OneToMany(mappedBy = "owner", cascade = CascadeType.ALL, fetch = FetchType.LAZY, orphanRemoval = true)
	@OrderColumn(name = "sort_order")
	private List<AssetMemberFragment> members = new ArrayList<>();
	// Working view of the members keyed by member name. It is not stored, so it is only as current
	// as the last postDBRead or setMembersMap call.
	@Transient
	private Map<String,Member> membersMap = new LinkedHashMap<>();
	
	
	// Reads through the state manager accessor so an attached entity can load the lazy list first.
	// Edits made to this list directly are lost at the next persist or update, because
	// establishMemberFragments rebuilds it from membersMap.
	public List<AssetMemberFragment> getMembers() {
		return pcGetmembers(this);
	}

	public Map<String, Member> getMembersMap() {
		return membersMap;
	}

	// Copies into the existing map rather than replacing it, so references obtained from
	// getMembersMap stay live. Passing that same map empties it, because clear runs before putAll,
	// and a null argument throws NullPointerException.
	public Asset setMembersMap(Map<String, Member> membersMap) {
		this.membersMap.clear();
		this.membersMap.putAll(membersMap);
		return this;
	}

	@Column(name = "type_uri")
	private String typeUri;
	
	@Column(name = "structureId")
	private String structureId;
	
	@Column(name = "templateForStructure_uri")
	private String templateForStructureUri;
	
	@Column(name = "parent_uri")
	private String parentUri;
	
	@Column(name = "state_uri")
	private String stateUri;
	
	@Column(name = "position")
	private String position;
	
	@Column(name = "sort_order")
	private Double sortOrder;
	
	@Column(name = "propagate_state")
	private boolean isPropagateState;
	
	@Column(name = "is_empty")
	private boolean isEmpty;
	
	@Column(name = "current_event")
	private String currentEvent;
	
	
	// Attribute values in row form. establishFragments rebuilds these rows wholesale before each
	// insert and update, and recreateAttributesFromFragments reads them back into the attributes
	// map.
	@OneToMany(mappedBy = "asset", cascade = CascadeType.ALL, fetch = FetchType.LAZY, orphanRemoval = true)
	@OrderColumn(name = "position")
	private List<AssetFragment> fragments = new ArrayList<>();

	@OneToMany(mappedBy = "asset", fetch = FetchType.LAZY, cascade = CascadeType.ALL, orphanRemoval = true)
	@OrderColumn(name = "position")
	private List<Tag> tags = new ArrayList<>();
	
	@OneToMany(mappedBy = "asset", fetch = FetchType.LAZY, cascade = CascadeType.ALL, orphanRemoval = true)
	@OrderColumn(name = "position")
	private List<AssetMeter> meters = new ArrayList<>();

	// Keys are lower-cased by both setAttribute and establishAttributeValues, so getAttribute
	// matches whatever case the caller uses; for example, "Temperature" is stored and found under
	// "temperature".
	@Transient
	private Map<String, Attribute> attributes = new LinkedHashMap<>();

	// Lookup by getMeterKey that ignores case, so "RunHours" and "runhours" reach the same entry;
	// when two meters' keys differ only in case, the later one in the meters list wins. Only
	// establishMeterMap fills it, so setMeters does not refresh it.
	@Transient 
	private Map<String, AssetMeter> meterMap = new LinkedCaseInsensitiveMap();
	
	public Asset() {
		super();
	}
	
	// A null name leaves the inherited name unset instead of passing null to setName.
	public Asset(String name) {
		if (name != null) {
			setName(name);
		}
	}

	// Chains through Asset(BaseType, String), so the null check on type runs before the identifier
	// is set.
	public Asset(BaseType type, Identifier identifier, String name) {
		this(type, name);
		setIdentifier(identifier);
	}

	// Builds an asset from its structural position without a BaseType; unlike Asset(BaseType,
	// String), nothing here rejects a null typeUri.
	public Asset(String name, String templateForUri, boolean isEmpty,
			String parentUri, String typeUri) {
		if (name != null) {
			setName(name);
		}
		setTemplateForStructureUri(templateForUri);
		setEmpty(isEmpty);
		setParentUri(parentUri);
		setTypeUri(typeUri);
	}
	 
	// Fails through Checks.checkNotNull with Message.INVALID_ARGUMENT when type is null. By then
	// the name is already set, since this(name) must run first.
	public Asset(BaseType type, String name) {
		this(name);
		Checks.checkNotNull(type, Message.INVALID_ARGUMENT, "type", "uri required");
		setTypeUri(type.getUri());
	}

	public Asset(Identifier identifier, String name) {
		this(name);
		setIdentifier(identifier);
	}

	
	// Both row lists are rebuilt from the transient views before the superclass step, so the rows
	// written by the update match attributes and membersMap as they stand now. The two rebuilds do
	// not read each other's output.
	@Override
	public void preUpdate() {
		establishFragments();
		establishMemberFragments();
		super.preUpdate();
	}

	public Asset setTypeUri(String typeUri) {
		pcSettypeUri(this, typeUri);
		return this;
	}

	// Points each meter back at this asset before storing the list, which sets the asset side that
	// the mappedBy mapping relies on. The list must not be null, and meterMap is not updated until
	// establishMeterMap runs.
	public void setMeters(List<AssetMeter> meters) {
		for (AssetMeter meter : meters) {
			meter.setAsset(this);
		}
		pcSetmeters(this, meters);
	}

	public List<AssetFragment> getFragments() {
		return pcGetfragments(this);
	}

	public Map<String, Attribute> getAttributes() {
		return attributes;
	}

	// attributeName must not be null; it is lower-cased to match the keys written by setAttribute
	// and establishAttributeValues.
	public Attribute getAttribute(String attributeName) {
		return attributes.get(attributeName.toLowerCase());
	}

	public String getStructureId() {
		return pcGetstructureId(this);
	}

	public Asset setStructureId(String structureId) {
		pcSetstructureId(this, structureId);
		return this;
	}

	public String getTemplateForStructureUri() {
		return pcGettemplateForStructureUri(this);
	}

	public Asset setTemplateForStructureUri(
			String templateForStructureUri) {
		pcSettemplateForStructureUri(this, templateForStructureUri);
		return this;
	}

	public String getParentUri() {
		return pcGetparentUri(this);
	}

	public Asset setParentUri(String parentUri) {
		pcSetparentUri(this, parentUri);
		return this;
	}

	public String getStateUri() {
		return pcGetstateUri(this);
	}

	public Asset setStateUri(String stateUri) {
		pcSetstateUri(this, stateUri);
		return this;
	}

	public boolean isPropagateState() {
		return pcGetisPropagateState(this);
	}

	public void setPropagateState(boolean isPropagateState) {
		pcSetisPropagateState(this, isPropagateState);
	}

	public String getPosition() {
		return pcGetposition(this);
	}

	public Asset setPosition(String position) {
		pcSetposition(this, position);
		return this;
	}

	public Double getSortOrder() {
		return pcGetsortOrder(this);
	}

	public Asset setSortOrder(Double sortOrder) {
		pcSetsortOrder(this, sortOrder);
		return this;
	}

	public boolean isEmpty() {
		return pcGetisEmpty(this);
	}

	public Asset setEmpty(boolean isEmpty) {
		pcSetisEmpty(this, isEmpty);
		return this;
	}

	// Replaces any attribute already held under the same lower-cased name.
	public Asset setAttribute(Attribute attribute) {
		attributes.put(attribute.getLowerCaseName(), attribute);
		return this;
	}

	// Replaces the field with a copy of the given map and keeps the keys exactly as given. Because
	// getAttribute looks up lower-cased names, the keys should already be lower case; a null
	// argument throws NullPointerException.
	public Asset setAttributes(Map<String, Attribute> attributes) {
		this.attributes = new LinkedHashMap(attributes);
		return this;
	}

	// Converts the Tag entities to their string values through the inherited getTagsFrom helper.
	public List<String> getTags() {
		return getTagsFrom(pcGettags(this));
	}

	// Delegates to the inherited two-argument setTags, passing the persistent Tag list read
	// through the state manager accessor.
	public Asset setTags(List<String> tags) {
		setTags(tags, pcGettags(this));
		return this;
	}

	public String getTypeUri() {
		return pcGettypeUri(this);
	}

	public List<AssetMeter> getMeters() {
		return pcGetmeters(this);
	}

	// Filled by establishMeterMap after load, persist or update, so it stays empty for a new asset
	// until then.
	public Map<String, AssetMeter> getMeterMap() {
		return meterMap;
	}

	public String getCurrentEvent() {
		return pcGetcurrentEvent(this);
	}

	public void setCurrentEvent(String currentEvent) {
		pcSetcurrentEvent(this, currentEvent);
	}

	// Persistence callbacks
	@Override
	@PostLoad @PostPersist @PostUpdate
	protected void postDBRead() {
		// Superclass state is restored first, and then the transient views are rebuilt from the
		// persistent rows. Because this also runs after persist and update, the maps are rebuilt
		// from the rows just written, replacing the in-memory instances.
		super.postDBRead();
		recreateAttributesFromFragments();
		recreateMembersFromFragments();
		// Populate the meter by key  
		establishMeterMap();
		// Force the tags and meters to load
		pcGettags(this).iterator();
		pcGetmeters(this).iterator();
	}
	
	@Override
	@PrePersist
	protected void prePersist() {
		// Performs the same rebuild as preUpdate, so a new asset inserts rows for its current
		// attributes and members.
		establishFragments();
		establishMemberFragments();
		super.prePersist();
	}

	protected Asset establishFragments() {
		// Clears and refills the existing managed list instead of assigning a new one. With
		// orphanRemoval, the rows dropped by clear are deleted and the new ones are inserted under
		// the same collection.
		pcGetfragments(this).clear();
		pcGetfragments(this).addAll(AssetFragment
				.createFragments(this));
		return this;
	}

	protected Asset recreateAttributesFromFragments() {
		// Starts from an empty map so attributes with no remaining fragment disappear; each
		// fragment then adds one value to its attribute, in list order.
		attributes.clear();
		for (AssetFragment fragment : (List<AssetFragment>) pcGetfragments(this)) {
			establishAttributeValues(fragment);
		}
		return this;
	}
	
	protected Asset establishMemberFragments() {
		// Flattens membersMap into one row per quantity: member "m" with parts {"p": [2, 3]}
		// yields rows (m, p, 2) and (m, p, 3). A member with no parts produces no rows, so it does
		// not come back after a reload.
		pcGetmembers(this).clear();
		for(Member entry : membersMap.values()){
			Map<String, List<Long>> entryMap =	entry.getNonSerilizedParts();
			for(Map.Entry<String, List<Long>> nonSerializedPart :entryMap.entrySet()){
				for(Long quantity : nonSerializedPart.getValue()){
					AssetMemberFragment memberFragment = new AssetMemberFragment(entry.getMemberName(), nonSerializedPart.getKey(), quantity,  this);
					pcGetmembers(this).add(memberFragment);
				}
			}
		}
		return this;
	}

	protected void establishMeterMap() {
		// Cleared first so that meters removed from the list drop out of the lookup.
		meterMap.clear();
		for (AssetMeter am : (List<AssetMeter>) pcGetmeters(this)) {
			meterMap.put(am.getMeterKey(), am);
		}

	}
	

	@Override
	protected void updateMessageDigest() {
		// The superclass contribution goes in first, and each value after it is appended in a
		// fixed order, so reordering these steps changes the digest of every asset. A null string
		// field adds nothing.
		super.updateMessageDigest();
		if (pcGettypeUri(this) != null) {
			messageDigest.update(pcGettypeUri(this).getBytes());
		}
		if (pcGetstructureId(this) != null) {
			messageDigest.update(pcGetstructureId(this).getBytes());
		}
		if (pcGettemplateForStructureUri(this) != null) {
			messageDigest.update(pcGettemplateForStructureUri(this).getBytes());
		}
		if (pcGetparentUri(this) != null) {
			messageDigest.update(pcGetparentUri(this).getBytes());
		}
		if (pcGetstateUri(this) != null) {
			messageDigest.update(pcGetstateUri(this).getBytes());
		}
		if (pcGetcurrentEvent(this) != null) {
			messageDigest.update(pcGetcurrentEvent(this).getBytes());
		}
		if (pcGetposition(this) != null) {
			messageDigest.update(pcGetposition(this).getBytes());
		}
		// isEmpty contributes one byte, 1 or 0, in every case.
		messageDigest.update((byte) (pcGetisEmpty(this) ? 1 : 0));
		if (pcGetsortOrder(this) != null) {
			// Uses the Double.toString text, so 2.0 contributes the bytes of "2.0".
			messageDigest.update(pcGetsortOrder(this).toString().getBytes());
		}
		// Fragment and member rows are read as they currently stand, so the digest reflects the
		// last establishFragments and establishMemberFragments, not unsaved changes in the
		// transient maps.
		for (AssetFragment fragment : (List<AssetFragment>) pcGetfragments(this)) {
			fragment.updateMessageDigest(messageDigest);
		}

		// Each tag value must be non-null here, since getBytes is called on it directly.
		for (Tag tag : (List<Tag>) pcGettags(this)) {
			messageDigest.update(tag.getValue().getBytes());
		}
		
		for(AssetMemberFragment member: (List<AssetMemberFragment>) pcGetmembers(this)){
			member.updateMessageDigest(messageDigest);
		}
		
		// The guard also covers a null meters list, which pcClearFields can leave behind.
		if (CollectionUtils.isNotEmpty(pcGetmeters(this))) {
			for (AssetMeter assetMeter : (List<AssetMeter>) pcGetmeters(this)) {
				assetMeter.updateMessageDigest(messageDigest);
			}
		}
	}

	@Override
	protected Tag newTag(String value) {
		return new Tag(value, this);
	}
	
	/*  Merges the value and uom of an attribute fragment into the matching
	 *  attribute, creating the attribute if it does not exist yet
	 */
	private void establishAttributeValues(AssetFragment fragment) {
		// attributeName must not be null. It is lower-cased for the map key, while the Attribute
		// keeps the spelling given by the first fragment for that name.
		String attributeName = fragment.getAttributeName();
		String uom = fragment.getUom();
		// The kind is taken from the first fragment seen for a name; later fragments of the same
		// attribute do not change it.
		AttributeKind attributeKind = AttributeKind.fromJsonRepresentation(fragment.getAttributeKind());
		Object valueFromFragment = fragment.getValue();
		Attribute attribute = attributes.get(attributeName.toLowerCase());
		if (attribute == null) {
			attribute = new Attribute(attributeName, attributeKind);
			attributes.put(attributeName.toLowerCase(), attribute);
		}
		List alreadyPopulatedValues = attribute.getValues();
		// Each non-null value is deserialized by the attribute and appended, so three fragments
		// for one name give a three-element list in fragment order. A null value sets the values
		// to an empty list.
		if (valueFromFragment != null) {
			if (alreadyPopulatedValues == null) {
				alreadyPopulatedValues = new ArrayList<>();
				attribute.setValues(alreadyPopulatedValues);
			} 
			alreadyPopulatedValues.add(attribute.deserialize(valueFromFragment));
		} else {
			attribute.setValues(Collections.EMPTY_LIST);
		}
		// Every fragment overwrites the unit, so the last fragment for a name decides it.
		attribute.setUom(uom);
	}
	
	private void recreateMembersFromFragments() {
		// Reverses establishMemberFragments: rows are grouped by member name and then by part URI,
		// with quantities appended in row order, so rows (m, p, 2) and (m, p, 3) give member m
		// with {"p": [2, 3]}.
		membersMap.clear();
		for (AssetMemberFragment member : (List<AssetMemberFragment>) pcGetmembers(this)) {
			establishMemberValue(member);
		}
	}
	
	/* Adds the quantity of a member fragment to the matching member's
	 * non-serialized part list, creating the member and the list if needed
	 */
	private void establishMemberValue(AssetMemberFragment member) {
		// Member names are matched case-sensitively here, unlike the attribute keys.
		Member mem = membersMap.get(member.getName());
		if(mem==null){
			mem = new Member();
			mem.setMemberName(member.getName());
			membersMap.put(member.getName(), mem);
		}
		
		List<Long> listQuantity = mem.getNonSerilizedParts().get(member.getPartUri());
		if(listQuantity==null){
			listQuantity = new ArrayList<>();
			mem.getNonSerilizedParts().put(member.getPartUri(), listQuantity);
		}
		listQuantity.add(member.getQuantity());
	}

	

	// Class objects cached by the ternaries below, which call loadClass on first use and reuse the
	// result afterwards.
	static Class domainObjectClass;
	static Class stringClass;
	static Class listClass;
	static Class doubleClass;
	static Class assetClass;

	// This class's absolute field numbers start after the superclass's managed fields, so absolute
	// number i maps to relative number i minus this value. If DomainObject manages 5 fields,
	// typeUri (relative 13) is field 18.
	private static int pcInheritedFieldCount = DomainObject.pcGetManagedFieldCount();
	// A field's relative number is its position in this array. pcFieldTypes, pcFieldFlags, the
	// switch cases and the accessor offsets all follow the same order, so adding or moving a field
	// means changing all of them together.
	private static String[] pcFieldNames = new String[] {
		"currentEvent", "fragments", "isEmpty", "isPropagateState", "members",
		"meters", "parentUri", "position", "sortOrder", "stateUri",
		"structureId", "tags", "templateForStructureUri", "typeUri"
	};
	private static Class[] pcFieldTypes = new Class[] {
		(stringClass != null) ? stringClass
				: (stringClass = loadClass(
						"java.lang.String")), (listClass != null) ? listClass
				: (listClass = loadClass("java.util.List")), boolean.class,
		boolean.class,
		(listClass != null) ? listClass
				: (listClass = loadClass("java.util.List")),
		(listClass != null) ? listClass
				: (listClass = loadClass("java.util.List")),
		(stringClass != null) ? stringClass
				: (stringClass = loadClass(
						"java.lang.String")),
		(stringClass != null) ? stringClass
				: (stringClass = loadClass(
						"java.lang.String")),
		(doubleClass != null) ? doubleClass
				: (doubleClass = loadClass("java.lang.Double")),
		(stringClass != null) ? stringClass
				: (stringClass = loadClass(
						"java.lang.String")),
		(stringClass != null) ? stringClass
				: (stringClass = loadClass(
						"java.lang.String")),
		(listClass != null) ? listClass
				: (listClass = loadClass("java.util.List")),
		(stringClass != null) ? stringClass
				: (stringClass = loadClass(
						"java.lang.String")),
		(stringClass != null) ? stringClass
				: (stringClass = loadClass("java.lang.String"))
	};
	// One flag byte per field, in pcFieldNames order.
	private static byte[] pcFieldFlags = new byte[] {
		26, 5, 26, 26, 5, 5, 26, 26, 26, 26, 26, 5, 26, 26
	};
	private static Class pcPCSuperclass = (domainObjectClass != null) ? domainObjectClass
			: (domainObjectClass = loadClass("com.ge.ams.domain.DomainObject"));
	protected transient boolean pcVersionInit;

	static {
		// Registers this class's field metadata with OpenJPA's registry, along with a prototype
		// instance. The static arrays are declared above this block, so they are already
		// initialized when it runs.
		PCRegistry.register(
				(assetClass != null) ? assetClass
						: (assetClass = loadClass("com.ge.ams.domain.asset.Asset")),
				pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass,
				"Asset", new Asset());
	}
	
	@Override
	public int pcGetEnhancementContractVersion() {
		return 1468245;
	}
	
	// Turns a missing class into NoClassDefFoundError, an Error that needs no throws clause, which
	// lets it be called from static field initializers.
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// Resets each field of this class to its Java default, leaving the lists null rather than the
	// empty lists the field initializers create.
	protected void pcClearFields() {
		super.pcClearFields();
		currentEvent = null;
		fragments = null;
		isEmpty = false;
		isPropagateState = false;
		members = null;
		meters = null;
		parentUri = null;
		position = null;
		sortOrder = null;
		stateUri = null;
		structureId = null;
		tags = null;
		templateForStructureUri = null;
		typeUri = null;
	}
	
	// The instance is built through the no-arg constructor, so field initializers run first and
	// clearFields then nulls them. Key fields are copied from oid through the inherited
	// pcCopyKeyFieldsFromObjectId.
	public PersistenceCapable pcNewInstance(StateManager pcStateManager,
			Object oid, boolean clearFields) {
		Asset asset = new Asset();
		if (clearFields) {
			asset.pcClearFields();
		}
		asset.pcStateManager = pcStateManager;
		asset.pcCopyKeyFieldsFromObjectId(oid);
		return asset;
	}
	
	public PersistenceCapable pcNewInstance(StateManager pcStateManager,
			boolean clearFields) {
		Asset asset = new Asset();
		if (clearFields) {
			asset.pcClearFields();
		}
		asset.pcStateManager = pcStateManager;
		return asset;
	}

	// 14 matches the length of pcFieldNames and the cases 0 to 13 below.
	protected static int pcGetManagedFieldCount() {
		return 14 + DomainObject.pcGetManagedFieldCount();
	}

	public void pcReplaceField(int i) {
		// Numbers below this class's range belong to DomainObject and are delegated to it; numbers
		// past case 13 throw IllegalArgumentException.
		int relativeField = i - pcInheritedFieldCount;
		if (relativeField < 0) {
			super.pcReplaceField(i);
			return;
		}
		switch (relativeField) {
		case 0:
			// Each case stores the value supplied by the state manager straight into the field,
			// bypassing the accessors, so no setting call goes back to the state manager.
			currentEvent = (String) pcStateManager.replaceStringField(this, i);
			return;
		case 1:
			fragments = (List<AssetFragment>) pcStateManager.replaceObjectField(this, i);
			return;
		case 2:
			isEmpty = pcStateManager.replaceBooleanField(this, i);
			return;
		case 3:
			isPropagateState = pcStateManager.replaceBooleanField(this, i);
			return;
		case 4:
			members = (List<AssetMemberFragment>) pcStateManager.replaceObjectField(this, i);
			return;
		case 5:
			meters = (List<AssetMeter>) pcStateManager.replaceObjectField(this, i);
			return;
		case 6:
			parentUri = (String) pcStateManager.replaceStringField(this, i);
			return;
		case 7:
			position = (String) pcStateManager.replaceStringField(this, i);
			return;
		case 8:
			sortOrder = (Double) pcStateManager.replaceObjectField(this, i);
			return;
		case 9:
			stateUri = (String) pcStateManager.replaceStringField(this, i);
			return;
		case 10:
			structureId = (String) pcStateManager.replaceStringField(this, i);
			return;
		case 11:
			tags = (List<Tag>) pcStateManager.replaceObjectField(this, i);
			return;
		case 12:
			templateForStructureUri = (String) pcStateManager
					.replaceStringField(this, i);
			return;
		case 13:
			typeUri = (String) pcStateManager.replaceStringField(this, i);
			return;
		}
		throw new IllegalArgumentException();
	}

	public void pcReplaceFields(int fields[]) {
		for (int i = 0; i < fields.length; i++) {
			pcReplaceField(fields[i]);
		}
	}

	// Hands the current value to the state manager, read directly so no accessingField call is
	// made; the delegation and range rules are the same as in pcReplaceField.
	public void pcProvideField(int i) {
		int relativeField = i - pcInheritedFieldCount;
		if (relativeField < 0) {
			super.pcProvideField(i);
			return;
		}
		switch (relativeField) {
		case 0:
			pcStateManager.providedStringField(this, i, currentEvent);
			return;
		case 1:
			pcStateManager.providedObjectField(this, i, fragments);
			return;
		case 2:
			pcStateManager.providedBooleanField(this, i, isEmpty);
			return;
		case 3:
			pcStateManager.providedBooleanField(this, i, isPropagateState);
			return;
		case 4:
			pcStateManager.providedObjectField(this, i, members);
			return;
		case 5:
			pcStateManager.providedObjectField(this, i, meters);
			return;
		case 6:
			pcStateManager.providedStringField(this, i, parentUri);
			return;
		case 7:
			pcStateManager.providedStringField(this, i, position);
			return;
		case 8:
			pcStateManager.providedObjectField(this, i, sortOrder);
			return;
		case 9:
			pcStateManager.providedStringField(this, i, stateUri);
			return;
		case 10:
			pcStateManager.providedStringField(this, i, structureId);
			return;
		case 11:
			pcStateManager.providedObjectField(this, i, tags);
			return;
		case 12:
			pcStateManager.providedStringField(this, i, templateForStructureUri);
			return;
		case 13:
			pcStateManager.providedStringField(this, i, typeUri);
			return;
		}
		throw new IllegalArgumentException();
	}

	public void pcProvideFields(int fields[]) {
		for (int i = 0; i < fields.length; i++)
			pcProvideField(fields[i]);
	}

	// Copies a field from another instance by plain assignment, so list fields end up sharing the
	// source's List object.
	protected void pcCopyField(Asset asset, int i) {
		int relativeField = i - pcInheritedFieldCount;
		if (relativeField < 0) {
			super.pcCopyField(asset, i);
			return;
		}
		switch (relativeField) {
		case 0:
			currentEvent = asset.currentEvent;
			return;
		case 1:
			fragments = asset.fragments;
			return;
		case 2:
			isEmpty = asset.isEmpty;
			return;
		case 3:
			isPropagateState = asset.isPropagateState;
			return;
		case 4:
			members = asset.members;
			return;
		case 5:
			meters = asset.meters;
			return;
		case 6:
			parentUri = asset.parentUri;
			return;
		case 7:
			position = asset.position;
			return;
		case 8:
			sortOrder = asset.sortOrder;
			return;
		case 9:
			stateUri = asset.stateUri;
			return;
		case 10:
			structureId = asset.structureId;
			return;
		case 11:
			tags = asset.tags;
			return;
		case 12:
			templateForStructureUri = asset.templateForStructureUri;
			return;
		case 13:
			typeUri = asset.typeUri;
			return;
		}
		throw new IllegalArgumentException();
	}

	// Both instances must share the same state manager, and it must be non-null; two unmanaged
	// instances pass the first check and then fail the second with IllegalStateException.
	public void pcCopyFields(Object fromObject, int fields[]) {
		Asset asset = (Asset) fromObject;
		if (asset.pcStateManager != pcStateManager)
			throw new IllegalArgumentException();
		if (pcStateManager == null)
			throw new IllegalStateException();
		for (int i = 0; i < fields.length; i++) {
			pcCopyField(asset, fields[i]);
		}
	}

	// Returns Asset's own class, loading and caching it on first use.
	public Class pcGetIDOwningClass() {
		return (assetClass != null) ? assetClass
				: (assetClass = loadClass("com.ge.ams.domain.asset.Asset"));
	}

	/* ----------------------------------------------------
	 * Generated private static final methods
	 * ----------------------------------------------------
	 */
	private static final String pcGetcurrentEvent(Asset asset) {
		// New or detached instances have no state manager and read the field directly. An attached
		// instance first reports the access with accessingField and the field number, which lets
		// the state manager load a lazy field before the read.
		if (asset.pcStateManager == null) {
			return asset.currentEvent;
		}
		int i = pcInheritedFieldCount + 0;
		asset.pcStateManager.accessingField(i);
		return asset.currentEvent;
	}
	
	// Without a state manager, the value is assigned directly. Otherwise the field number and the
	// old and new values go to the state manager, and this method does not write the field itself.
	private static final void pcSetcurrentEvent(Asset asset, String newValue) {
		if (asset.pcStateManager == null) {
			asset.currentEvent = newValue;
			return;
		}
		asset.pcStateManager.settingStringField(asset,
				pcInheritedFieldCount + 0, asset.currentEvent, newValue, 0);
	}

	private static final List pcGetfragments(Asset asset) {
		if (asset.pcStateManager == null) {
			return asset.fragments;
		}
		// Offset 1 is the position of fragments in pcFieldNames; each accessor's offset must equal
		// its field's index there.
		int i = pcInheritedFieldCount + 1;
		asset.pcStateManager.accessingField(i);
		return asset.fragments;
	}
	
	private static final void pcSetfragments(Asset asset, List newValue) {
		if (asset.pcStateManager == null) {
			asset.fragments = newValue;
			return;
		}
		asset.pcStateManager.settingObjectField(asset,
				pcInheritedFieldCount + 1, asset.fragments, newValue, 0);
	}

	private static final boolean pcGetisEmpty(Asset asset) {
		if (asset.pcStateManager == null) {
			return asset.isEmpty;
		}
		int i = pcInheritedFieldCount + 2;
		asset.pcStateManager.accessingField(i);
		return asset.isEmpty;
	}
	
	private static final void pcSetisEmpty(Asset asset, boolean newValue) {
		if (asset.pcStateManager == null) {
			asset.isEmpty = newValue;
			return;
		}
		asset.pcStateManager.settingBooleanField(asset,
				pcInheritedFieldCount + 2, asset.isEmpty, newValue, 0);
	}

	private static final boolean pcGetisPropagateState(Asset asset) {
		if (asset.pcStateManager == null) {
			return asset.isPropagateState;
		}
		int i = pcInheritedFieldCount + 3;
		asset.pcStateManager.accessingField(i);
		return asset.isPropagateState;
	}
	
	private static final void pcSetisPropagateState(Asset asset, boolean newValue) {
		if (asset.pcStateManager == null) {
			asset.isPropagateState = newValue;
			return;
		}
		asset.pcStateManager.settingBooleanField(asset,
				pcInheritedFieldCount + 3, asset.isPropagateState, newValue, 0);
	}

	private static final List pcGetmembers(Asset asset) {
		if (asset.pcStateManager == null) {
			return asset.members;
		}
		// Offset 4 matches members, the fifth name in pcFieldNames.
		int i = pcInheritedFieldCount + 4;
		asset.pcStateManager.accessingField(i);
		return asset.members;
	}
	
	private static final void pcSetmembers(Asset asset, List newValue) {
		if (asset.pcStateManager == null) {
			asset.members = newValue;
			return;
		}
		asset.pcStateManager.settingObjectField(asset,
				pcInheritedFieldCount + 4, asset.members, newValue, 0);
	}

	private static final List pcGetmeters(Asset asset) {
		if (asset.pcStateManager == null) {
			return asset.meters;
		}
		int i = pcInheritedFieldCount + 5;
		asset.pcStateManager.accessingField(i);
		return asset.meters;
	}
	
	private static final void pcSetmeters(Asset asset, List newValue) {
		if (asset.pcStateManager == null) {
			asset.meters = newValue;
			return;
		}
		asset.pcStateManager.settingObjectField(asset,
				pcInheritedFieldCount + 5, asset.meters, newValue, 0);
	}

	private static final String pcGetparentUri(Asset asset) {
		if (asset.pcStateManager == null) {
			return asset.parentUri;
		}
		int i = pcInheritedFieldCount + 6;
		asset.pcStateManager.accessingField(i);
		return asset.parentUri;
	}
	
	private static final void pcSetparentUri(Asset asset, String newValue) {
		if (asset.pcStateManager == null) {
			asset.parentUri = newValue;
			return;
		}
		asset.pcStateManager.settingStringField(asset,
				pcInheritedFieldCount + 6, asset.parentUri, newValue, 0);
	}

	private static final String pcGetposition(Asset asset) {
		if (asset.pcStateManager == null) {
			return asset.position;
		}
		int i = pcInheritedFieldCount + 7;
		asset.pcStateManager.accessingField(i);
		return asset.position;
	}
	
	private static final void pcSetposition(Asset asset, String newValue) {
		if (asset.pcStateManager == null) {
			asset.position = newValue;
			return;
		}
		asset.pcStateManager.settingStringField(asset,
				pcInheritedFieldCount + 7, asset.position, newValue, 0);
	}

	private static final Double pcGetsortOrder(Asset asset) {
		if (asset.pcStateManager == null) {
			return asset.sortOrder;
		}
		int i = pcInheritedFieldCount + 8;
		asset.pcStateManager.accessingField(i);
		return asset.sortOrder;
	}
	
	// sortOrder is a Double, so it goes through the object-field call rather than a string or
	// boolean one.
	private static final void pcSetsortOrder(Asset asset, Double newValue) {
		if (asset.pcStateManager == null) {
			asset.sortOrder = newValue;
			return;
		}
		asset.pcStateManager.settingObjectField(asset,
				pcInheritedFieldCount + 8, asset.sortOrder, newValue, 0);
	}

	private static final String pcGetstateUri(Asset asset) {
		if (asset.pcStateManager == null) {
			return asset.stateUri;
		}
		int i = pcInheritedFieldCount + 9;
		asset.pcStateManager.accessingField(i);
		return asset.stateUri;
	}
	
	private static final void pcSetstateUri(Asset asset, String newValue) {
		if (asset.pcStateManager == null) {
			asset.stateUri = newValue;
			return;
		}
		asset.pcStateManager.settingStringField(asset,
				pcInheritedFieldCount + 9, asset.stateUri, newValue, 0);
	}

	private static final String pcGetstructureId(Asset asset) {
		if (asset.pcStateManager == null) {
			return asset.structureId;
		}
		int i = pcInheritedFieldCount + 10;
		asset.pcStateManager.accessingField(i);
		return asset.structureId;
	}
	
	private static final void pcSetstructureId(Asset asset, String newValue) {
		if (asset.pcStateManager == null) {
			asset.structureId = newValue;
			return;
		}
		asset.pcStateManager.settingStringField(asset,
				pcInheritedFieldCount + 10, asset.structureId, newValue, 0);
	}

	private static final List pcGettags(Asset asset) {
		if (asset.pcStateManager == null) {
			return asset.tags;
		}
		int i = pcInheritedFieldCount + 11;
		asset.pcStateManager.accessingField(i);
		return asset.tags;
	}
	
	// Each setter follows the same split: direct assignment when unmanaged, otherwise the state
	// manager receives the field number together with the old and new values.
	private static final void pcSettags(Asset asset, List newValue) {
		if (asset.pcStateManager == null) {
			asset.tags = newValue;
			return;
		}
		asset.pcStateManager.settingObjectField(asset,
				pcInheritedFieldCount + 11, asset.tags, newValue, 0);
	}

	private static final String pcGettemplateForStructureUri(Asset asset) {
		if (asset.pcStateManager == null) {
			return asset.templateForStructureUri;
		}
		int i = pcInheritedFieldCount + 12;
		asset.pcStateManager.accessingField(i);
		return asset.templateForStructureUri;
	}
	
	private static final void pcSettemplateForStructureUri(Asset asset,
			String newValue) {
		if (asset.pcStateManager == null) {
			asset.templateForStructureUri = newValue;
			return;
		}
		asset.pcStateManager
				.settingStringField(asset, pcInheritedFieldCount + 12,
						asset.templateForStructureUri, newValue, 0);
	}

	private static final String pcGettypeUri(Asset asset) {
		if (asset.pcStateManager == null) {
			return asset.typeUri;
		}
		// 13 is the last index, because typeUri is the last entry in pcFieldNames.
		int i = pcInheritedFieldCount + 13;
		asset.pcStateManager.accessingField(i);
		return asset.typeUri;
	}
	
	private static final void pcSettypeUri(Asset asset, String newValue) {
		if (asset.pcStateManager == null) {
			asset.typeUri = newValue;
			return;
		}
		asset.pcStateManager.settingStringField(asset,
				pcInheritedFieldCount + 13, asset.typeUri, newValue, 0);
	}

}
