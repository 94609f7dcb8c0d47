/*
 * Base JPA superclass that gives domain entities a generated id, a tenant id and a version number
 * in lastUpdate, and ties each row to the tenant held under "X-Tenant" in RequestContext. Before
 * persist the current tenant is stamped on the row. After load, persist or update, and in
 * preUpdate, the stored tenant is compared with the current one, and a mismatch throws
 * InternationalizedException. The rest implements OpenJPA's PersistenceCapable contract: the three
 * fields are numbered 0 to 2, and access goes through static pc accessors that defer to the
 * attached StateManager when there is one and use the fields directly otherwise.
 */
package com.ge.ams.domain;

import com.ge.ams.common.InternationalizedException;
import com.ge.ams.common.Message;
import com.ge.ams.common.context.RequestContext;
import com.ge.ams.common.service.Logger;
import com.ge.ams.common.service.LoggerFactory;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.PostLoad;
import javax.persistence.PostPersist;
import javax.persistence.PostUpdate;
import javax.persistence.PrePersist;
import javax.persistence.Transient;
import javax.persistence.Version;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.LongId;
import org.apache.openjpa.util.UserException;

@MappedSuperclass
public abstract class BaseDomainObject implements PersistenceCapable {

    /**
     * Managed field 0; getId reads it through pcGetid so an attached StateManager is told of the
     * access.
     */
    @Id
	@GeneratedValue
    private Long id;

    /**
     * Managed field 2; filled from the request context before persist and checked after every
     * load, persist and update.
     */
    @Column(name = "tenant_id", nullable = false)
    protected String tenantId;

    /**
     * Managed field 1 and the JPA version column; pcReplaceField always sets pcVersionInit when it
     * assigns this field, and pcSetlastUpdate does so only when no StateManager is attached.
     */
    @Version
    @Column(name = "last_update")
    private Long lastUpdate;

    /**
     * Transient, so not persisted; named after the runtime class, which may be a subclass.
     */
    @Transient
    protected Logger logger = LoggerFactory.getLogger(getClass());

    public BaseDomainObject() {
    }

    public abstract boolean isInitialized();
    protected abstract String getDisplayIdentity();

    /**
     * Throws if the row's tenant differs from the current request's tenant.
     */
    @PostLoad
    @PostPersist
    @PostUpdate
    protected void postDBRead() {
        ensureCorrectTenant();
    }

    /**
     * Overwrites tenantId with the current tenant, so any value set earlier is replaced.
     */
    @PrePersist
    protected void prePersist() {
        setTenantId();
    }

    /**
     * Has no JPA callback annotation, so the tenant check here runs only when code calls it.
     */
    public void preUpdate() {
        ensureCorrectTenant();
    }

    public Long getId() {
        return pcGetid(this);
    }

    public String getTenantId() {
        return pcGettenantId(this);
    }

    protected void setTenantId() {
        pcSettenantId(this, tenant());
    }

    protected String tenant() {
        return RequestContext.get("X-Tenant");
    }

    private void ensureCorrectTenant() {
        // The message carries the entity's display identity and the name of the current tenant.
        if (!pcGettenantId(this).equals(tenant())) {
            throw new InternationalizedException(Message.INVALID_ACCESS, new Object[]{getDisplayIdentity(), "does not belong to " + tenant()});
        }
    }

    /**
     * An entity counts as new until the generated id has been assigned.
     */
    public boolean isNew() {
        return pcGetid(this) == null;
    }

    public Long getLastUpdate() {
        return pcGetlastUpdate(this);
    }

    // PERSISTENCE-CAPABLE related methods and attributes

    public int pcGetEnhancementContractVersion() {
        // Constant reported to OpenJPA as this class's enhancement contract version.
        return 1468245;
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, which is unchecked and so can be
     * thrown from the static initialiser below.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    protected void pcClearFields() {
        id = null;
        lastUpdate = null;
        tenantId = null;
    }

    /**
     * Both pcNewInstance variants throw UserException instead of creating an instance; the class
     * is abstract.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        throw new UserException();
    }

    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        throw new UserException();
    }

    /**
     * Three managed fields: id, lastUpdate and tenantId.
     */
    protected static int pcGetManagedFieldCount() {
        return 3;
    }

    public void pcReplaceField(int i) {
        // The global index minus the inherited count gives the local slot; with
        // pcInheritedFieldCount at 0, index 2 maps to tenantId.
        int j = i - pcInheritedFieldCount;
        if (j < 0) {
            throw new IllegalArgumentException();
        }
        switch (j) {
            case 0:
                // Pulls the new value from the StateManager, which must be attached for this call.
                id = (Long) pcStateManager.replaceObjectField(this, i);
                return;
            case 1:
                lastUpdate = (Long) pcStateManager.replaceObjectField(this, i);
                // Recorded so pcIsDetached can count the version as initialised.
                pcVersionInit = true;
                return;
            case 2:
                tenantId = (String) pcStateManager.replaceStringField(this, i);
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Calls pcReplaceField for each index in array order.
     */
    public void pcReplaceFields(int[] arr) {
        int i = 0;
        for (int j = arr.length; i < j; i++) {
            pcReplaceField(arr[i]);
        }
    }

    /**
     * Pushes the current field value to the StateManager, the reverse of pcReplaceField.
     */
    public void pcProvideField(int i) {
        int j = i - pcInheritedFieldCount;
        if (j < 0) {
            throw new IllegalArgumentException();
        }
        switch (j) {
            case 0:
                pcStateManager.providedObjectField(this, i, id);
                return;
            case 1:
                pcStateManager.providedObjectField(this, i, lastUpdate);
                return;
            case 2:
                pcStateManager.providedStringField(this, i, tenantId);
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    public void pcProvideFields(int[] arr) {
        int i = 0;
        for (int j = arr.length; i < j; i++) {
            pcProvideField(arr[i]);
        }
    }

    /**
     * Copies one field straight from another instance, bypassing the StateManager.
     */
    protected void pcCopyField(BaseDomainObject base, int i) {
        int j = i - pcInheritedFieldCount;
        if (j < 0) {
            throw new IllegalArgumentException();
        }
        switch (j) {
            case 0:
                id = base.id;
                return;
            case 1:
                lastUpdate = base.lastUpdate;
                return;
            case 2:
                tenantId = base.tenantId;
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    public void pcCopyFields(Object obj, int[] arr) {
        BaseDomainObject base = (BaseDomainObject) obj;
        // Both objects must share the same non-null StateManager; otherwise
        // IllegalArgumentException or IllegalStateException is thrown before any field is copied.
        if (base.pcStateManager != pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (pcStateManager == null) {
            throw new IllegalStateException();
        }
        int i = 0;
        for (int j = arr.length; i < j; i++) {
            pcCopyField(base, arr[i]);
        }
    }

    /**
     * This and the status queries that follow return null or false when no StateManager is
     * attached, and otherwise ask the StateManager.
     */
    public Object pcGetGenericContext() {
        if (pcStateManager == null) {
            return null;
        } else {
            return pcStateManager.getGenericContext();
        }
    }

    public Object pcFetchObjectId() {
        if (pcStateManager == null) {
            return null;
        } else {
            return pcStateManager.fetchObjectId();
        }
    }

    public boolean pcIsDeleted() {
        if (pcStateManager == null) {
            return false;
        } else {
            return pcStateManager.isDeleted();
        }
    }

    public boolean pcIsDirty() {
        if (pcStateManager == null) {
            return false;
        } else {
            org.apache.openjpa.enhance.StateManager stateManager = pcStateManager;
            // Runs OpenJPA's dirty check on the manager before reading its dirty flag.
            RedefinitionHelper.dirtyCheck(stateManager);
            return pcStateManager.isDirty();
        }
    }

    public boolean pcIsNew() {
        if (pcStateManager == null) {
            return false;
        } else {
            return pcStateManager.isNew();
        }
    }

    public boolean pcIsPersistent() {
        if (pcStateManager == null) {
            return false;
        } else {
            return pcStateManager.isPersistent();
        }
    }

    public boolean pcIsTransactional() {
        if (pcStateManager == null) {
            return false;
        } else {
            return pcStateManager.isTransactional();
        }
    }

    public boolean pcSerializing() {
        if (pcStateManager == null) {
            return false;
        } else {
            return pcStateManager.serializing();
        }
    }

    public void pcDirty(String s) {
        if (pcStateManager == null) {
            return;
        } else {
            pcStateManager.dirty(s);
            return;
        }
    }

    public StateManager pcGetStateManager() {
        return pcStateManager;
    }

    /**
     * Without a StateManager, the lastUpdate field itself is reported as the version.
     */
    public Object pcGetVersion() {
        if (pcStateManager == null) {
            return lastUpdate;
        } else {
            return pcStateManager.getVersion();
        }
    }

    public void pcReplaceStateManager(StateManager sm)
            throws SecurityException {
        // An attached manager decides the replacement and its return value is kept; an object with
        // no manager takes sm directly.
        if (pcStateManager != null) {
            pcStateManager = pcStateManager.replaceStateManager(sm);
        } else {
            pcStateManager = sm;
        }
    }

    /**
     * Copying key fields into an object id is not supported; both variants throw
     * InternalException.
     */
    public void pcCopyKeyFieldsToObjectId(FieldSupplier fs, Object obj) {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object obj) {
        throw new InternalException();
    }

    /**
     * Stores the LongId's number as field 0 through the consumer; the next variant assigns id
     * directly.
     */
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer fc, Object obj) {
        LongId longid = (LongId) obj;
        fc.storeObjectField(0 + pcInheritedFieldCount, new Long(longid.getId()));
    }

    public void pcCopyKeyFieldsFromObjectId(Object obj) {
        LongId longid = (LongId) obj;
        id = new Long(longid.getId());
    }

    /**
     * Resolves the Class on first use and caches it in the static field.
     */
    public Class pcGetIDOwningClass() {
        return baseDomainObjectClass != null ? baseDomainObjectClass : (baseDomainObjectClass = classForName("com.ge.ams.domain.BaseDomainObject"));
    }

    /**
     * Builds a LongId from a string form; the no-argument variant uses the current id.
     */
    public Object pcNewObjectIdInstance(Object obj) {
        return new LongId(pcGetIDOwningClass(), (String) obj);
    }

    public Object pcNewObjectIdInstance() {
        return new LongId(pcGetIDOwningClass(), id);
    }

    /**
     * Without a StateManager the field is read directly; with one, accessingField is called first
     * so the manager is told of the read.
     */
    private static final Long pcGetid(BaseDomainObject basedomainobject) {
        if (basedomainobject.pcStateManager == null) {
            return basedomainobject.id;
        } else {
            int i = pcInheritedFieldCount + 0;
            basedomainobject.pcStateManager.accessingField(i);
            return basedomainobject.id;
        }
    }

    /**
     * With a StateManager, the write is handed to settingObjectField with the old and new values
     * instead of being assigned here.
     */
    private static final void pcSetid(BaseDomainObject basedomainobject, Long id) {
        if (basedomainobject.pcStateManager == null) {
            basedomainobject.id = id;
        } else {
            basedomainobject.pcStateManager.settingObjectField(basedomainobject, pcInheritedFieldCount + 0, basedomainobject.id, id, 0);
        }
    }

    private static final Long pcGetlastUpdate(BaseDomainObject basedomainobject) {
        if (basedomainobject.pcStateManager == null) {
            return basedomainobject.lastUpdate;
        } else {
            int i = pcInheritedFieldCount + 1;
            basedomainobject.pcStateManager.accessingField(i);
            return basedomainobject.lastUpdate;
        }
    }

    /**
     * Same pattern as pcSetid, except that the direct path also sets pcVersionInit.
     */
    private static final void pcSetlastUpdate(BaseDomainObject basedomainobject, Long lastUpdate) {
        if (basedomainobject.pcStateManager == null) {
            basedomainobject.lastUpdate = lastUpdate;
            basedomainobject.pcVersionInit = true;
        } else {
            basedomainobject.pcStateManager.settingObjectField(basedomainobject, pcInheritedFieldCount + 1, basedomainobject.lastUpdate, lastUpdate, 0);
        }
    }

    /**
     * Protected so subclasses read and write tenantId with the same StateManager handling.
     */
    protected static final String pcGettenantId(BaseDomainObject basedomainobject) {
        if (basedomainobject.pcStateManager == null) {
            return basedomainobject.tenantId;
        } else {
            int i = pcInheritedFieldCount + 2;
            basedomainobject.pcStateManager.accessingField(i);
            return basedomainobject.tenantId;
        }
    }

    protected static final void pcSettenantId(BaseDomainObject basedomainobject, String tenantId) {
        if (basedomainobject.pcStateManager == null) {
            basedomainobject.tenantId = tenantId;
        } else {
            basedomainobject.pcStateManager.settingStringField(basedomainobject, pcInheritedFieldCount + 2, basedomainobject.tenantId, tenantId, 0);
        }
    }

    /**
     * Zero because the class extends Object directly, so each local index equals the global one.
     */
    private static int pcInheritedFieldCount = 0;
    /**
     * This order defines indexes 0, 1 and 2 used by every pc method, and it lines up with
     * pcFieldTypes and pcFieldFlags.
     */
    private static String[] pcFieldNames = {
            "id", "lastUpdate", "tenantId"
    };
    private static Class[] pcFieldTypes;
    private static byte[] pcFieldFlags = {
            26, 21, 26
    };
    private static Class pcPCSuperclass;
    /**
     * Set whenever lastUpdate is assigned, even to null, so pcIsDetached can still report the
     * object as detached.
     */
    protected transient boolean pcVersionInit;
    /**
     * Null while unmanaged; each pc accessor checks it to choose direct or mediated access.
     */
    protected transient org.apache.openjpa.enhance.StateManager pcStateManager;
    static Class longClass;
    static Class stringClass;
    static Class baseDomainObjectClass;

    static {
        // Types in field order: Long, Long, String.
        pcFieldTypes = (new Class[]{
                com.ge.ams.domain.BaseDomainObject.longClass != null ? com.ge.ams.domain.BaseDomainObject.longClass :
                        (com.ge.ams.domain.BaseDomainObject.longClass = classForName("java.lang.Long")), com.ge.ams.domain.BaseDomainObject.longClass != null ? com.ge.ams.domain.BaseDomainObject.longClass : (com.ge.ams.domain.BaseDomainObject.longClass = classForName("java.lang.Long")), com.ge.ams.domain.BaseDomainObject.stringClass != null ? com.ge.ams.domain.BaseDomainObject.stringClass : (com.ge.ams.domain.BaseDomainObject.stringClass = classForName("java.lang.String"))
        });
        // Registers the field metadata with OpenJPA's PCRegistry under the alias BaseDomainObject
        // when the class is initialised.
        PCRegistry.register(com.ge.ams.domain.BaseDomainObject.baseDomainObjectClass != null ? com.ge.ams.domain.BaseDomainObject.baseDomainObjectClass : (com.ge.ams.domain.BaseDomainObject.baseDomainObjectClass = classForName("com.ge.ams.domain.BaseDomainObject")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "BaseDomainObject", null);
    }

    /**
     * Three-valued answer: the manager's detached flag when attached; otherwise TRUE if detached
     * state other than DESERIALIZED is present, a version is set, or pcVersionInit is set;
     * otherwise null, leaving the decision open.
     */
    public Boolean pcIsDetached() {
        if (pcStateManager != null) {
            if (pcStateManager.isDetached()) {
                return Boolean.TRUE;
            } else {
                return Boolean.FALSE;
            }
        }
        if (pcGetDetachedState() != null && pcGetDetachedState() != PersistenceCapable.DESERIALIZED) {
            return Boolean.TRUE;
        }
        if (lastUpdate != null /* version */) {
            return Boolean.TRUE;
        }
        if (pcVersionInit) {
            return Boolean.TRUE;
        }
        return null;
    }

    public Object pcGetDetachedState() {
        return pcDetachedState;
    }

    public void pcSetDetachedState(Object state) {
        pcDetachedState = state;
    }

    /**
     * Detached state returned by pcGetDetachedState and read by pcIsDetached; changed only through
     * pcSetDetachedState.
     */
    private transient Object pcDetachedState;
}
