/*
 * Records that one domain object, identified by its URI, belongs to a group, identified by the
 * group's URI. Each row of domain_object_group holds both URIs, and neither may be null. The
 * public getter and setters reach the fields only through the static pc accessors. While no state
 * manager is attached, these read and write the fields directly; once one is attached, they report
 * every read and route every write through it. The two managed fields sit at offsets 0 and 1 after
 * the inherited ones, and that numbering must match across pcFieldNames, the replace, provide and
 * copy switches, and the accessors.
 */
package com.ge.ams.domain.metamodel;

import com.ge.ams.domain.BaseDomainObject;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;

/**
 * Entity used to declare that a domain object is in a group of assets.
 *
 */
@Entity
@Table(
    name = "domain_object_group"
)
public class DomainObjectGroup extends BaseDomainObject implements PersistenceCapable {

    /**
     * Managed field at offset 0; read and written through pcGetdomainObjectUri and
     * pcSetdomainObjectUri so an attached state manager sees each access.
     */
    @Column(name = "domain_object_uri", nullable = false)
    private String domainObjectUri;

    /**
     * Managed field at offset 1, handled through pcGetgroupUri and pcSetgroupUri.
     */
    @Column(name = "group_uri", nullable = false)
    private String groupUri;

    // Needed by OpenJPA
    public DomainObjectGroup() {
    }

    public DomainObjectGroup setDomainObjectUri(String domainObjectUri) {
        // Returns this so calls can chain, for example setDomainObjectUri(a).setGroupUri(b).
        pcSetdomainObjectUri(this, domainObjectUri);
        return this;
    }

    public String getGroupUri() {
        return pcGetgroupUri(this);
    }

    public DomainObjectGroup setGroupUri(String groupUri) {
        pcSetgroupUri(this, groupUri);
        return this;
    }


    @Override
    public boolean isInitialized() {
        // Reports initialized unconditionally, whatever the field values are.
        return true;
    }


    @Override
    protected String getDisplayIdentity() {
    	// Joins both URIs with a colon, so "a" and "g" give "a:g"; an unset field appears as
    	// "null".
    	return pcGetdomainObjectUri(this) + ":" + pcGetgroupUri(this);
    }

    // ==================================================================================================================================
    // The following members are added by the OpenJPA enhancer and are required by it.
    // ==================================================================================================================================


    protected transient boolean pcVersionInit;

    /**
     * Indices below this count belong to BaseDomainObject; domainObjectUri is this value plus 0
     * and groupUri is this value plus 1.
     */
    private static int pcInheritedFieldCount = BaseDomainObject.pcGetManagedFieldCount();
    /**
     * The name order here fixes each field's offset and must match the case numbers in the
     * switches below.
     */
    private static String pcFieldNames[] = { "domainObjectUri", "groupUri" };
    private static Class pcFieldTypes[] = {DomainObjectGroup.stringClass != null ? DomainObjectGroup.stringClass : (stringClass = DomainObjectGroup.classForName("java.lang.String")), DomainObjectGroup.stringClass != null ? DomainObjectGroup.stringClass : (stringClass = DomainObjectGroup.classForName("java.lang.String")) };
    /**
     * Holds one flag byte per field, in the same order as pcFieldNames.
     */
    private static byte pcFieldFlags[] = {26, 26 };
    private static Class pcPCSuperclass = (DomainObjectGroup.baseDomainObjectClass != null) ? DomainObjectGroup.baseDomainObjectClass : (baseDomainObjectClass = DomainObjectGroup.classForName("com.ge.ams.domain.BaseDomainObject"));
    static Class baseDomainObjectClass;
    static Class stringClass;
    static Class domainObjectGroupClass;

    static {
        // Registers this class's field metadata, its superclass and a prototype instance built
        // with the public constructor.
        PCRegistry.register((domainObjectGroupClass != null) ? domainObjectGroupClass : (domainObjectGroupClass = DomainObjectGroup.classForName("com.ge.ams.domain.metamodel.DomainObjectGroup")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "DomainObjectGroup", new DomainObjectGroup());
    }

    public int pcGetEnhancementContractVersion() {
        return 1468245;
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException classNotFoundException) {
            throw new NoClassDefFoundError(classNotFoundException.getMessage());
        }
    }

    protected void pcClearFields() {
        super.pcClearFields();
        // Resets both own fields to null after the inherited ones are cleared.
        domainObjectUri = null;
        groupUri = null;
    }

    public PersistenceCapable pcNewInstance(StateManager stateManager, Object obj, boolean clear) {
        DomainObjectGroup bean = new DomainObjectGroup();
        if (clear)
            bean.pcClearFields();
        bean.pcStateManager = stateManager;
        bean.pcCopyKeyFieldsFromObjectId(obj);
        return bean;
    }

    public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clear) {
        DomainObjectGroup bean = new DomainObjectGroup();
        if (clear)
            bean.pcClearFields();
        bean.pcStateManager = stateManager;
        return bean;
    }

    protected static int pcGetManagedFieldCount() {
        // Two local fields on top of the inherited count, so a subclass would start its indices
        // after groupUri.
        return 2 + BaseDomainObject.pcGetManagedFieldCount();
    }

    public void pcReplaceField(int index) {
        // For example, if BaseDomainObject manages 4 fields, index 4 is domainObjectUri, index 5
        // is groupUri, and index 6 throws IllegalArgumentException.
        int i = index - pcInheritedFieldCount;
        if (i < 0) {
            super.pcReplaceField(index);
            return;
        }
        switch (i) {
        case 0:
            // Takes the value to store from the state manager, such as one loaded from the
            // database.
            domainObjectUri = (String) pcStateManager.replaceStringField(this, index);
            return;

        case 1:
            groupUri = (String) pcStateManager.replaceStringField(this, index);
            return;

        default:
            throw new IllegalArgumentException();
        }
    }

    public void pcReplaceFields(int fieldIndices[]) {
        for (int i = 0; i < fieldIndices.length; i++)
            pcReplaceField(fieldIndices[i]);

    }

    public void pcProvideField(int index) {
        int i = index - pcInheritedFieldCount;
        if (i < 0) {
            super.pcProvideField(index);
            return;
        }
        switch (i) {
        case 0:
            // Hands the current value to the state manager, for example so it can be flushed.
            pcStateManager.providedStringField(this, index, domainObjectUri);
            return;

        case 1:
            pcStateManager.providedStringField(this, index, groupUri);
            return;

        default:
            throw new IllegalArgumentException();
        }
    }

    public void pcProvideFields(int fieldIndices[]) {
        for (int i = 0; i < fieldIndices.length; i++)
            pcProvideField(fieldIndices[i]);

    }

    protected void pcCopyField(DomainObjectGroup b, int i) {
        int j = i - pcInheritedFieldCount;
        if (j < 0) {
            super.pcCopyField(b, i);
            return;
        }
        switch (j) {
        case 0:
            // Copies straight from the other object's field, without notifying any state manager.
            domainObjectUri = b.domainObjectUri;
            return;

        case 1:
            groupUri = b.groupUri;
            return;

        default:
            throw new IllegalArgumentException();
        }
    }

    public void pcCopyFields(Object obj, int fieldIndices[]) {
        DomainObjectGroup bean = (DomainObjectGroup) obj;
        // The source must share this object's state manager, and that manager must exist.
        if (bean.pcStateManager != pcStateManager)
            throw new IllegalArgumentException();
        if (pcStateManager == null)
            throw new IllegalStateException();
        for (int i = 0; i < fieldIndices.length; i++)
            pcCopyField(bean, fieldIndices[i]);

    }

    public Class pcGetIDOwningClass() {
        return (domainObjectGroupClass != null) ? domainObjectGroupClass : (domainObjectGroupClass = DomainObjectGroup.classForName("com.ge.ams.domain.metamodel.DomainObjectGroup"));
    }

    private static final String pcGetdomainObjectUri(DomainObjectGroup bean) {
        // Without a state manager this is a plain field read.
        if (bean.pcStateManager == null)
            return bean.domainObjectUri;
        int i = pcInheritedFieldCount + 0;
        // Reports the access first, so the state manager can load the field before its value is
        // returned.
        bean.pcStateManager.accessingField(i);
        return bean.domainObjectUri;
    }

    private static final void pcSetdomainObjectUri(DomainObjectGroup bean, String newValue) {
        // A detached or new object stores the value directly.
        if (bean.pcStateManager == null) {
            bean.domainObjectUri = newValue;
            return;
        }
        // When managed, the old and new values go to the state manager, and this method does not
        // assign the field itself.
        bean.pcStateManager.settingStringField(bean, pcInheritedFieldCount + 0, bean.domainObjectUri, newValue, 0);
    }

    private static final String pcGetgroupUri(DomainObjectGroup bean) {
        // Same pattern as pcGetdomainObjectUri, at offset 1.
        if (bean.pcStateManager == null)
            return bean.groupUri;
        int i = pcInheritedFieldCount + 1;
        bean.pcStateManager.accessingField(i);
        return bean.groupUri;
    }

    private static final void pcSetgroupUri(DomainObjectGroup bean, String newValue) {
        // Unmanaged objects take the new group URI directly.
        if (bean.pcStateManager == null) {
            bean.groupUri = newValue;
            return;
        }
        // Managed objects hand the write to the state manager at offset 1.
        bean.pcStateManager.settingStringField(bean, pcInheritedFieldCount + 1, bean.groupUri, newValue, 0);
    }
}
