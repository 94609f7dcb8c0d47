/*
 * Persists one node of a tree of structures through JPA. Each node holds a name, label, URIs, a
 * position, a quantity, a safety flag and an ordered list of child nodes that point back through
 * parent. Several setters validate input through Checks, then write through the private static
 * pcGet/pcSet accessors. With no OpenJPA StateManager attached these touch the raw field;
 * otherwise they report each read or change to it. The alternates are kept twice, as a list and as
 * one comma-joined string, so the named count query can match them with LIKE. Template URI
 * propagation, digest building and postRead recurse through the children list, and the remaining
 * pc methods expose the twelve managed fields to OpenJPA by a fixed field number registered in the
 * static block.
 */
package com.ge.ams.domain.metamodel;

import com.ge.ams.common.Checks;
import com.ge.ams.common.Message;
import com.ge.ams.domain.json.StructureSerializer;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OrderColumn;
import javax.persistence.PostLoad;
import javax.persistence.PostPersist;
import javax.persistence.PostUpdate;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.LongId;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * A <code>Structure</code> models a particular structure that is part of the greater all encompassing
 * structure. A <code>Structure</code> can have any number of sub-structures.
 */
@Entity
@NamedQueries({ @NamedQuery(name = "Structure.countBySpecification", query = "select count(t1) from Structure t1 where t1.specificationUri=:specificationUri or t1.alternateUri like :specificationUriLike") })
@JsonSerialize(using = StructureSerializer.class)
public class Structure implements PersistenceCapable {

	// ------------------------
	// Persistent fields
	// ------------------------

	protected static final int GENERIC_LENGTH = 255;

	/** The identifier of this object. */
	@Id
	@GeneratedValue
	private Long id;

	/** The name of this <code>Structure</code>. */
	@Column(name = "name", length = GENERIC_LENGTH)
	private String name;

	/** The label of this <code>Structure</code>. */
	@Column(name = "label", length = GENERIC_LENGTH)
	private String label;

	/** This will be set to be equal to null if the <code>Structure</code> is a root. */
	@ManyToOne
	private Structure parent;

	/**
	 * The ordered list of <code>Structure</code>s that live underneath this <code>Structure</code>.
	 */
	@OneToMany(mappedBy = "parent", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY)
	@OrderColumn
	private List<Structure> structures = new ArrayList<>();

	/** The template URI of this <code>Structure</code>. */
	@Column(name = "template_uri")
	private String templateUri;

	/** Whether this {@link Structure} is {@link SafetyCritical}. */
	@Column(name = "safety_critical")
	private Boolean safetyCritical = false;

	/**
	 * The string URI value for the <code>Structure</code> specification this {@link Structure} represents.
	 */
	@Column(name = "specification_uri")
	private String specificationUri;

	/** The list of <code>Structure</code> specifications this <code>Structure</code> can reference as an alternate. */
	@ElementCollection(fetch = FetchType.LAZY)
	@OrderColumn(name = "position")
	private List<String> alternate = new ArrayList<>();

	/** The alternate specification URIs joined by commas. */
	@Column(name = "alternate_uri")
	private String alternateUri;

	/** The position of this {@link Structure} on the parent object. */
	@Column(name = "position", length = GENERIC_LENGTH)
	private String position;

	/** The quantity of the {@link Structure}. */
	@Column(name = "quantity", length = GENERIC_LENGTH)
	private Long quantity;

	// -----------------------------
	// Constructors
	// -----------------------------

	/**
	 * No-arg constructor.
	 */
	public Structure() {
	}

	/**
	 * Creates a <code>Structure</code> with the given name.
	 */
	public Structure(String name) {
		// Before assigning, the name is handed to Checks.checkCharLimit with GENERIC_LENGTH, the
		// same length declared for the name column.
		Checks.checkCharLimit(name, "name", GENERIC_LENGTH);
		// Assigned directly rather than through pcSetname because a freshly constructed instance
		// has no StateManager yet.
		this.name = name;
	}

	// ---------------------------------
	// Callback Methods
	// ---------------------------------

	/** Post persistence methods to apply. */
	@PostLoad
	@PostUpdate
	@PostPersist
	void postPersist() {

		// Force eager load of lazy collections
		pcGetstructures(this).iterator();
		// Both reads go through the field accessors, which call accessingField on a managed
		// instance so OpenJPA can fetch the lazy field. Calling iterator() then touches each list,
		// so children and alternates are populated inside this callback, which runs after load,
		// update and persist alike.
		pcGetalternate(this).iterator();
	}

	/** Recursively post persist logic to all objects. */
	void postRead() {
		// Walks the whole subtree depth-first through getStructures. On a managed instance each
		// level's children are requested from the StateManager in turn, and a node with no
		// children ends the recursion.
		for (Structure child : this.getStructures())
			child.postRead();
	}

	// -------------------------------------
	// Public domain methods
	// -------------------------------------

	/**
	 * Get the immediate {@link Structure}s underneath this {@link Structure}.
	 */
	public List<Structure> getStructures() {
		// Returns the live list, not a copy, so adding or removing through it changes the
		// persisted children. With orphanRemoval, a child dropped from this list is deleted on
		// flush.
		return pcGetstructures(this);
	}

	/**
	 * Set the immediate {@link Structure}s underneath this {@link Structure}.
	 */
	public Structure setStructures(List<Structure> structures) {
		// A null list is rejected before anything changes, and the node name is passed along for
		// the message.
		Checks.checkNotNull(structures, Message.INTERNAL_SERVER_ERROR, getName(), "structures can not be null");
		// Replaces the list object itself rather than its contents.
		pcSetstructures(this, structures);
		// parent is the owning side of the relationship because the list is mappedBy parent. Each
		// child's parent must therefore point here for the link and its @OrderColumn index to be
		// stored; setting only the list would leave the children detached from this node in the
		// database. Children of the previous list are not touched here.
		for (Structure s : structures)
			pcSetparent(s, this);

		// Returning this lets setters be chained, e.g. new
		// Structure(n).setPosition(p).setQuantity(2L).
		return this;
	}

	/**
	 * Gets the URI for the specification for this {@link Structure}.
	 */
	public String getSpecificationUri() {
		return pcGetspecificationUri(this);
	}

	/**
	 * Sets the URI for the specification for this {@link Structure}.
	 */
	public Structure setSpecificationUri(String specificationUri) {
		// No check is made on the URI. It is the value the Structure.countBySpecification query
		// compares with =.
		pcSetspecificationUri(this, specificationUri);
		return this;
	}

	/**
	 * Sets the alternates of the {@link Structure}.
	 */
	public Structure setAlternate(List<String> alternate) {
		// Clears and refills the existing alternate list in place instead of assigning a new list
		// object.
		pcGetalternate(this).clear();
		pcGetalternate(this).addAll(alternate);
		// The same values are joined into alternateUri, e.g. ["a", "b"] becomes "a,b". The count
		// query matches against this string with LIKE, so the list and the string must be set
		// together, as here.
		pcSetalternateUri(this, Joiner.on(",").join(alternate));
		return this;
	}

	/**
	 * Gets the alternates of the specification.
	 */
	public List<String> getAlternate() {

		// Reads the joined string rather than the alternate list, so the result reflects what
		// setAlternate last joined. A null or empty string gives a new, mutable empty list.
		if (Strings.isNullOrEmpty(pcGetalternateUri(this))) {
			return new ArrayList<String>();
		}
		// Splits on commas, e.g. "a,b" gives ["a", "b"]. Arrays.asList returns a fixed-size list
		// backed by the split array, so callers cannot add or remove entries, and edits to it
		// never reach the entity.
		return Arrays.asList(pcGetalternateUri(this).split(","));
	}

	/**
	 * Gets the position of the {@link Structure}.
	 */
	public String getPosition() {
		return pcGetposition(this);
	}

	/**
	 * Sets the position of the {@link Structure}.
	 */
	public Structure setPosition(String position) {
		// Gets the same length check as name and label before the value is written.
		Checks.checkCharLimit(position, "position", GENERIC_LENGTH);
		pcSetposition(this, position);
		return this;
	}

	/**
	 * Gets the quantity of the {@link Structure}.
	 */
	public Long getQuantity() {
		return pcGetquantity(this);
	}

	/**
	 * Sets the quantity of the {@link Structure}.
	 */
	public Structure setQuantity(Long quantity) {
		// Rejects null and any value below one, e.g. 0 or -3, with Message.UNPROCESSABLE_ENTITY; 1
		// and above pass.
		Checks.check(quantity != null && quantity >= 1, Message.UNPROCESSABLE_ENTITY, "error",
				"You must enter a number greater than or equal to one.");
		// The value is then length-checked as its decimal text, e.g. 12 as "12".
		Checks.checkCharLimit(String.valueOf(quantity), "quantity", GENERIC_LENGTH);
		pcSetquantity(this, quantity);
		return this;
	}

	/**
	 * Get the name of this object.
	 */
	public String getName() {
		return pcGetname(this);
	}

	/**
	 * Get the identifier for this object.
	 */
	public Long getId() {
		// Stays null until the entity is persisted, since @GeneratedValue assigns it.
		return pcGetid(this);
	}

	/**
	 * Gets the specification for the structure.
	 */
	public BaseType getSpecification() {
		return null;
	}

	/**
	 * Set the URI value for this object and its children.
	 */
	public Structure setTemplateUri(String templateUri) {
		// Sets this node first, then recurses, so every node in the subtree ends up with the same
		// template URI. For example, a root with two children that each have one child gets the
		// value written five times.
		pcSettemplateUri(this, templateUri);
		for (Structure child : (List<Structure>) pcGetstructures(this)) {
			child.setTemplateUri(templateUri);
		}
		return this;
	}

	/**
	 * Gets whether this {@link Structure} is {@link SafetyCritical}.
	 */
	public Boolean getSafetyCritical() {
		return pcGetsafetyCritical(this);
	}

	/**
	 * Sets whether this {@link Structure} is {@link SafetyCritical}.
	 */
	public Structure setSafetyCritical(Boolean safetyCritical) {
		// A null argument is stored as false, so after this setter the flag that
		// updateMessageDigest unboxes holds a value.
		pcSetsafetyCritical(this, (safetyCritical == null ? false : safetyCritical));
		return this;
	}

	/**
	 * Get the URI value for this object.
	 */
	public String getTemplateUri() {
		return pcGettemplateUri(this);
	}

	/**
	 * Gets the label of a {@link Structure}.
	 */
	public String getLabel() {
		return pcGetlabel(this);
	}

	/**
	 * Sets the label of a {@link Structure}.
	 */
	public void setLabel(String label) {
		// This setter returns void, unlike the others, so it cannot sit inside a setter chain.
		Checks.checkCharLimit(label, "label", GENERIC_LENGTH);
		pcSetlabel(this, label);
	}

	/**
	 * Updates a message digest with the contents of this {@link Structure}.
	 */
	public void updateMessageDigest(MessageDigest messageDigest) {

		// Put object specific details into the message digest
		messageDigest.update(pcGetname(this).getBytes());
		// The flag adds exactly one byte after the name bytes: 1 for true, 0 for false.
		messageDigest.update((byte) (pcGetsafetyCritical(this) ? 1 : 0));
		// Each optional field is added only when non-null, in a fixed order: specification URI,
		// alternates string, label, position, quantity. A null field contributes nothing, not even
		// a marker byte.
		if (pcGetspecificationUri(this) != null)
			messageDigest.update(pcGetspecificationUri(this).getBytes());
		if (pcGetalternateUri(this) != null)
			messageDigest.update(pcGetalternateUri(this).getBytes());
		if (pcGetlabel(this) != null)
			messageDigest.update(pcGetlabel(this).getBytes());
		if (pcGetposition(this) != null)
			messageDigest.update(pcGetposition(this).getBytes());
		// The quantity goes in as decimal text, e.g. 3 as the bytes of "3".
		if (pcGetquantity(this) != null)
			messageDigest.update(pcGetquantity(this).toString().getBytes());

		// Let the children add their properties
		for (Structure child : (List<Structure>) pcGetstructures(this)) {
			// Children follow in list order after all of this node's own fields, a depth-first
			// pre-order walk. Reordering the children, or changing any descendant, changes the
			// resulting digest.
			child.updateMessageDigest(messageDigest);
		}
	}

	// ------------------------------
	// OpenJPA Enhancement Methods
	// ------------------------------

	public int pcGetEnhancementContractVersion() {
		return 1468245;
	}

	// These cached Class objects for the field types start null and are filled lazily through
	// loadClass by the ternaries further down, during static initialisation.
	static java.lang.Class listClass = null;
	static java.lang.Class stringClass = null;
	static java.lang.Class longClass = null;
	static java.lang.Class structureClass = null;
	static java.lang.Class booleanClass = null;

	// Resolves a class by name. A missing class becomes a NoClassDefFoundError, which is
	// unchecked, so the static initialiser and other callers need no checked-exception handling.
	static Class loadClass(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// Nulls all twelve managed fields, including both lists and the false default of
	// safetyCritical. This way a new managed instance carries no constructor defaults that could
	// be taken for loaded values.
	protected void pcClearFields() {
		this.alternate = null;
		this.alternateUri = null;
		this.id = null;
		this.label = null;
		this.name = null;
		this.parent = null;
		this.position = null;
		this.quantity = null;
		this.safetyCritical = null;
		this.specificationUri = null;
		this.structures = null;
		this.templateUri = null;
	}

	// Creates a fresh instance bound to the given StateManager, clearing its defaults first when
	// transactional. The id is then copied from the object-id argument, which must be a LongId
	// (see pcCopyKeyFieldsFromObjectId).
	public PersistenceCapable pcNewInstance(StateManager pcStateManager, Object pcCopy, boolean pcIsTransactional) {

		Structure myStructure = new Structure();
		if (pcIsTransactional)
			myStructure.pcClearFields();
		myStructure.pcStateManager = pcStateManager;
		myStructure.pcCopyKeyFieldsFromObjectId(pcCopy);
		return myStructure;
	}

	// Works like the three-argument form but leaves id unset.
	public PersistenceCapable pcNewInstance(StateManager pcStateManager, boolean pcIsTransactional) {

		Structure myStructure = new Structure();
		if (pcIsTransactional)
			myStructure.pcClearFields();
		myStructure.pcStateManager = pcStateManager;
		return myStructure;
	}

	// Twelve matches the length of pcFieldNames, pcFieldTypes and pcFieldFlags and the cases 0 to
	// 11 in the switches below.
	protected static int pcGetManagedFieldCount() {
		return 12;
	}

	// Asks the StateManager for a new value of one field and stores it in the raw field. With
	// pcInheritedFieldCount at 0 the field number is the pcFieldNames index: e.g. 5 gives pcIndex
	// 5 and sets parent, while -1 or 12 throws IllegalArgumentException.
	public void pcReplaceField(int pcStateNumber) {
		int pcIndex = pcStateNumber - pcInheritedFieldCount;
		if (pcIndex < 0)
			throw new IllegalArgumentException();
		switch (pcIndex) {
		case 0:
			alternate = (List) pcStateManager.replaceObjectField(this, pcStateNumber);
			return;
		case 1:
			// String fields use the string-specific StateManager calls; all others, including the
			// Long and Boolean wrappers and both lists, use the object variants.
			alternateUri = (String) pcStateManager.replaceStringField(this, pcStateNumber);
			return;
		case 2:
			id = (Long) pcStateManager.replaceObjectField(this, pcStateNumber);
			return;
		case 3:
			label = (String) pcStateManager.replaceStringField(this, pcStateNumber);
			return;
		case 4:
			name = (String) pcStateManager.replaceStringField(this, pcStateNumber);
			return;
		case 5:
			parent = (Structure) pcStateManager.replaceObjectField(this, pcStateNumber);
			return;
		case 6:
			position = (String) pcStateManager.replaceStringField(this, pcStateNumber);
			return;
		case 7:
			quantity = (Long) pcStateManager.replaceObjectField(this, pcStateNumber);
			return;
		case 8:
			safetyCritical = (Boolean) pcStateManager.replaceObjectField(this, pcStateNumber);
			return;
		case 9:
			specificationUri = (String) pcStateManager.replaceStringField(this, pcStateNumber);
			return;
		case 10:
			structures = (List) pcStateManager.replaceObjectField(this, pcStateNumber);
			return;
		case 11:
			templateUri = (String) pcStateManager.replaceStringField(this, pcStateNumber);
			return;
		default:
			throw new IllegalArgumentException();
		}
	}

	// Replaces each listed field in array order. An invalid number stops the loop with the
	// exception, after earlier fields were already replaced.
	public void pcReplaceFields(int pcFields[]) {
		int i = 0;
		while (i < pcFields.length) {
			pcReplaceField(pcFields[i]);
			i++;
		}
	}

	// The reverse of pcReplaceField: hands the current raw value of one field to the StateManager
	// using the same numbering, e.g. 10 provides structures.
	public void pcProvideField(int pcStateNumber) {
		int pcIndex = pcStateNumber - pcInheritedFieldCount;
		if (pcIndex < 0)
			throw new IllegalArgumentException();
		switch (pcIndex) {
		case 0:
			pcStateManager.providedObjectField(this, pcStateNumber, alternate);
			return;
		case 1:
			pcStateManager.providedStringField(this, pcStateNumber, alternateUri);
			return;
		case 2:
			pcStateManager.providedObjectField(this, pcStateNumber, id);
			return;
		case 3:
			pcStateManager.providedStringField(this, pcStateNumber, label);
			return;
		case 4:
			pcStateManager.providedStringField(this, pcStateNumber, name);
			return;
		case 5:
			pcStateManager.providedObjectField(this, pcStateNumber, parent);
			return;
		case 6:
			pcStateManager.providedStringField(this, pcStateNumber, position);
			return;
		case 7:
			pcStateManager.providedObjectField(this, pcStateNumber, quantity);
			return;
		case 8:
			pcStateManager.providedObjectField(this, pcStateNumber, safetyCritical);
			return;
		case 9:
			pcStateManager.providedStringField(this, pcStateNumber, specificationUri);
			return;
		case 10:
			pcStateManager.providedObjectField(this, pcStateNumber, structures);
			return;
		case 11:
			pcStateManager.providedStringField(this, pcStateNumber, templateUri);
			return;
		default:
			throw new IllegalArgumentException();
		}
	}

	// Provides each listed field in order, stopping the same way as pcReplaceFields on a bad
	// number.
	public void pcProvideFields(int pcFields[]) {
		int i = 0;
		while (i < pcFields.length) {
			pcProvideField(pcFields[i]);
			i++;
		}
	}

	// Copies one field's raw value from another instance by reference, so for 0 and 10 both
	// instances then hold the same List object.
	protected void pcCopyField(Structure pcInstance, int pcFieldNumber) {
		int pcIndex = pcFieldNumber - pcInheritedFieldCount;
		if (pcIndex < 0)
			throw new IllegalArgumentException();
		switch (pcIndex) {
		case 0:
			alternate = (List) (pcInstance.alternate);
			return;
		case 1:
			alternateUri = (String) (pcInstance.alternateUri);
			return;
		case 2:
			id = (Long) (pcInstance.id);
			return;
		case 3:
			label = (String) (pcInstance.label);
			return;
		case 4:
			name = (String) (pcInstance.name);
			return;
		case 5:
			parent = (Structure) (pcInstance.parent);
			return;
		case 6:
			position = (String) (pcInstance.position);
			return;
		case 7:
			quantity = (Long) (pcInstance.quantity);
			return;
		case 8:
			safetyCritical = (Boolean) (pcInstance.safetyCritical);
			return;
		case 9:
			specificationUri = (String) (pcInstance.specificationUri);
			return;
		case 10:
			structures = (List) (pcInstance.structures);
			return;
		case 11:
			templateUri = (String) (pcInstance.templateUri);
			return;
		default:
			throw new IllegalArgumentException();
		}
	}

	// Both instances must share one StateManager, and that StateManager must exist. If both have
	// none, the first test passes (null equals null) and the second throws IllegalStateException.
	public void pcCopyFields(Object pcInstance, int pcFields[]) {
		if (((Structure) pcInstance).pcStateManager != pcStateManager)
			throw new IllegalArgumentException();
		if (pcStateManager == null)
			throw new IllegalStateException();
		for (int i = 0; i < pcFields.length; i++) {
			pcCopyField((Structure) pcInstance, pcFields[i]);
		}
	}

	// This and the state queries below give fixed answers for an instance with no StateManager:
	// null for context, object id and version, false for each flag, and pcDirty does nothing.
	public Object pcGetGenericContext() {
		if (pcStateManager == null)
			return null;
		else
			return pcStateManager.getGenericContext();
	}

	public Object pcFetchObjectId() {
		if (pcStateManager == null)
			return null;
		else
			return pcStateManager.fetchObjectId();
	}

	public boolean pcIsDeleted() {
		if (pcStateManager == null)
			return false;
		else
			return pcStateManager.isDeleted();
	}

	// RedefinitionHelper.dirtyCheck is run on the StateManager before isDirty is read, both
	// through one local copy of the reference.
	public boolean pcIsDirty() {
		if (pcStateManager == null)
			return false;
		else {
			StateManager pcStateMan = pcStateManager;
			RedefinitionHelper.dirtyCheck(pcStateMan);
			return pcStateMan.isDirty();
		}
	}

	public boolean pcIsNew() {
		if (pcStateManager == null)
			return false;
		else
			return pcStateManager.isNew();
	}

	public boolean pcIsPersistent() {
		if (pcStateManager == null)
			return false;
		else
			return pcStateManager.isPersistent();
	}

	public boolean pcIsTransactional() {
		if (pcStateManager == null)
			return false;
		else
			return pcStateManager.isTransactional();
	}

	public boolean pcSerializing() {
		if (pcStateManager == null)
			return false;
		else
			return pcStateManager.serializing();
	}

	public void pcDirty(String fieldName) {
		if (pcStateManager == null)
			return;
		else
			pcStateManager.dirty(fieldName);
	}

	public StateManager pcGetStateManager() {
		return pcStateManager;
	}

	public Object pcGetVersion() {
		if (pcStateManager == null)
			return null;
		else
			return pcStateManager.getVersion();
	}

	// With a StateManager already attached, the current one decides the replacement through
	// replaceStateManager and its return value is kept; otherwise the argument is stored directly.
	public void pcReplaceStateManager(StateManager pcStateManager) throws SecurityException {
		if (this.pcStateManager != null)
			this.pcStateManager = this.pcStateManager.replaceStateManager(pcStateManager);
		else
			this.pcStateManager = pcStateManager;
	}

	// Both forms throw InternalException instead of writing the key into an object id.
	public void pcCopyKeyFieldsToObjectId(FieldSupplier pcSupplier, Object pcCopy) {
		throw new InternalException();
	}

	public void pcCopyKeyFieldsToObjectId(Object pcCopy) {
		throw new InternalException();
	}

	// Reads the long from the LongId and hands it to the consumer under field number 2 plus the
	// inherited count, which is id in pcFieldNames. An argument that is not a LongId fails with
	// ClassCastException.
	public void pcCopyKeyFieldsFromObjectId(FieldConsumer pcConsumer, Object pcOID) {
		LongId assigned = (LongId) pcOID;
		pcConsumer.storeObjectField(2 + pcInheritedFieldCount, new Long(assigned.getId()));
	}

	// Writes the key straight into id without involving the StateManager, which is what
	// pcNewInstance needs before the instance is returned.
	public void pcCopyKeyFieldsFromObjectId(Object pcCopy) {
		LongId assigned = (LongId) pcCopy;
		id = new Long(((LongId) assigned).getId());
	}

	// Builds a LongId for this class from a key passed as a String; structureClass is loaded on
	// first use and cached.
	public Object pcNewObjectIdInstance(Object pcKey) {
		return new LongId(
				Structure.structureClass != null ? Structure.structureClass
						: (Structure.structureClass = loadClass("com.ge.ams.domain.metamodel.Structure")),
				(String) pcKey);
	}

	// Builds the object id from the id field read directly, not through pcGetid, so no access is
	// reported to the StateManager.
	public Object pcNewObjectIdInstance() {
		return new LongId(
				Structure.structureClass != null ? Structure.structureClass
						: (Structure.structureClass = loadClass("com.ge.ams.domain.metamodel.Structure")),
				this.id);
	}

	// Each pcGet accessor follows this pattern. With no StateManager the raw field is returned;
	// otherwise accessingField is called with the field number first, letting OpenJPA load an
	// unloaded field, and then the field is read.
	private static final List pcGetalternate(Structure instance) {
		if (instance.pcStateManager == null)
			return instance.alternate;
		int pcFieldNumber = 0 + pcInheritedFieldCount;
		instance.pcStateManager.accessingField(pcFieldNumber);
		return (List) (instance.alternate);
	}

	// Each pcSet accessor assigns directly when unmanaged. When managed, it passes the old and new
	// values to the StateManager and does not assign the field itself.
	private static final void pcSetalternate(Structure instance, List pcVal) {
		if (instance.pcStateManager == null)
			instance.alternate = (List) (pcVal);
		else
			instance.pcStateManager.settingObjectField(instance, 0 + pcInheritedFieldCount,
					(List) (instance.alternate), (List) (pcVal), 0);
	}

	private static final String pcGetalternateUri(Structure instance) {
		if (instance.pcStateManager == null)
			return instance.alternateUri;
		int pcFieldNumber = 1 + pcInheritedFieldCount;
		instance.pcStateManager.accessingField(pcFieldNumber);
		return (String) (instance.alternateUri);
	}

	private static final void pcSetalternateUri(Structure instance, String pcVal) {
		if (instance.pcStateManager == null)
			instance.alternateUri = (String) (pcVal);
		else
			instance.pcStateManager.settingStringField(instance, 1 + pcInheritedFieldCount,
					(String) (instance.alternateUri), (String) (pcVal), 0);
	}

	// The index added to pcInheritedFieldCount in every accessor must equal the field's position
	// in pcFieldNames, here 2 for id.
	private static final Long pcGetid(Structure instance) {
		if (instance.pcStateManager == null)
			return instance.id;
		int pcFieldNumber = 2 + pcInheritedFieldCount;
		instance.pcStateManager.accessingField(pcFieldNumber);
		return (Long) (instance.id);
	}

	private static final void pcSetid(Structure instance, Long pcVal) {
		if (instance.pcStateManager == null)
			instance.id = (Long) (pcVal);
		else
			instance.pcStateManager.settingObjectField(instance, 2 + pcInheritedFieldCount, (Long) (instance.id),
					(Long) (pcVal), 0);
	}

	private static final String pcGetlabel(Structure instance) {
		if (instance.pcStateManager == null)
			return instance.label;
		int pcFieldNumber = 3 + pcInheritedFieldCount;
		instance.pcStateManager.accessingField(pcFieldNumber);
		return (String) (instance.label);
	}

	private static final void pcSetlabel(Structure instance, String pcVal) {
		if (instance.pcStateManager == null)
			instance.label = (String) (pcVal);
		else
			instance.pcStateManager.settingStringField(instance, 3 + pcInheritedFieldCount,
					(String) (instance.label), (String) (pcVal), 0);
	}

	private static final String pcGetname(Structure instance) {
		if (instance.pcStateManager == null)
			return instance.name;
		int pcFieldNumber = 4 + pcInheritedFieldCount;
		instance.pcStateManager.accessingField(pcFieldNumber);
		return (String) (instance.name);
	}

	private static final void pcSetname(Structure instance, String pcVal) {
		if (instance.pcStateManager == null)
			instance.name = (String) (pcVal);
		else
			instance.pcStateManager.settingStringField(instance, 4 + pcInheritedFieldCount, (String) (instance.name),
					(String) (pcVal), 0);
	}

	private static final Structure pcGetparent(Structure instance) {
		if (instance.pcStateManager == null)
			return instance.parent;
		int pcFieldNumber = 5 + pcInheritedFieldCount;
		instance.pcStateManager.accessingField(pcFieldNumber);
		return (Structure) (instance.parent);
	}

	private static final void pcSetparent(Structure instance, Structure pcVal) {
		if (instance.pcStateManager == null)
			instance.parent = (Structure) (pcVal);
		else
			instance.pcStateManager.settingObjectField(instance, 5 + pcInheritedFieldCount,
					(Structure) (instance.parent), (Structure) (pcVal), 0);
	}

	private static final String pcGetposition(Structure instance) {
		if (instance.pcStateManager == null)
			return instance.position;
		int pcFieldNumber = 6 + pcInheritedFieldCount;
		instance.pcStateManager.accessingField(pcFieldNumber);
		return (String) (instance.position);
	}

	private static final void pcSetposition(Structure instance, String pcVal) {
		if (instance.pcStateManager == null)
			instance.position = (String) (pcVal);
		else
			instance.pcStateManager.settingStringField(instance, 6 + pcInheritedFieldCount,
					(String) (instance.position), (String) (pcVal), 0);
	}

	private static final Long pcGetquantity(Structure instance) {
		if (instance.pcStateManager == null)
			return instance.quantity;
		int pcFieldNumber = 7 + pcInheritedFieldCount;
		instance.pcStateManager.accessingField(pcFieldNumber);
		return (Long) (instance.quantity);
	}

	private static final void pcSetquantity(Structure instance, Long pcVal) {
		if (instance.pcStateManager == null)
			instance.quantity = (Long) (pcVal);
		else
			instance.pcStateManager.settingObjectField(instance, 7 + pcInheritedFieldCount, (Long) (instance.quantity),
					(Long) (pcVal), 0);
	}

	private static final Boolean pcGetsafetyCritical(Structure instance) {
		if (instance.pcStateManager == null)
			return instance.safetyCritical;
		int pcFieldNumber = 8 + pcInheritedFieldCount;
		instance.pcStateManager.accessingField(pcFieldNumber);
		return (Boolean) (instance.safetyCritical);
	}

	private static final void pcSetsafetyCritical(Structure instance, Boolean pcVal) {
		if (instance.pcStateManager == null)
			instance.safetyCritical = (Boolean) (pcVal);
		else
			instance.pcStateManager.settingObjectField(instance, 8 + pcInheritedFieldCount,
					(Boolean) (instance.safetyCritical), (Boolean) (pcVal), 0);
	}

	private static final String pcGetspecificationUri(Structure instance) {
		if (instance.pcStateManager == null)
			return instance.specificationUri;
		int pcFieldNumber = 9 + pcInheritedFieldCount;
		instance.pcStateManager.accessingField(pcFieldNumber);
		return (String) (instance.specificationUri);
	}

	private static final void pcSetspecificationUri(Structure instance, String pcVal) {
		if (instance.pcStateManager == null)
			instance.specificationUri = (String) (pcVal);
		else
			instance.pcStateManager.settingStringField(instance, 9 + pcInheritedFieldCount,
					(String) (instance.specificationUri), (String) (pcVal), 0);
	}

	// Field 10 is read by getStructures, postRead, setTemplateUri and updateMessageDigest, so each
	// of them reports access to the children on a managed instance.
	private static final List pcGetstructures(Structure instance) {
		if (instance.pcStateManager == null)
			return instance.structures;
		int pcFieldNumber = 10 + pcInheritedFieldCount;
		instance.pcStateManager.accessingField(pcFieldNumber);
		return (List) (instance.structures);
	}

	private static final void pcSetstructures(Structure instance, List pcVal) {
		if (instance.pcStateManager == null)
			instance.structures = (List) (pcVal);
		else
			instance.pcStateManager.settingObjectField(instance, 10 + pcInheritedFieldCount,
					(List) (instance.structures), (List) (pcVal), 0);
	}

	private static final String pcGettemplateUri(Structure instance) {
		if (instance.pcStateManager == null)
			return instance.templateUri;
		int pcFieldNumber = 11 + pcInheritedFieldCount;
		instance.pcStateManager.accessingField(pcFieldNumber);
		return (String) (instance.templateUri);
	}

	private static final void pcSettemplateUri(Structure instance, String pcVal) {
		if (instance.pcStateManager == null)
			instance.templateUri = (String) (pcVal);
		else
			instance.pcStateManager.settingStringField(instance, 11 + pcInheritedFieldCount,
					(String) (instance.templateUri), (String) (pcVal), 0);
	}

	// Decides detachment in steps. A StateManager answers directly; otherwise a stored detached
	// state other than DESERIALIZED means detached; otherwise a non-null raw id means detached;
	// otherwise the result is null, meaning unknown, since pcisDetachedStateDefinitive returns
	// false. For example, a new unpersisted Structure() with no detached state returns null.
	public Boolean pcIsDetached() {
		if (pcStateManager != null)
			if (pcStateManager.isDetached())
				return Boolean.TRUE;
			else
				return Boolean.FALSE;
		else if (pcGetDetachedState() != null && pcGetDetachedState() != PersistenceCapable.DESERIALIZED)
			return Boolean.TRUE;
		else if ((this.id) != null)
			return Boolean.TRUE;
		else if (pcisDetachedStateDefinitive())
			return Boolean.FALSE;
		else
			return null;
	}

	private boolean pcisDetachedStateDefinitive() {
		return false;
	}

	// Zero because pcPCSuperclass is null, so every field number in this class is the plain index
	// 0 to 11.
	private static int pcInheritedFieldCount = 0;
	// The names are in alphabetical order, and that order is the field numbering used by every
	// switch and accessor. Reordering or adding a field means changing all of them together.
	private static String[] pcFieldNames = { "alternate", "alternateUri", "id", "label", "name", "parent", "position",
			"quantity", "safetyCritical", "specificationUri", "structures", "templateUri" };
	// Types line up index by index with pcFieldNames, e.g. index 5 (parent) is Structure and index
	// 8 (safetyCritical) is Boolean. The cached Class fields declared earlier are filled here on
	// first use.
	private static Class[] pcFieldTypes = { (listClass != null ? listClass : (listClass = loadClass("java.util.List"))),
			(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))),
			(longClass != null ? longClass : (longClass = loadClass("java.lang.Long"))),
			(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))),
			(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))),
			(structureClass != null ? structureClass
					: (structureClass = loadClass("com.ge.ams.domain.metamodel.Structure"))),
			(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))),
			(longClass != null ? longClass : (longClass = loadClass("java.lang.Long"))),
			(booleanClass != null ? booleanClass : (booleanClass = loadClass("java.lang.Boolean"))),
			(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))),
			(listClass != null ? listClass : (listClass = loadClass("java.util.List"))),
			(stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))) };
	// Must keep the same length and order as pcFieldNames.
	private static byte[] pcFieldFlags = { 5, 26, 26, 26, 26, 10, 26, 26, 26, 26, 5, 26 };
	private static Class pcPCSuperclass = null;

	static {
		// Runs after the static arrays above because Java initialises statics in textual order;
		// placed above them, registration would receive null arrays. It registers names, types,
		// flags and a template instance with PCRegistry under the alias Structure.
		PCRegistry.register(
				(structureClass != null ? structureClass
						: (structureClass = loadClass("com.ge.ams.domain.metamodel.Structure"))),
				pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "Structure", new Structure());
	}

	// Null while the instance is not managed, and every accessor and state query checks it first.
	// transient keeps it out of Java serialisation.
	protected transient StateManager pcStateManager;

	// Read by pcIsDetached, and set and returned unchanged through the two methods below.
	private transient Object pcDetachedState;

	public Object pcGetDetachedState() {
		return pcDetachedState;
	}

	public void pcSetDetachedState(Object state) {
		pcDetachedState = state;
	}
}
