/*
 * Maps a tenant's standard attribute onto the standard_attribute table without adding any
 * persistent fields of its own, so all stored state lives in BaseType. The OpenJPA
 * PersistenceCapable members register the class with PCRegistry at class load and create instances
 * for a StateManager. They route each managed field index to the superclass, or to an
 * IllegalArgumentException when the index is at or past the inherited count.
 */
package com.ge.ams.domain.metamodel;

import com.ge.ams.domain.DomainObject;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.json.StandardAttributeDeserializer;
import com.ge.ams.domain.json.StandardAttributeSerializer;

import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Represents a standard attribute of a tenant.
 */
@Entity
@Table(
	name = "standard_attribute",
	uniqueConstraints = {
		@UniqueConstraint(name = "standard_attr_tenant_id_name", columnNames = { "tenant_id", "name" }),
		@UniqueConstraint(name = "standard_attr_ten_id_name_hash", columnNames = { "tenant_id", "name_hash" })
	 }
)
@JsonSerialize(using = StandardAttributeSerializer.class)
@JsonDeserialize(using = StandardAttributeDeserializer.class)
public class StandardAttribute extends BaseType implements PersistenceCapable {
	
	@Override
	protected StandardAttribute self(){
		return this;
	}
	
	// Builds the URI from this class and the external id through Identifier and writes it with
	// DomainObject's static pcSeturi; it returns this so calls can be chained.
	public StandardAttribute setExternalId(String externalId) {
		DomainObject.pcSeturi(this, Identifier.from(getClass(), externalId).getUri());
		return this;
	}
	
	// Number of fields managed by the superclass chain; every index below it belongs to BaseType.
	// Example: if BaseType manages 6 fields, index 5 is delegated and index 6 throws.
	private static int pcInheritedFieldCount = BaseType.pcGetManagedFieldCount();
	private static String[] pcFieldNames = new String[] {  };
	private static Class[] pcFieldTypes = new Class[] {  };
	private static byte[] pcFieldFlags = new byte[] {  };
	private static Class pcPCSuperclass;
	protected transient boolean pcVersionInit;
	static Class baseTypeClass;
	static Class standardAttributeClass;
	
	static {
		// Registers empty field metadata, the superclass and a prototype instance with PCRegistry;
		// the Class objects are cached in static fields and looked up by name the first time they
		// are needed.
		pcPCSuperclass = baseTypeClass != null ? baseTypeClass : (baseTypeClass = classForName("com.ge.ams.domain.metamodel.BaseType"));
		PCRegistry.register(standardAttributeClass != null ? standardAttributeClass : (standardAttributeClass = classForName("com.ge.ams.domain.metamodel.StandardAttribute")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "StandardAttribute", new StandardAttribute());
	}
	
	public int pcGetEnhancementContractVersion() {
		return 1468245;
	}
	
	// Turns ClassNotFoundException into the unchecked NoClassDefFoundError so the lookup can run
	// inside the static initializer.
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}
	
	protected void pcClearFields() {
		super.pcClearFields();
	}
	
	// Makes a fresh instance, optionally resets its fields, attaches the given state manager and
	// fills the key fields from the object id.
	public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
		StandardAttribute result = new StandardAttribute();
		if (clear) {
			result.pcClearFields();
		}
		result.pcStateManager = sm;
		result.pcCopyKeyFieldsFromObjectId(oid);
		return result;
	}
	
	public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
		StandardAttribute result = new StandardAttribute();
		if (clear) {
			result.pcClearFields();
		}
		result.pcStateManager = sm;
		return result;
	}
	
	protected static int pcGetManagedFieldCount() {
		return 0 + BaseType.pcGetManagedFieldCount();
	}
	
	public void pcReplaceField(int index) {
		int i = index - pcInheritedFieldCount;
		if (i < 0) {
			super.pcReplaceField(index);
			return;
		}
		throw new IllegalArgumentException();
	}
	
	public void pcReplaceFields(int[] indices) {
		for (int i = 0; i < indices.length; i++) {
			pcReplaceField(indices[i]);
		}
	}
	
	public void pcProvideField(int index) {
		int i = index - pcInheritedFieldCount;
		if (i < 0) {
			super.pcProvideField(index);
			return;
		}
		throw new IllegalArgumentException();
	}
	
	public void pcProvideFields(int[] indices) {
		for (int i = 0; i < indices.length; i++) {
			pcProvideField(indices[i]);
		}
	}
	
	protected void pcCopyField(StandardAttribute from, int index) {
		int i = index - pcInheritedFieldCount;
		if (i < 0) {
			super.pcCopyField(from, index);
			return;
		}
		throw new IllegalArgumentException();
	}
	
	public void pcCopyFields(Object fromObject, int[] indices) {
		// Copying is only allowed between instances bound to the same state manager, and that
		// manager must not be null.
		if (((StandardAttribute)fromObject).pcStateManager != pcStateManager) {
			throw new IllegalArgumentException();
		}
		if (pcStateManager == null) {
			throw new IllegalStateException();
		}
		for (int i = 0; i < indices.length; i++) {
			pcCopyField((StandardAttribute)fromObject, indices[i]);
		}
	}
	
	public Class pcGetIDOwningClass() {
		return standardAttributeClass != null ? standardAttributeClass : (standardAttributeClass = classForName("com.ge.ams.domain.metamodel.StandardAttribute"));
	}
}
