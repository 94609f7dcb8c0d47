/*
 * Persists a tenant-scoped state with four behaviour flags and a nullable sort order in the state
 * table. Both named queries return the states of one tenant sorted by order ascending, and one of
 * them also filters on obsolete. The public accessors go through static pcGet and pcSet helpers,
 * which use the field directly when no StateManager is attached and otherwise notify the manager.
 * The manager in turn moves values in and out through pcReplaceField, pcProvideField and
 * pcCopyField, which map each absolute field index onto the five fields declared here.
 */
package com.ge.ams.domain.metamodel;

import com.ge.ams.domain.DomainObject;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.json.StateDeserializer;
import com.ge.ams.domain.json.StateSerializer;
import com.ge.ams.domain.tag.Tag;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PostLoad;
import javax.persistence.PostPersist;
import javax.persistence.PostUpdate;
import javax.persistence.PrePersist;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@Entity
@Table(name = "state",
		uniqueConstraints = {
				@UniqueConstraint(name = "state_tenant_id_name", columnNames = { "tenant_id", "name" }),
				@UniqueConstraint(name = "state_tenant_id_name_hash", columnNames = { "tenant_id", "name_hash" })
		})
@NamedQueries({ 
		@NamedQuery(name = "State.getAllStates", query = "select s from State s where s.tenantId=:tenantId order by s.order asc"),
	@NamedQuery(name = "State.getAllByObsolete", query = "select s from State s where s.obsolete=:obsolete and s.tenantId=:tenantId order by s.order asc") })
/**
* This class represents a generic state in the system.
*/

@JsonSerialize(using = StateSerializer.class)
@JsonDeserialize(using = StateDeserializer.class)
public class State extends DomainObject implements PersistenceCapable {
	
	// Routes through pcGetisRequireEvent so that a managed instance reports the access before the
	// field is read.
	public boolean isRequireEvent() {
		return pcGetisRequireEvent(this);
	}

	// Setters return this so calls can be chained.
	public State setRequireEvent(boolean isRequireEvent) {
		pcSetisRequireEvent(this, isRequireEvent);
		return this;
	}

	public boolean isDeleteAsset() {
		return pcGetisDeleteAsset(this);
	}

	public State setDeleteAsset(boolean isDeleteAsset) {
		pcSetisDeleteAsset(this, isDeleteAsset);
		return this;
	}

	public boolean isEditAsset() {
		return pcGetisEditAsset(this);
	}

	public State setEditAsset(boolean isEditAsset) {
		pcSetisEditAsset(this, isEditAsset);
		return this;
	}

	/**
	 * Indicates if a state is a default state.
	 */
	@Column(name="default_state")
	private boolean isDefaultState;

	//Indicates if an event is required for this state
	@Column(name="require_event")
	private boolean isRequireEvent;

	//Indicates if an asset should be deleted or not
	@Column(name="delete_asset")
	private boolean isDeleteAsset;

	//Indicates if asset should be editable when in this state or not
	@Column(name="edit_asset")
	private boolean isEditAsset;

	//sort order of the state
	@Column(name="order_state")
	private Double order;

	public void setUri(String uri){
		setIdentifier(Identifier.parse(uri));
	}

	public boolean isDefaultState() {
		return pcGetisDefaultState(this);
	}

	public State setDefaultState(boolean isDefaultState) {
		pcSetisDefaultState(this, isDefaultState);
		return this;
	}

	// May return null, since order is a Double and pcClearFields resets it to null; the named
	// queries sort on this value.
	public Double getOrder() {
		return pcGetorder(this);
	}

	public State setOrder(Double order) {
		pcSetorder(this, order);
		return this;
	}

	// These overrides exist to carry the JPA lifecycle annotations, so the superclass logic runs
	// after each load, insert and update of a State.
	@Override
	@PostLoad
	@PostPersist
	@PostUpdate
	protected void postDBRead() {
		super.postDBRead();
	}

	// Likewise attaches the superclass pre-insert logic to the PrePersist event for this entity.
	@Override
	@PrePersist
	protected void prePersist() {
		super.prePersist();
	}

	@Override
	protected void updateMessageDigest() {
		super.updateMessageDigest();
	}

	@Override
	protected Tag newTag(String value) {
		return null;
	}

	// Number of fields managed by DomainObject and its ancestors; State's own fields are numbered
	// from this offset.
	private static int pcInheritedFieldCount = DomainObject.pcGetManagedFieldCount();
	// Names are in alphabetical order. Each switch below and each pcGet/pcSet helper uses a name's
	// position in this array as its relative index, so these orders must stay aligned.
	private static String[] pcFieldNames = new String[] { "isDefaultState","isDeleteAsset","isEditAsset","isRequireEvent","order" };

	// Types pair with pcFieldNames position by position: four primitive booleans, then Double for
	// order.
	private static Class[] pcFieldTypes = new Class[] { Boolean.TYPE, Boolean.TYPE, Boolean.TYPE, Boolean.TYPE, State.doubleClass != null ? State.doubleClass : (State.doubleClass = classForName("java.lang.Double"))};
	private static byte[] pcFieldFlags = new byte[] { 26, 26, 26, 26, 26 };
	private static Class pcPCSuperclass;
	protected transient boolean pcVersionInit;
	static Class domainObjectClass;
	static Class doubleClass;
	static Class stateClass;

	static {
		pcPCSuperclass = domainObjectClass != null ? domainObjectClass : (domainObjectClass = classForName("com.ge.ams.domain.DomainObject"));
		// Registers this class's field metadata, its superclass and a prototype instance with
		// PCRegistry when the class loads.
		PCRegistry.register(stateClass != null ? stateClass : (stateClass = classForName("com.ge.ams.domain.metamodel.State")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "State", new State());
	}

	public int pcGetEnhancementContractVersion() {
		return 1468245;
	}

	// Converts a missing class into the unchecked NoClassDefFoundError so it can be called from
	// field initializers and the static block.
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}

	// Resets the inherited fields, then sets this class's fields to Java defaults: false for every
	// flag and null for order.
	protected void pcClearFields() {
		super.pcClearFields();
		isDefaultState = false;
		isDeleteAsset = false;
		isEditAsset = false;
		isRequireEvent = false;
		order = null;
	}

	// Creates a blank instance for the state manager and copies the primary key values from the
	// object id; the clear flag decides whether fields are reset first.
	public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
		State result = new State();
		if (clear) {
			result.pcClearFields();
		}
		result.pcStateManager = sm;
		result.pcCopyKeyFieldsFromObjectId(oid);
		return result;
	}

	public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
		State result = new State();
		if (clear) {
			result.pcClearFields();
		}
		result.pcStateManager = sm;
		return result;
	}

	protected static int pcGetManagedFieldCount() {
		return 5 + DomainObject.pcGetManagedFieldCount();
	}

	// Pulls a value from the state manager into one field. Example: if DomainObject manages 10
	// fields, index 12 gives i = 2 and loads isEditAsset, while indices below 10 go to the
	// superclass and 15 or more throw.
	public void pcReplaceField(int index) {
		int i = index - pcInheritedFieldCount;
		if (i < 0) {
			super.pcReplaceField(index);
			return;
		}
		switch (i) {
		case 0:
			isDefaultState = pcStateManager.replaceBooleanField(this, index);
			return;
		case 1:
			isDeleteAsset = pcStateManager.replaceBooleanField(this, index);
			return;
		case 2:
			isEditAsset = pcStateManager.replaceBooleanField(this, index);
			return;
		case 3:
			isRequireEvent = pcStateManager.replaceBooleanField(this, index);
			return;
		case 4:
			order = (Double)pcStateManager.replaceObjectField(this, index);
			return;
		}
		throw new IllegalArgumentException();
	}

	public void pcReplaceFields(int[] indices) {
		for (int i = 0; i < indices.length; i++) {
			pcReplaceField(indices[i]);
		}
	}

	// Mirror of pcReplaceField: pushes the current field value out to the state manager under the
	// same index mapping.
	public void pcProvideField(int index) {
		int i = index - pcInheritedFieldCount;
		if (i < 0) {
			super.pcProvideField(index);
			return;
		}
		switch (i) {
		case 0:
			pcStateManager.providedBooleanField(this, index, isDefaultState);
			return;
		case 1:
			pcStateManager.providedBooleanField(this, index, isDeleteAsset);
			return;
		case 2:
			pcStateManager.providedBooleanField(this, index, isEditAsset);
			return;
		case 3:
			pcStateManager.providedBooleanField(this, index, isRequireEvent);
			return;
		case 4:
			pcStateManager.providedObjectField(this, index, order);
			return;
		}
		throw new IllegalArgumentException();
	}

	public void pcProvideFields(int[] indices) {
		for (int i = 0; i < indices.length; i++) {
			pcProvideField(indices[i]);
		}
	}

	// Copies one field straight from another instance without notifying the state manager;
	// pcCopyFields calls it after its checks.
	protected void pcCopyField(State from, int index) {
		int i = index - pcInheritedFieldCount;
		if (i < 0) {
			super.pcCopyField(from, index);
			return;
		}
		switch (i) {
		case 0:
			isDefaultState = from.isDefaultState;
			return;
		case 1:
			isDeleteAsset = from.isDeleteAsset;
			return;
		case 2:
			isEditAsset = from.isEditAsset;
			return;
		case 3:
			isRequireEvent = from.isRequireEvent;
			return;
		case 4:
			order = from.order;
			return;
		}
		throw new IllegalArgumentException();
	}

	// If both instances are unmanaged, this check passes and the next one throws
	// IllegalStateException.
	public void pcCopyFields(Object fromObject, int[] indices) {
		if (((State)fromObject).pcStateManager != pcStateManager) {
			throw new IllegalArgumentException();
		}
		if (pcStateManager == null) {
			throw new IllegalStateException();
		}
		for (int i = 0; i < indices.length; i++) {
			pcCopyField((State)fromObject, indices[i]);
		}
	}

	public Class pcGetIDOwningClass() {
		return stateClass != null ? stateClass : (stateClass = classForName("com.ge.ams.domain.metamodel.State"));
	}
	// Unmanaged instances read the field directly; managed ones first call accessingField with the
	// absolute index so the manager can load the value before it is read.
	private static final boolean pcGetisDefaultState(State obj) {
		if (obj.pcStateManager == null) {
			return obj.isDefaultState;
		}
		int i = pcInheritedFieldCount + 0;
		obj.pcStateManager.accessingField(i);
		return obj.isDefaultState;
	}

	// With a state manager attached, the field is not assigned here: the old and new values go to
	// settingBooleanField, which is left to store and track the change.
	private static final void pcSetisDefaultState(State obj, boolean val) {
		if (obj.pcStateManager == null) {
			obj.isDefaultState = val;
			return;
		}
		obj.pcStateManager.settingBooleanField(obj, pcInheritedFieldCount + 0, obj.isDefaultState, val, 0);
	}

	private static final boolean pcGetisDeleteAsset(State obj) {
		if (obj.pcStateManager == null) {
			return obj.isDeleteAsset;
		}
		int i = pcInheritedFieldCount + 1;
		obj.pcStateManager.accessingField(i);
		return obj.isDeleteAsset;
	}

	private static final void pcSetisDeleteAsset(State obj, boolean val) {
		if (obj.pcStateManager == null) {
			obj.isDeleteAsset = val;
			return;
		}
		obj.pcStateManager.settingBooleanField(obj, pcInheritedFieldCount + 1, obj.isDeleteAsset, val, 0);
	}

	// Relative index 2 matches isEditAsset's position in pcFieldNames.
	private static final boolean pcGetisEditAsset(State obj) {
		if (obj.pcStateManager == null) {
			return obj.isEditAsset;
		}
		int i = pcInheritedFieldCount + 2;
		obj.pcStateManager.accessingField(i);
		return obj.isEditAsset;
	}

	private static final void pcSetisEditAsset(State obj, boolean val) {
		if (obj.pcStateManager == null) {
			obj.isEditAsset = val;
			return;
		}
		obj.pcStateManager.settingBooleanField(obj, pcInheritedFieldCount + 2, obj.isEditAsset, val, 0);
	}

	private static final boolean pcGetisRequireEvent(State obj) {
		if (obj.pcStateManager == null) {
			return obj.isRequireEvent;
		}
		int i = pcInheritedFieldCount + 3;
		obj.pcStateManager.accessingField(i);
		return obj.isRequireEvent;
	}

	private static final void pcSetisRequireEvent(State obj, boolean val) {
		if (obj.pcStateManager == null) {
			obj.isRequireEvent = val;
			return;
		}
		obj.pcStateManager.settingBooleanField(obj, pcInheritedFieldCount + 3, obj.isRequireEvent, val, 0);
	}

	// Relative index 4 is order; a null value is returned as is.
	private static final Double pcGetorder(State obj) {
		if (obj.pcStateManager == null) {
			return obj.order;
		}
		int i = pcInheritedFieldCount + 4;
		obj.pcStateManager.accessingField(i);
		return obj.order;
	}

	// Uses settingObjectField because order is a Double reference, and null is a valid new value.
	private static final void pcSetorder(State obj, Double val) {
		if (obj.pcStateManager == null) {
			obj.order = val;
			return;
		}
		obj.pcStateManager.settingObjectField(obj, pcInheritedFieldCount + 4, obj.order, val, 0);
	}
}
