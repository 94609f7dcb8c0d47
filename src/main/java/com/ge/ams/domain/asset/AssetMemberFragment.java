package com.ge.ams.domain.asset;

import com.ge.ams.common.Checks;

import java.security.MessageDigest;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.LongId;

/**
 * Stored as member_fragment rows, each tied to one owning Asset. The class implements OpenJPA's
 * PersistenceCapable itself, so managed reads and writes go through the pcGet and pcSet accessors.
 * This lets an attached StateManager load fields and track changes.
 */
@Entity
@Table(name = "member_fragment")
public class AssetMemberFragment implements PersistenceCapable {

	/**
	 * Length of the name column. setName checks against the same limit before the value reaches
	 * the StateManager.
	 */
	protected static final int GENERIC_LENGTH = 255;

	@ManyToOne
	private Asset owner;

	@Id
	@GeneratedValue
	@SuppressWarnings("unused")
	private Long id;

	@Column(name = "name", length = GENERIC_LENGTH)
	private String name;

	@Column(name = "part_uri")
	private String partUri;

	@Column(name = "quantity")
	private Long quantity;

	/**
	 * Name, part uri and quantity are fed into the digest in that fixed order; digests only
	 * compare equal if the order is kept. A null part uri or quantity is skipped. Name must be
	 * non-null, or getBytes throws NullPointerException. Bytes use the platform default charset.
	 */
	public void updateMessageDigest(MessageDigest messageDigest) {
		messageDigest.update(this.getName().getBytes());
		if (this.getPartUri() != null) {
			messageDigest.update(this.getPartUri().getBytes());
		}
		if (this.getQuantity() != null) {
			messageDigest.update(this.getQuantity().toString().getBytes());
		}
	}

	/**
	 * Also used by pcNewInstance and by the static registration block, so it must stay public and
	 * take no arguments.
	 */
	public AssetMemberFragment() {

		// Needed by plumbing.
	}

	/**
	 * Assigns fields directly, bypassing setName's length check and any StateManager.
	 */
	public AssetMemberFragment(String name, String partUri, Long quantity, Asset owner) {
		this.name = name;
		this.partUri = partUri;
		this.quantity = quantity;
		this.owner = owner;
	}

	public String getName() {
		return pcGetname(this);
	}

	public void setName(String name) {
		Checks.checkCharLimit(name, "name", GENERIC_LENGTH);
		pcSetname(this, name);
	}

	public String getPartUri() {
		return pcGetpartUri(this);
	}

	public Long getQuantity() {
		return pcGetquantity(this);
	}

	public void setQuantity(Long quantity) {
		pcSetquantity(this, quantity);
	}


/*===========================================================================================
 * OPENJPA BYTECODE ENHANCEMENT STUB
 *===========================================================================================*/
/**
 * Enhancement contract methods.
 */
public int pcGetEnhancementContractVersion() {
	return 1468245;
}
/**
 * Load a class given its name.
 */
static Class loadClass(String name)
{
    // Turns a missing class into NoClassDefFoundError, an Error, so callers need not handle a
    // checked exception.
    try { return Class.forName(name); } 
    catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
    }
}
/**
 * Clear all user field data.
 */
protected void pcClearFields() {
    // Resets every managed field to null. pcNewInstance calls this when clear is true.
    id = null;
	name = null;
	owner = null;
	partUri = null;
	quantity = null;
}
/**
 * This method is responsible for instantiating a new PersistanceCapable instance. The provided StateManager delegate
 * is initially responsible for this instance. The StateManager is not responsible for the field data in this instance
 * until this instance calls {@link StateManager.initialize}, passing itself. The current state of the fields of this
 * instance is unknown, and must be assumed to be in an unloaded state.
 */
public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
	AssetMemberFragment result = new AssetMemberFragment();
	// Clearing happens before the StateManager is set and the key is copied, so the id taken from
	// oid survives.
	if (clear)
		result.pcClearFields();
	result.pcStateManager = sm;
	// oid must be a LongId; any other type throws ClassCastException.
	result.pcCopyKeyFieldsFromObjectId(oid);
	return result;
}
/**
 * This method is responsible for instantiating a new PersistanceCapable instance. The provided StateManager delegate
 * is initially responsible for this instance. The StateManager is not responsible for the field data in this instance
 * until this instance calls {@link StateManager.initialize}, passing itself. The current state of the fields of this
 * instance is unknown, and must be assumed to be in an unloaded state. The oid field data if any is also unknown; use
 * {@link StateManager.fetchObjectId}.
 */
public PersistenceCapable pcNewInstance(StateManager sm, boolean clear)
{
    AssetMemberFragment result = new AssetMemberFragment();
    if (clear) result.pcClearFields();
    result.pcStateManager = sm;
    return result;
}
/**
 * Return the number of managed fields in this class. This includes all loadable or all managed fields for this class and 
 * any persistent superclasses.
 */
protected static int pcGetManagedFieldCount() {
	// Must equal the length of pcFieldNames, pcFieldTypes and pcFieldFlags, and the case count of
	// every field switch.
	return 5;
}
/**
 * Replaces a field in this instance with the field requested by the {@link StateManager}'s field manager. The parameter
 * 'index' indicates the field number using the absolute index for this class determined by the meta data processing.
 * This interface is used by an instance only, it is only ever called after {@link PersistenceCapable.pcGetStateManager}.
 */
public void pcReplaceField(int index) {
	// Absolute indices are shifted by pcInheritedFieldCount, which this class never assigns, so it
	// stays 0. Case numbers therefore match positions in pcFieldNames: 0 id, 1 name, 2 owner, 3
	// partUri, 4 quantity.
	int i = index - pcInheritedFieldCount;
    if (i < 0)
        throw new IllegalArgumentException ();
    switch(i)
    {
    case 0:
        // String fields use the string-typed StateManager calls; id, owner and quantity use the
        // object-typed ones. This pairing must agree with pcFieldTypes.
        id = (Long) this.pcStateManager.replaceObjectField (this, index);
        return;
	case 1:
		name = (String) this.pcStateManager.replaceStringField(this, index);
		return;
	case 2:
		owner = (Asset) this.pcStateManager.replaceObjectField(this, index);
		return;
	case 3:
		partUri = (String) this.pcStateManager.replaceStringField(this, index);
		return;
	case 4:
		quantity = (Long) this.pcStateManager.replaceObjectField(this, index);
		return;
	default:
        throw new IllegalArgumentException();
    }
}
/**
 * Replaces the values in this instance with values requested by the {@link StateManager}'s field manager. The field
 * values are the absolute field indices for this class. This interface is used by an instance only, it is only ever
 * called after {@link PersistenceCapable.pcGetStateManager}.
 */
public void pcReplaceFields(int[] fields) {
	// Fields are replaced in array order. An out-of-range index throws part way through, leaving
	// the earlier fields already replaced.
	for( int i = 0; i < fields.length; i++ ) {
	    this.pcReplaceField( fields[ i ] );
	}
}
/**
 * Provides a field from this instance to the {@link StateManager}'s field manager. The parameter 'i' indicates the
 * field number based on the absolute field index for this class as determined by meta data processing. This interface
 * is used by an instance only, it is only ever called after {@link PersistenceCapable.pcGetStateManager}.
 */
public void pcProvideField(int i) {
	// Uses the same index mapping as pcReplaceField; the two switches must be kept in step.
	int index = i - pcInheritedFieldCount;
    if (index < 0)
        throw new IllegalArgumentException();
    switch(index)
    {
    case 0:
        this.pcStateManager.providedObjectField (this, i, this.id);
        return;
	case 1:
		this.pcStateManager.providedStringField(this, i, this.name);
		return;
	case 2:
		this.pcStateManager.providedObjectField(this, i, this.owner);
		return;
	case 3:
		this.pcStateManager.providedStringField(this, i, this.partUri);
		return;
	case 4:
		this.pcStateManager.providedObjectField(this, i, this.quantity);
		return;
	default:
        throw new IllegalArgumentException();
    }

}
/**
 * Providess the values in this instance to the {@link StateManager}'s field manager. The field values are the absolute
 * field indices for this class. This interface is used by an instance only, it is only ever called after
 * {@link PersistenceCapable.pcGetStateManager}.
 */
public void pcProvideFields(int[] fields) {
	for (int i = 0; i < fields.length; i++) {
	    this.pcProvideField(fields[i]);
	}
}
/**
 * This method is responsible for copying a field of state from another input instance of the same class into this
 * instance. This method is also responsible for assuming that the two instances of the same class have the same
 * {@link StateManager} - that is that they are mutually compatible instances of the same class. This interface can
 * assume it is being called firstly on an instance of the same class and secondly that 'index' is in the range
 * appropriate for this class type for both pc and pcInheritedFieldCount. This interface is used by an instance only, it
 * is only ever called after {@link PersistenceCapable.pcGetStateManager}.
 */
protected void pcCopyField(AssetMemberFragment other, int index) {
	// Uses the same index mapping as pcReplaceField and pcProvideField.
	int i = index - pcInheritedFieldCount;
    if (i < 0)
        throw new IllegalArgumentException();
    switch(i)
    {
    case 0:
        this.id = other.id;
        return;
	case 1:
		this.name = other.name;
		return;
	case 2:
		this.owner = other.owner;
		return;
	case 3:
		this.partUri = other.partUri;
		return;
	case 4:
		this.quantity = other.quantity;
		return;
	default:
		throw new IllegalArgumentException();
    }
}
/**
 * This method is responsible for copying the fields of state to another input instance of the same class from this
 * instance. This method is also responsible for assuming that the two instances of the same class have the same
 * {@link StateManager} - that is that they are mutually compatible instances of the same class. The key fields from the
 * oid will have already have been copied to this instance. This interface is used by an instance only, it is only ever
 * called after {@link PersistenceCapable.pcGetStateManager}.
 */
public void pcCopyFields(Object other, int[] fields) {
	// other must be an AssetMemberFragment, or a ClassCastException is thrown before any check.
	AssetMemberFragment o = (AssetMemberFragment) other;

    // Copying needs both instances to share one non-null StateManager. A mismatch throws
    // IllegalArgumentException; both unmanaged throws IllegalStateException.
    if (o.pcStateManager != this.pcStateManager)
        throw new IllegalArgumentException();
    if (this.pcStateManager == null)
        throw new IllegalStateException();
	for (int i = 0; i < fields.length; i++) {
	    this.pcCopyField(o, fields[i]);
	}
}
/**
 * Returns the generic context from the {@link StateManager} for this instance. Equivalent to calling
 * {@link StateManager.getGenericContext}.
 */
public Object pcGetGenericContext() {
	// Without a StateManager the instance is unmanaged, and this query and the ones below answer
	// null or false.
	return ((this.pcStateManager == null) ? null : this.pcStateManager.getGenericContext());
}
/**
 * Returns the oid for this instance from the {@link StateManager}. Equivalent to calling
 * {@link StateManager.fetchObjectId}.
 */
public Object pcFetchObjectId() {
	return ((this.pcStateManager == null) ? null : this.pcStateManager.fetchObjectId());
}
/**
 * Returns true if this instance has been deleted. If true identifies in a transactional context that this instance was
 * deleted by the application in the current transaction. If false, then either this has not been deleted, or the state
 * is unknown, or not available.
 */
public boolean pcIsDeleted() {
	return ((this.pcStateManager == null) ? false : this.pcStateManager.isDeleted());
}
/**
 * Returns true if this instance is dirty. This method must perform dirty checking on the instance and update the
 * {@link StateManager} if this instance is currently dirty but the {@link StateManager} cannot be notified
 * (particularly optimistic in process transactions).
 */
public boolean pcIsDirty() {
	if (this.pcStateManager == null)
	{
        return false;
    }
	else
	{
        StateManager sm = this.pcStateManager;
        // The dirty check runs before isDirty so that changes made without notifying the
        // StateManager are still counted.
        RedefinitionHelper.dirtyCheck(sm);
        return sm.isDirty();
    }
}
/**
 * Returns true if this instance has been allocated but has never been persisted. Assumes an ObjectId was allocated at
 * construction.
 */
public boolean pcIsNew() {
	return ((this.pcStateManager == null) ? false : this.pcStateManager.isNew());
}
/**
 * Returns true if this instance is persistent. This will assume an ObjectId was generated at construction. Rely on
 * the {@link StateManager} to 'know' this. In JDO2 (Persistent Aware) this should be implemented on the user class so a
 * method call on this class should be generated and not routed to the {@link StateManager}.
 */
public boolean pcIsPersistent() {
	return ((this.pcStateManager == null) ? false : this.pcStateManager.isPersistent());
}
/**
 * Returns true if this instance is transactional. If the {@link StateManager} is null false is returned. In JDO2
 * (Persistent Aware) this should be implemented on the user class so a method call on this class should be generated
 * and not routed to the {@link StateManager}.
 */
public boolean pcIsTransactional() {
	return ((this.pcStateManager == null) ? false : this.pcStateManager.isTransactional());
}
/**
 * Returns true if this instance is being serialised. If the {@link StateManager} is null false is returned.
 */
public boolean pcSerializing() {
	return ((this.pcStateManager == null) ? false : this.pcStateManager.serializing());
}
/**
 * Notifies the {@link StateManager} that this field is about to be dirtied.
 */
public void pcDirty(String fieldName) {
	// Unmanaged instances ignore dirty notifications.
	if (this.pcStateManager == null) {
		return;
	}
	this.pcStateManager.dirty(fieldName);
}
/**
 * Returns the {@link StateManager} for this instance.
 */
public StateManager pcGetStateManager() {
	return pcStateManager;
}
/**
 * Returns the version for this instance as determined by the underlying store.
 */
public Object pcGetVersion() {
	return ((this.pcStateManager == null) ? null : this.pcStateManager.getVersion());
}
/**
 * Replaces the {@link StateManager} for this instance. Will be called after pcNewInstance() and only if the
 * {@link StateManager} associated with that method call is different to the incoming {@link StateManager}. Implements a
 * double dispatch, the original receiver can check for null, equality, instance of without forwards calls to the
 * {@link StateManager}.
 * 
 */
public void pcReplaceStateManager(StateManager sm) throws SecurityException {
	// The first StateManager is taken directly. Later ones go through the current one, whose
	// result becomes the new StateManager.
	if (pcStateManager == null) {
        pcStateManager = sm;
    } else {
        pcStateManager = pcStateManager.replaceStateManager(sm);
    }
}
/**
 * Copies the app id fields from an object id to the instance.
 */
public void pcCopyKeyFieldsToObjectId(FieldSupplier fs, Object oid)
{
    // Copying key fields into an object id always throws InternalException; only the
    // object-id-to-instance direction is supported.
    throw new InternalException();
}
/**
 * Copies the app id fields from the instance to an object id.
 */
public void pcCopyKeyFieldsToObjectId(Object oid)
{
    throw new InternalException();
}
/**
 * Copies the app id fields from the object id to the instance.
 */
public void pcCopyKeyFieldsFromObjectId(FieldConsumer fc, Object oid)
{
    LongId o = (LongId) oid;
    // Slot 0 plus the inherited count is the id field, so the consumer receives the boxed long id.
    fc.storeObjectField(0 + pcInheritedFieldCount, new Long (o.getId()));
}
/**
 * Copies the app id fields from the object id to the instance.
 */
public void pcCopyKeyFieldsFromObjectId(Object oid)
{
    LongId o = (LongId) oid;
    this.id = new Long (o.getId());
}
/**
 * Returns a new instance of the associated app id.
 */
public Object pcNewObjectIdInstance(Object oid) {
	// oid must be a String; LongId builds the id from it. Any other type throws
	// ClassCastException.
	return new LongId(AssetMemberFragment.class, (String) oid);
}
/**
 * Returns a new instance of the associated app id.
 */
public Object pcNewObjectIdInstance()
{
    // Reads the id field directly rather than through pcGetid, so no field access is reported to
    // the StateManager.
    return new LongId (AssetMemberFragment.class, this.id);
}
/**
 * Field accessors routed through the {@link StateManager} when one is attached.
 */
private static final Long pcGetid(AssetMemberFragment fragment)
{
    // Unmanaged instances read the field directly. Managed ones first report access to the
    // StateManager so it can load the field. The number added must match the field's position in
    // pcFieldNames.
    if (fragment.pcStateManager == null) return fragment.id;
    fragment.pcStateManager.accessingField(pcInheritedFieldCount + 0);
    return fragment.id;
}

private static final void pcSetid(AssetMemberFragment fragment, Long id)
{
    if (fragment.pcStateManager == null) {
        fragment.id = id;
        return;
    }
    // With a StateManager the field is not assigned here. The StateManager receives the old and
    // new values and performs the write.
    fragment.pcStateManager.settingObjectField(fragment, pcInheritedFieldCount + 0, fragment.id, id, 0);
}

private static final String pcGetname(AssetMemberFragment fragment)
{
    if (fragment.pcStateManager == null) return fragment.name;
    fragment.pcStateManager.accessingField(pcInheritedFieldCount + 1);
    return fragment.name;
}

private static final void pcSetname(AssetMemberFragment fragment, String name)
{
    if (fragment.pcStateManager == null) {
        fragment.name = name;
        return;
    }
    fragment.pcStateManager.settingStringField(fragment, pcInheritedFieldCount + 1, fragment.name, name, 0);
}

private static final Asset pcGetowner(AssetMemberFragment fragment)
{
    if (fragment.pcStateManager == null) return fragment.owner;
    fragment.pcStateManager.accessingField(pcInheritedFieldCount + 2);
    return fragment.owner;
}

private static final void pcSetowner(AssetMemberFragment fragment, Asset owner)
{
    if (fragment.pcStateManager == null) {
        fragment.owner = owner;
        return;
    }
    fragment.pcStateManager.settingObjectField(fragment, pcInheritedFieldCount + 2, fragment.owner, owner, 0);
}

private static final String pcGetpartUri(AssetMemberFragment fragment)
{
    if (fragment.pcStateManager == null) return fragment.partUri;
    fragment.pcStateManager.accessingField(pcInheritedFieldCount + 3);
    return fragment.partUri;
}

private static final void pcSetpartUri(AssetMemberFragment fragment, String partUri)
{
    if (fragment.pcStateManager == null) {
        fragment.partUri = partUri;
        return;
    }
    fragment.pcStateManager.settingStringField(fragment, pcInheritedFieldCount + 3, fragment.partUri, partUri, 0);
}

private static final Long pcGetquantity(AssetMemberFragment fragment)
{
    if (fragment.pcStateManager == null) return fragment.quantity;
    fragment.pcStateManager.accessingField(pcInheritedFieldCount + 4);
    return fragment.quantity;
}

private static final void pcSetquantity(AssetMemberFragment fragment, Long quantity)
{
    if (fragment.pcStateManager == null) {
        fragment.quantity = quantity;
        return;
    }
    fragment.pcStateManager.settingObjectField(fragment, pcInheritedFieldCount + 4, fragment.quantity, quantity, 0);
}
/**
 * Number of inherited fields.
 */
private static int pcInheritedFieldCount;

/**
 * The names of the managed fields for this class. If the fields are inherited or superclass fields then the names
 * include the full hierarchy of the field for relative to this class. For example if aac extends ab, ab contains
 * inherited an inherited basic field b, and aa contains new basic fields c,d and e, this array is [a, b, c, d, e].
 */
private static String[] pcFieldNames = {"id", "name", "owner", "partUri", "quantity"};
/**
 * The declaration classes for each of the field for this class. Similar to pcFieldNames the classes allow inherited
 * fields to be identified in superclasses.
 */
private static Class[] pcFieldTypes = {Long.class, String.class, Asset.class, String.class, Long.class};
/**
 * Flags for each managed field.
 */
private static byte[] pcFieldFlags = {26, 26, 10, 26, 26};
/**
 * The {@link PersistenceCapable} superclass this class extends; none here.
 */
private static Class pcPCSuperclass = null;

/**
 * Static constructor.
 */
static {
	// Registers field metadata with OpenJPA once, at class load, with a template instance made by
	// the no-arg constructor. The three arrays must stay index-aligned.
	PCRegistry
			.register(
        AssetMemberFragment.class,
        pcFieldNames,
			pcFieldTypes,
			pcFieldFlags,
			pcPCSuperclass,
			"AssetMemberFragment",
			new AssetMemberFragment());
}
/**
 * Cached class references.
 */
static Class longClass;
static Class stringClass;
static Class assetClass;
static Class assetMemberFragmentClass;
/**
 * Reference to the {@link StateManager} for persistent or transient instances, null otherwise.
 */
protected transient StateManager pcStateManager;

/**
 * Transient, so it is null after Java deserialization.
 */
private transient Object pcDetachedState;
/**
 * Returns true if the instance is detached, false if not and null if unknown.
 */
public Boolean pcIsDetached()
{
    // With a StateManager attached, its answer is used as is.
    if (this.pcStateManager != null)
    {
        if (!pcStateManager.isDetached()) return Boolean.FALSE;
        return Boolean.TRUE;
    }
    // A detached-state marker other than DESERIALIZED means the instance is detached.
    if (pcGetDetachedState()!=null && pcGetDetachedState()!=PersistenceCapable.DESERIALIZED)
        return Boolean.TRUE;
    // Without a StateManager, a non-null id is also taken as detached.
    if (this.id != null) return Boolean.TRUE;
    // Otherwise null is returned, meaning the state is unknown.
    if (!pcisDetachedStateDefinitive()) return null;
    return Boolean.FALSE;
}
/**
 * Tells whether the detached state can be determined definitively; always false here.
 */
private boolean pcisDetachedStateDefinitive()
{
    return false;
}

/**
 * Returns the detached state for this object.
 */
public Object pcGetDetachedState()
{
    return pcDetachedState;
}
/**
 * Sets the detached state for this object.
 */
public void pcSetDetachedState(Object o)
{
    this.pcDetachedState = o;
}
}
