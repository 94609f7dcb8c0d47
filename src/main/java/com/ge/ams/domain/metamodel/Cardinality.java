/*
 * Holds a minimum and maximum count as an embeddable value and validates them when built through
 * the public constructor, where a null min becomes 0 and a null max means no upper bound. equals,
 * hashCode and toString treat a null max as its own case, and toString prints "*" for a null max
 * or Long.MAX_VALUE. The remaining methods implement OpenJPA's PersistenceCapable contract. Reads
 * go through pcGetmin and pcGetmax, which notify the StateManager when one is attached, and each
 * state query returns a neutral default when none is. Field indexes are max 0 and min 1
 * throughout.
 */
package com.ge.ams.domain.metamodel;

import com.ge.ams.common.Checks;
import com.ge.ams.common.Message;

import javax.persistence.Embeddable;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;

/**
 * Defines the Cardinality Ranges.
 *
 */
@Embeddable
public class Cardinality implements PersistenceCapable {

    /**
     * Defaults to 0; the public constructor also maps a null min to 0.
     */
    private Long min = 0L;

    /**
     * The Long.MAX_VALUE default only holds for the private constructor. The public one stores
     * whatever max it receives, including null.
     */
    private Long max = Long.MAX_VALUE;

    /**
     * Stays 0 because there is no managed superclass, so local field indexes equal absolute ones.
     */
    private static int pcInheritedFieldCount;

    /**
     * Index order is max 0, min 1; the switch cases and the accessor offsets follow it.
     */
    private static String[] pcFieldNames = {
        "max", "min"
    };

    private static Class[] pcFieldTypes = {
        Cardinality.longClass != null ? Cardinality.longClass : (Cardinality.longClass = Cardinality.classForName("java.lang.Long")),
        Cardinality.longClass != null ? Cardinality.longClass : (Cardinality.longClass = Cardinality.classForName("java.lang.Long"))
    };

    private static byte[] pcFieldFlags = {
        26, 26
    };

    private static Class pcPCSuperclass;

    /**
     * Null while unmanaged; the accessors then read fields directly and the state queries return
     * null or false.
     */
    protected transient StateManager pcStateManager;

    static Class longClass;

    static Class cardinalityClass;

    private transient Object pcDetachedState;

    static {
        // Registers the field metadata and a prototype instance built with the private
        // constructor.
        PCRegistry.register(Cardinality.cardinalityClass != null ? Cardinality.cardinalityClass : (Cardinality.cardinalityClass = Cardinality.classForName("com.ge.ams.domain.metamodel.Cardinality")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, null, new Cardinality());
    }

    /**
     * Keeps the field defaults of 0 and Long.MAX_VALUE; also used by pcNewInstance.
     */
    @SuppressWarnings("unused")
    private Cardinality() {
    }

    /**
     * Create the Cardinality.
     * 
     * @param min Min
     * @param max Max
     */
    public Cardinality(Long min, Long max) {
        // Cardinality(null, 5L) stores min 0 and max 5 and passes every check. Cardinality(3L, 2L)
        // fails the range check, Cardinality(0L, 0L) fails because max must be above 0, and
        // Cardinality(1L, null) is accepted with no upper bound.
        this.min = (min) == null ? 0L : min;
        this.max = max;

        Checks.check(this.min >= 0, Message.INVALID_ARGUMENT, "min",
            String.format("invalid cardinality min %s; must be 0 or positive", this.min));
        Checks.check((this.max == null) || (this.max > 0), Message.INVALID_ARGUMENT, "max",
            String.format("invalid cardinality max %s; must be positive", this.max));
        Checks.check((this.max == null) || (this.min <= this.max), Message.INVALID_ARGUMENT, "cardinality",
            String.format("invalid cardinality range [%s<->%s]", this.min, this.max));
    }

    public Long min() {
        return pcGetmin(this);
    }

    public Long max() {
        return pcGetmax(this);
    }

    /**
     * Sums the two hashes, with a null max contributing 0, in line with isEqualTo.
     */
    public int hashCode() {
        return pcGetmin(this).hashCode() + ((pcGetmax(this) == null) ? 0 : pcGetmax(this).hashCode());
    }

    /**
     * Returns false for null and for any object that is not an instance of this runtime class.
     */
    public boolean equals(Object that) {
        return this.getClass().isInstance(that) ? isEqualTo(this.getClass().cast(that)) : false;
    }

    /**
     * Compares min values, then max values, treating two null maxima as equal.
     */
    private boolean isEqualTo(final Cardinality that) {
        return pcGetmin(this).equals(pcGetmin(that))
                && ((pcGetmax(this) == null) ? (pcGetmax(that) == null) : pcGetmax(this).equals(pcGetmax(that)));
    }

    /**
     * Cardinality(1L, null) prints "Cardinality[1<->*]" and Cardinality(0L, 5L) prints
     * "Cardinality[0<->5]".
     */
    public String toString() {
        return String.format("Cardinality[%s<->%s]",
                (pcGetmin(this) == null) ? "0" : pcGetmin(this),
                ((pcGetmax(this) == null) || (pcGetmax(this) == Long.MAX_VALUE)) ? "*" : pcGetmax(this));
    }

    public int pcGetEnhancementContractVersion() {
        return 1468245;
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

    /**
     * A cleared instance has neither default until the state manager replaces both fields.
     */
    protected void pcClearFields() {
        this.max = null;
        this.min = null;
    }

    /**
     * Builds from the private constructor, optionally clears it and attaches sm. The key-copy step
     * does nothing because the key-field methods are empty.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        Cardinality pc = new Cardinality();
        if (clear) {
            pc.pcClearFields();
        }
        pc.pcStateManager = sm;
        pc.pcCopyKeyFieldsFromObjectId(oid);
        return pc;
    }

    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        Cardinality pc = new Cardinality();
        if (clear) {
            pc.pcClearFields();
        }
        pc.pcStateManager = sm;
        return pc;
    }

    protected static int pcGetManagedFieldCount() {
        return 2;
    }

    /**
     * With no superclass to delegate to, a negative index throws. Index 0 replaces max and 1
     * replaces min.
     */
    public void pcReplaceField(int index) {
        int i = index - pcInheritedFieldCount;
        if (i < 0) {
            throw new IllegalArgumentException();
        }
        switch (i) {
            case 0:
                this.max = (Long) pcStateManager.replaceObjectField(this, index);
                return;
            case 1:
                this.min = (Long) pcStateManager.replaceObjectField(this, index);
                return;
        }
        throw new IllegalArgumentException();
    }

    public void pcReplaceFields(int[] indices) {
        for (int i = 0; i < indices.length; i++) {
            pcReplaceField(indices[i]);
        }
    }

    /**
     * Passes each field's current value to the state manager under the same index mapping as
     * pcReplaceField.
     */
    public void pcProvideField(int index) {
        int i = index - pcInheritedFieldCount;
        if (i < 0) {
            throw new IllegalArgumentException();
        }
        switch (i) {
            case 0:
                pcStateManager.providedObjectField(this, index, this.max);
                return;
            case 1:
                pcStateManager.providedObjectField(this, index, this.min);
                return;
        }
        throw new IllegalArgumentException();
    }

    public void pcProvideFields(int[] indices) {
        for (int i = 0; i < indices.length; i++) {
            pcProvideField(indices[i]);
        }
    }

    /**
     * Copies the Long reference from the other instance.
     */
    protected void pcCopyField(Cardinality that, int index) {
        int i = index - pcInheritedFieldCount;
        if (i < 0) {
            throw new IllegalArgumentException();
        }
        switch (i) {
            case 0:
                this.max = that.max;
                return;
            case 1:
                this.min = that.min;
                return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Both instances must share one non-null state manager, or an exception is thrown before
     * copying.
     */
    public void pcCopyFields(Object fromObj, int[] indices) {
        Cardinality pc = (Cardinality) fromObj;
        if (pc.pcStateManager != pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < indices.length; i++) {
            pcCopyField(pc, indices[i]);
        }
    }

    /**
     * With no state manager attached, this and the state queries below return null or false;
     * otherwise they ask the manager.
     */
    public Object pcGetGenericContext() {
        if (pcStateManager == null) {
            return null;
        }
        return pcStateManager.getGenericContext();
    }

    public Object pcFetchObjectId() {
        if (pcStateManager == null) {
            return null;
        }
        return pcStateManager.fetchObjectId();
    }

    public boolean pcIsDeleted() {
        if (pcStateManager == null) {
            return false;
        }
        return pcStateManager.isDeleted();
    }

    /**
     * Runs RedefinitionHelper.dirtyCheck on the manager before reading its dirty flag.
     */
    public boolean pcIsDirty() {
        if (pcStateManager == null) {
            return false;
        }
        StateManager sm = pcStateManager;
        RedefinitionHelper.dirtyCheck(sm);
        return sm.isDirty();
    }

    public boolean pcIsNew() {
        if (pcStateManager == null) {
            return false;
        }
        return pcStateManager.isNew();
    }

    public boolean pcIsPersistent() {
        if (pcStateManager == null) {
            return false;
        }
        return pcStateManager.isPersistent();
    }

    public boolean pcIsTransactional() {
        if (pcStateManager == null) {
            return false;
        }
        return pcStateManager.isTransactional();
    }

    public boolean pcSerializing() {
        if (pcStateManager == null) {
            return false;
        }
        return pcStateManager.serializing();
    }

    public void pcDirty(String fieldName) {
        if (pcStateManager == null) {
            return;
        }
        pcStateManager.dirty(fieldName);
    }

    public StateManager pcGetStateManager() {
        return pcStateManager;
    }

    public Object pcGetVersion() {
        if (pcStateManager == null) {
            return null;
        }
        return pcStateManager.getVersion();
    }

    /**
     * An attached manager decides its own replacement and its return value is kept; only an
     * unmanaged instance takes sm directly.
     */
    public void pcReplaceStateManager(StateManager sm) throws SecurityException {
        if (pcStateManager != null) {
            pcStateManager = pcStateManager.replaceStateManager(sm);
            return;
        }
        pcStateManager = sm;
    }

    /**
     * These key-field hooks are empty and pcNewObjectIdInstance returns null, since the shown code
     * defines no key fields.
     */
    public void pcCopyKeyFieldsToObjectId(FieldSupplier fs, Object oid) {
    }

    public void pcCopyKeyFieldsToObjectId(Object oid) {
    }

    public void pcCopyKeyFieldsFromObjectId(FieldConsumer fc, Object oid) {
    }

    public void pcCopyKeyFieldsFromObjectId(Object oid) {
    }

    public Object pcNewObjectIdInstance() {
        return null;
    }

    public Object pcNewObjectIdInstance(Object obj) {
        return null;
    }

    /**
     * Notifies the state manager of a read at index 0 before returning max.
     */
    private static final Long pcGetmax(Cardinality inst) {
        if (inst.pcStateManager == null) {
            return inst.max;
        }
        int stateMgrIndex = pcInheritedFieldCount + 0;
        inst.pcStateManager.accessingField(stateMgrIndex);
        return inst.max;
    }

    private static final void pcSetmax(Cardinality inst, Long val) {
        if (inst.pcStateManager == null) {
            inst.max = val;
        }
        else {
            int stateMgrIndex = pcInheritedFieldCount + 0;
            inst.pcStateManager.settingObjectField(inst, stateMgrIndex,
                inst.max, val, 0);
        }
    }

    /**
     * Notifies the state manager of a read at index 1 before returning min.
     */
    private static final Long pcGetmin(Cardinality inst) {
        if (inst.pcStateManager == null) {
            return inst.min;
        }
        int stateMgrIndex = pcInheritedFieldCount + 1;
        inst.pcStateManager.accessingField(stateMgrIndex);
        return inst.min;
    }

    private static final void pcSetmin(Cardinality inst, Long val) {
        if (inst.pcStateManager == null) {
            inst.min = val;
        }
        else {
            int stateMgrIndex = pcInheritedFieldCount + 1;
            inst.pcStateManager.settingObjectField(inst, stateMgrIndex,
                inst.min, val, 0);
        }
    }

    /**
     * A managed instance asks its manager. An unmanaged one with detached state other than
     * DESERIALIZED counts as detached. Otherwise the result is null, because
     * pcisDetachedStateDefinitive returns false.
     */
    public Boolean pcIsDetached() {
        if (pcStateManager != null) {
            if (pcStateManager.isDetached()) {
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        }
        if (pcGetDetachedState() != null && pcGetDetachedState() != PersistenceCapable.DESERIALIZED) {
            return Boolean.TRUE;
        }
        if (!pcisDetachedStateDefinitive()) {
            return null;
        }
        return Boolean.FALSE;
    }

    private boolean pcisDetachedStateDefinitive() {
        return false;
    }

    /**
     * Returns whatever pcSetDetachedState last stored; it is null until then.
     */
    public Object pcGetDetachedState() {
        return pcDetachedState;
    }

    public void pcSetDetachedState(Object state) {
        pcDetachedState = state;
    }

}
