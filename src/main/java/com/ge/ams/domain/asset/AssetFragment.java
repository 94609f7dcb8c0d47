/*
 * Stores one value of one Asset attribute as a row of asset_fragment, and implements OpenJPA's
 * PersistenceCapable contract directly in the class. createFragments walks an asset's attributes
 * and builds one fragment per value, or one valueless fragment for an attribute with no values.
 * The constructor serializes the value through its Attribute and stores it in at most one of the
 * number, string, boolean or binary columns. getValue, getString and updateMessageDigest read
 * those columns back in a fixed order. The public getters read through static pcGet helpers, which
 * notify an attached StateManager before returning the field; with no manager they return the
 * field directly.
 */
package com.ge.ams.domain.asset;

import com.ge.ams.common.Checks;
import com.ge.ams.domain.metamodel.Attribute;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.persistence.jdbc.Index;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.LongId;

@Entity
@Table(name = "asset_fragment")
public class AssetFragment implements PersistenceCapable {
    
    /**
     * Shared limit for the attribute name, uom and string columns, for the constructor's character
     * checks, and for the truncation of binary_value, so a change here moves all of them together.
     */
    public static final int STRING_VALUE_LENGTH = 255;
    
    @Id
    @GeneratedValue
    private Long id;

    @ManyToOne
    private Asset asset;

    /**
     * Copied from the owning asset when the fragment is built, so each fragment keeps its asset's
     * type next to its own row.
     */
    @Column(name = "type_uri")
    private String typeUri;

    @Column(name = "attribute_name", length = STRING_VALUE_LENGTH)
    @Index
    private String attributeName;

    /**
     * The four value columns number_value, string_value, boolean_value and binary stay null except
     * the one the constructor picks for the serialized value; getValue relies on that to tell the
     * kinds apart.
     */
    @Column(name = "number_value")
    private Double number_value;

    @Column(name = "boolean_value")
    private Boolean boolean_value;

    @Column(name = "string_value", length = STRING_VALUE_LENGTH)
    public String string_value;

    @Column(name = "attribute_kind")
    private String attributeKind;

    @Column(name = "uom", length = STRING_VALUE_LENGTH)
    private String uom;

    /**
     * Binary is the owning side through its assetFragment field, and orphanRemoval deletes the
     * Binary row once it is detached from this fragment; the lazy fetch is resolved through
     * pcGetbinary.
     */
    @OneToOne(mappedBy = "assetFragment", cascade = CascadeType.ALL, fetch = FetchType.LAZY, orphanRemoval = true)
    private Binary binary;

    /**
     * Holds at most the first STRING_VALUE_LENGTH characters of the binary's value so that a
     * bounded copy sits in this table; full reads still go through the Binary.
     */
    @Column(name = "binary_value")
    private String binary_value;

    /**
     * Reads through pcGetid rather than the field so that an attached StateManager is notified
     * before the identifier is returned.
     */
    public Long getId() {
        return this.pcGetid(this);
    }

    public AssetFragment() {
        super();
    }

    /**
     * Example: an attribute with values [3, 7] yields two fragments, and an attribute whose value
     * collection is null or empty yields one fragment with a null value, so every attribute is
     * represented by at least one row.
     */
    public static List<AssetFragment> createFragments(Asset asset) {
        List<AssetFragment> retval = new ArrayList<AssetFragment>();
        for (Attribute attribute : asset.getAttributes().values()) {
            // CollectionUtils.isEmpty treats a null collection and an empty collection the same,
            // so neither reaches the inner loop.
            if (CollectionUtils.isEmpty(attribute.getValues())) {
                retval.add(new AssetFragment(asset, attribute, null));
            } else {
                for (Object value : attribute.getValues()) {
                    retval.add(new AssetFragment(asset, attribute, value));
                }
            }
        }
        return retval;
    }

    /**
     * Name and uom are checked against the limit before they are assigned, and the attribute kind
     * is stored in its JSON form. All of this metadata is set before the null check, so a
     * valueless fragment still records which attribute it belongs to.
     */
    public AssetFragment(Asset asset, Attribute attribute, Object value) {
        this.asset = asset;

        this.typeUri = asset.getTypeUri();

        Checks.checkCharLimit(attribute.getName(), "attributeName", STRING_VALUE_LENGTH);
        this.attributeName = attribute.getName();

        Checks.checkCharLimit(attribute.getUom(), "uom", STRING_VALUE_LENGTH);
        this.uom = attribute.getUom();

        this.attributeKind = attribute.kind().toJsonRepresentation();

        // A null value leaves all four value columns null, so getValue returns the null binary and
        // getString returns the null string for such a fragment.
        if (value == null) {
            return;
        }

        // The branches below accept only what serialize returns: a Binary, a String or a Boolean,
        // and anything else is cast to Number, so any other type throws ClassCastException.
        value = attribute.serialize(value);
        if (value instanceof Binary) {
            this.binary = (Binary) value;
            // Sets the back reference on Binary, the side that holds the relation because of
            // mappedBy; the link between the two rows is stored through that side.
            this.binary.setAssetFragment(this);
            // StringUtils.left keeps the first 255 characters, so a 300-character binary value
            // stores only its first 255 here, while a shorter or null value is kept unchanged.
            this.binary_value = StringUtils.left(this.binary.getValue(), STRING_VALUE_LENGTH);
        } else if (value instanceof String) {
            // The attribute name is passed as the label, so a string that is too long is reported
            // under the attribute it came from.
            Checks.checkCharLimit((String) value, attribute.getName(), STRING_VALUE_LENGTH);
            this.string_value = (String) value;
        } else if (value instanceof Boolean) {
            this.boolean_value = (Boolean) value;
        } else {
            // Any Number is widened to double, so an Integer 5 is stored and later returned as
            // 5.0.
            this.number_value = ((Number) value).doubleValue();
        }
    }

    public Asset getAsset() {
        return pcGetasset(this);
    }

    public String getAttributeName() {
        return pcGetattributeName(this);
    }

    public String getUom() {
        return pcGetuom(this);
    }

    @Override
    public String toString() {
        // ReflectionToStringBuilder reads the fields reflectively and skips transient and static
        // ones, so the output shows raw field values without going through the pcGet helpers that
        // notify the StateManager.
        return ReflectionToStringBuilder.toString(this, ToStringStyle.NO_FIELD_NAMES_STYLE);
    }

    public Double getNumber() {
        return pcGetnumber_value(this);
    }

    /**
     * The binary's full value takes precedence over string_value, so callers get the whole text
     * rather than the truncated binary_value copy.
     */
    public String getString() {
        if (this.pcGetbinary(this) != null) {
            return this.pcGetbinary(this).getValue();
        } else {
            return this.pcGetstring_value(this);
        }
    }

    public Boolean getBoolean() {
        return pcGetboolean_value(this);
    }

    /**
     * Feeds the name, then each non-null optional part in a fixed order: uom, number, string,
     * boolean and binary. Two fragments with equal content therefore add the same bytes. The
     * number goes in as its Double text, so 5 becomes the bytes of "5.0".
     */
    protected void updateMessageDigest(MessageDigest messageDigest) {
        messageDigest.update(this.pcGetattributeName(this).getBytes());
        if (this.pcGetuom(this) != null) {
            messageDigest.update(this.pcGetuom(this).getBytes());
        }
        if (this.pcGetnumber_value(this) != null) {
            messageDigest.update(this.pcGetnumber_value(this).toString().getBytes());
        }
        if (this.pcGetstring_value(this) != null) {
            messageDigest.update(this.pcGetstring_value(this).getBytes());
        }
        if (this.pcGetboolean_value(this) != null) {
            // A Boolean adds one byte, 1 for true and 0 for false, rather than its text.
            messageDigest.update((byte) (this.pcGetboolean_value(this) ? 1 : 0));
        }
        if (this.pcGetbinary(this) != null) {
            messageDigest.update(this.pcGetbinary(this).getValue().getBytes());
        }
    }

    /**
     * The checks run in the order number, string, boolean, binary. Because the constructor sets at
     * most one of them, the first non-null column is the fragment's value. For a valueless
     * fragment the call ends up returning the null binary.
     */
    public Object getValue() {
        if (this.pcGetnumber_value(this) != null) {
            return this.pcGetnumber_value(this);
        } else if (this.pcGetstring_value(this) != null) {
            return this.pcGetstring_value(this);
        } else if (this.pcGetboolean_value(this) != null) {
            return this.pcGetboolean_value(this);
        } else {
            return this.pcGetbinary(this);
        }
    }

    public String getAttributeKind() {
        return pcGetattributeKind(this);
    }

    //**************************
    // PersistenceCapable
    // Enhanced Classes
    //**************************

    protected transient StateManager pcStateManager;
    /**
     * Cached Class handles, filled on first use by loadClass inside the ternaries below and reused
     * after that.
     */
    static Class assetClass = null;
    static Class stringClass = null;
    static Class binaryClass = null;
    static Class booleanClass = null;
    static Class longClass = null;
    static Class doubleClass = null;
    static Class assetFragmentClass = null;
    /**
     * Holds whatever OpenJPA stores through pcSetDetachedState. pcIsDetached compares it with
     * PersistenceCapable.DESERIALIZED.
     */
    private transient Object pcDetachedState;
    /**
     * Zero because pcPCSuperclass is null, so the absolute field index passed by the StateManager
     * is the same as the local index in each switch.
     */
    private static int pcInheritedFieldCount = 0;
    /**
     * The position of each name is its field index, and pcFieldTypes, pcFieldFlags, the switch
     * cases and the pcInheritedFieldCount offsets in the accessors all use the same order; id is
     * at 6.
     */
    private static String[] pcFieldNames = new String[] { "asset", "attributeKind", "attributeName", "binary", "binary_value", "boolean_value",
            "id", "number_value", "string_value", "typeUri", "uom" };
    /**
     * Each entry lines up with the name at the same position in pcFieldNames, for example Asset
     * for asset and Long for id; reordering one array without the others breaks the mapping.
     */
    private static Class[] pcFieldTypes = new Class[] { (assetClass != null ? assetClass :
            (assetClass = loadClass("com.ge.ams.domain.asset.Asset"))), (stringClass != null ? stringClass :
            (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass :
            (stringClass = loadClass("java.lang.String"))), (binaryClass != null ? binaryClass :
            (binaryClass = loadClass("com.ge.ams.domain.asset.Binary"))), (stringClass != null ? stringClass :
            (stringClass = loadClass("java.lang.String"))), (booleanClass != null ? booleanClass :
            (booleanClass = loadClass("java.lang.Boolean"))), (longClass != null ? longClass :
            (longClass = loadClass("java.lang.Long"))), (doubleClass != null ? doubleClass :
            (doubleClass = loadClass("java.lang.Double"))), (stringClass != null ? stringClass :
            (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass :
            (stringClass = loadClass("java.lang.String"))), (stringClass != null ? stringClass :
            (stringClass = loadClass("java.lang.String"))) };
    /**
     * One flag per field, in the same order as pcFieldNames, handed to PCRegistry as the per-field
     * flags.
     */
    private static byte[] pcFieldFlags = new byte[] { 10, 26, 26, 5, 26, 26, 26, 26, 26, 26, 26 };
    private static Class pcPCSuperclass = null;

    static {
        // Registers the field metadata with a prototype instance for this class. It must stay
        // below the array declarations, because static initializers run in textual order and the
        // arrays would still be null if it ran earlier.
        PCRegistry.register((assetFragmentClass != null ? assetFragmentClass :
                (assetFragmentClass = loadClass("com.ge.ams.domain.asset.AssetFragment"))), pcFieldNames, pcFieldTypes, pcFieldFlags,
                pcPCSuperclass, "AssetFragment", new AssetFragment());
    }

    public int pcGetEnhancementContractVersion() {
        return 1468245;
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError so the lookup can run
     * inside static field initializers.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Resets all eleven managed fields to null; pcNewInstance calls it when asked for a cleared
     * instance.
     */
    protected void pcClearFields() {
        asset = null;
        attributeKind = null;
        attributeName = null;
        binary = null;
        binary_value = null;
        boolean_value = null;
        id = null;
        number_value = null;
        string_value = null;
        typeUri = null;
        uom = null;
    }

    /**
     * Builds a fresh instance bound to the given manager and fills id from the object id. The cast
     * in pcCopyKeyFieldsFromObjectId means oid must be a LongId.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        AssetFragment result = new AssetFragment();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        AssetFragment result = new AssetFragment();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        return result;
    }

    /**
     * Must equal the length of pcFieldNames and the number of switch cases, which is eleven.
     */
    protected static int pcGetManagedFieldCount() {
        return 11;
    }

    /**
     * Pulls the value for one field from the StateManager and writes it straight into the field.
     * An index below pcInheritedFieldCount, or above 10 once the offset is removed, throws
     * IllegalArgumentException.
     */
    public void pcReplaceField(int index) {
        int relative = index - pcInheritedFieldCount;
        if (relative < 0) throw new IllegalArgumentException();
        switch (relative) {
            case 0:
                asset = (Asset) pcStateManager.replaceObjectField(this, index);
                return;
            case 1:
                attributeKind = (String) pcStateManager.replaceStringField(this, index);
                return;
            case 2:
                attributeName = (String) pcStateManager.replaceStringField(this, index);
                return;
            case 3:
                binary = (Binary) pcStateManager.replaceObjectField(this, index);
                return;
            case 4:
                binary_value = (String) pcStateManager.replaceStringField(this, index);
                return;
            case 5:
                boolean_value = (Boolean) pcStateManager.replaceObjectField(this, index);
                return;
            case 6:
                id = (Long) pcStateManager.replaceObjectField(this, index);
                return;
            case 7:
                number_value = (Double) pcStateManager.replaceObjectField(this, index);
                return;
            case 8:
                string_value = (String) pcStateManager.replaceStringField(this, index);
                return;
            case 9:
                typeUri = (String) pcStateManager.replaceStringField(this, index);
                return;
            case 10:
                uom = (String) pcStateManager.replaceStringField(this, index);
                return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Applies pcReplaceField to each index in array order, and stops at the first invalid index
     * with an exception.
     */
    public void pcReplaceFields(int[] indexes) {
        for (int idx = 0; idx < indexes.length; idx++)
            pcReplaceField(indexes[idx]);
    }

    /**
     * The reverse of pcReplaceField: it hands the current value of one field to the StateManager,
     * using the String variant for String columns and the Object variant for the rest.
     */
    public void pcProvideField(int index) {
        int relative = index - pcInheritedFieldCount;
        if (relative < 0) throw new IllegalArgumentException();
        switch (relative) {
            case 0:
                pcStateManager.providedObjectField(this, index, asset);
                return;
            case 1:
                pcStateManager.providedStringField(this, index, attributeKind);
                return;
            case 2:
                pcStateManager.providedStringField(this, index, attributeName);
                return;
            case 3:
                pcStateManager.providedObjectField(this, index, binary);
                return;
            case 4:
                pcStateManager.providedStringField(this, index, binary_value);
                return;
            case 5:
                pcStateManager.providedObjectField(this, index, boolean_value);
                return;
            case 6:
                pcStateManager.providedObjectField(this, index, id);
                return;
            case 7:
                pcStateManager.providedObjectField(this, index, number_value);
                return;
            case 8:
                pcStateManager.providedStringField(this, index, string_value);
                return;
            case 9:
                pcStateManager.providedStringField(this, index, typeUri);
                return;
            case 10:
                pcStateManager.providedStringField(this, index, uom);
                return;
        }
        throw new IllegalArgumentException();
    }

    public void pcProvideFields(int[] indexes) {
        for (int idx = 0; idx < indexes.length; idx++)
            pcProvideField(indexes[idx]);
    }

    /**
     * Copies one field by direct assignment, so no StateManager is notified. The Asset and Binary
     * references are shared with the source, not duplicated.
     */
    protected void pcCopyField(AssetFragment fragment, int index) {
        index -= pcInheritedFieldCount;
        if (index < 0) throw new IllegalArgumentException();
        switch (index) {
            case 0:
                asset = fragment.asset;
                return;
            case 1:
                attributeKind = fragment.attributeKind;
                return;
            case 2:
                attributeName = fragment.attributeName;
                return;
            case 3:
                binary = fragment.binary;
                return;
            case 4:
                binary_value = fragment.binary_value;
                return;
            case 5:
                boolean_value = fragment.boolean_value;
                return;
            case 6:
                id = fragment.id;
                return;
            case 7:
                number_value = fragment.number_value;
                return;
            case 8:
                string_value = fragment.string_value;
                return;
            case 9:
                typeUri = fragment.typeUri;
                return;
            case 10:
                uom = fragment.uom;
                return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Both instances must be attached to the same non-null StateManager. A mismatch throws
     * IllegalArgumentException, and when both are unattached it throws IllegalStateException.
     */
    public void pcCopyFields(Object other, int[] indexes) {
        AssetFragment o = (AssetFragment) other;
        if (o.pcStateManager != pcStateManager) throw new IllegalArgumentException();
        if (pcStateManager == null) throw new IllegalStateException();
        for (int idx = 0; idx < indexes.length; idx++)
            pcCopyField(o, indexes[idx]);
    }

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

    /**
     * With no manager the instance counts as clean. Otherwise RedefinitionHelper.dirtyCheck runs
     * on the manager before its dirty flag is read.
     */
    public boolean pcIsDirty() {
        if (pcStateManager == null)
            return false;
        else {
            StateManager sm = pcStateManager;
            RedefinitionHelper.dirtyCheck(sm);
            return sm.isDirty();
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

    /**
     * With no manager the call does nothing, because the if has an empty body and only the else
     * branch acts.
     */
    public void pcDirty(String fieldName) {
        if (pcStateManager == null);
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

    /**
     * An attached manager decides what replaces it, through its own replaceStateManager; only an
     * unattached instance takes sm directly.
     */
    public void pcReplaceStateManager(StateManager sm) throws SecurityException {
        if (pcStateManager != null) pcStateManager = pcStateManager.replaceStateManager(sm);
        else
            pcStateManager = sm;
    }

    /**
     * Both overloads throw InternalException, so key fields are never copied out into an object id
     * through this class; ids flow only the other way, from LongId into id.
     */
    public void pcCopyKeyFieldsToObjectId(FieldSupplier fs, Object obj) {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object obj) {
        throw new InternalException();
    }

    /**
     * Stores the LongId's value as a Long at the absolute index of id, which is
     * pcInheritedFieldCount plus 6.
     */
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer fc, Object oid) {
        LongId id = (LongId) oid;
        fc.storeObjectField(pcInheritedFieldCount + 6, new Long(id.getId()));
    }

    public void pcCopyKeyFieldsFromObjectId(Object oid) {
        LongId id = (LongId) oid;
        this.id = new Long(id.getId());
    }

    /**
     * Builds a LongId for this class from the String form of an id; the no-argument overload below
     * builds it from the current id field instead.
     */
    public Object pcNewObjectIdInstance(Object oid) {
        return new LongId((assetFragmentClass != null ? assetFragmentClass :
                (assetFragmentClass = loadClass("com.ge.ams.domain.asset.AssetFragment"))), (String) oid);
    }

    public Object pcNewObjectIdInstance() {
        return new LongId((assetFragmentClass != null ? assetFragmentClass :
                (assetFragmentClass = loadClass("com.ge.ams.domain.asset.AssetFragment"))), id);
    }

    /**
     * Each pcGet helper follows this pattern: with no manager it returns the raw field; otherwise
     * it first calls accessingField with the field's absolute index so the manager can load the
     * field before the read. For example, binary at index 3 is fetched lazily.
     */
    private static final Asset pcGetasset(AssetFragment inst) {
        if (inst.pcStateManager == null) return inst.asset;
        final int idx = pcInheritedFieldCount + 0;
        inst.pcStateManager.accessingField(idx);
        return inst.asset;
    }

    /**
     * Each pcSet helper assigns directly when unattached. When attached, it passes the old and new
     * values to the manager's setting method and does not assign the field itself.
     */
    private static final void pcSetasset(AssetFragment inst, Asset newValue) {
        if (inst.pcStateManager == null) inst.asset = newValue;
        else
            inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 0, inst.asset, newValue, 0);
    }

    private static final String pcGetattributeKind(AssetFragment inst) {
        if (inst.pcStateManager == null) return inst.attributeKind;
        final int idx = pcInheritedFieldCount + 1;
        inst.pcStateManager.accessingField(idx);
        return inst.attributeKind;
    }

    private static final void pcSetattributeKind(AssetFragment inst, String newValue) {
        if (inst.pcStateManager == null) inst.attributeKind = newValue;
        else
            inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 1, inst.attributeKind, newValue, 0);
    }

    private static final String pcGetattributeName(AssetFragment inst) {
        if (inst.pcStateManager == null) return inst.attributeName;
        final int idx = pcInheritedFieldCount + 2;
        inst.pcStateManager.accessingField(idx);
        return inst.attributeName;
    }

    private static final void pcSetattributeName(AssetFragment inst, String newValue) {
        if (inst.pcStateManager == null) inst.attributeName = newValue;
        else
            inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 2, inst.attributeName, newValue, 0);
    }

    /**
     * getString and updateMessageDigest both call this twice, once for the null check and once for
     * the value, so the manager sees two accesses to index 3.
     */
    private static final Binary pcGetbinary(AssetFragment inst) {
        if (inst.pcStateManager == null) return inst.binary;
        final int idx = pcInheritedFieldCount + 3;
        inst.pcStateManager.accessingField(idx);
        return inst.binary;
    }

    private static final void pcSetbinary(AssetFragment inst, Binary newValue) {
        if (inst.pcStateManager == null) inst.binary = newValue;
        else
            inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 3, inst.binary, newValue, 0);
    }

    private static final String pcGetbinary_value(AssetFragment inst) {
        if (inst.pcStateManager == null) return inst.binary_value;
        final int idx = pcInheritedFieldCount + 4;
        inst.pcStateManager.accessingField(idx);
        return inst.binary_value;
    }

    private static final void pcSetbinary_value(AssetFragment inst, String newValue) {
        if (inst.pcStateManager == null) inst.binary_value = newValue;
        else
            inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 4, inst.binary_value, newValue, 0);
    }

    private static final Boolean pcGetboolean_value(AssetFragment inst) {
        if (inst.pcStateManager == null) return inst.boolean_value;
        final int idx = pcInheritedFieldCount + 5;
        inst.pcStateManager.accessingField(idx);
        return inst.boolean_value;
    }

    private static final void pcSetboolean_value(AssetFragment inst, Boolean newValue) {
        if (inst.pcStateManager == null) inst.boolean_value = newValue;
        else
            inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 5, inst.boolean_value, newValue, 0);
    }

    private static final Long pcGetid(AssetFragment inst) {
        if (inst.pcStateManager == null) return inst.id;
        final int idx = pcInheritedFieldCount + 6;
        inst.pcStateManager.accessingField(idx);
        return inst.id;
    }

    private static final void pcSetid(AssetFragment inst, Long newValue) {
        if (inst.pcStateManager == null) inst.id = newValue;
        else
            inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 6, inst.id, newValue, 0);
    }

    private static final Double pcGetnumber_value(AssetFragment inst) {
        if (inst.pcStateManager == null) return inst.number_value;
        final int idx = pcInheritedFieldCount + 7;
        inst.pcStateManager.accessingField(idx);
        return inst.number_value;
    }

    private static final void pcSetnumber_value(AssetFragment inst, Double newValue) {
        if (inst.pcStateManager == null) inst.number_value = newValue;
        else
            inst.pcStateManager.settingObjectField(inst, pcInheritedFieldCount + 7, inst.number_value, newValue, 0);
    }

    public static final String pcGetstring_value(AssetFragment inst) {
        if (inst.pcStateManager == null) return inst.string_value;
        final int idx = pcInheritedFieldCount + 8;
        inst.pcStateManager.accessingField(idx);
        return inst.string_value;
    }

    public static final void pcSetstring_value(AssetFragment inst, String newValue) {
        if (inst.pcStateManager == null) inst.string_value = newValue;
        else
            inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 8, inst.string_value, newValue, 0);
    }

    private static final String pcGettypeUri(AssetFragment inst) {
        if (inst.pcStateManager == null) return inst.typeUri;
        final int idx = pcInheritedFieldCount + 9;
        inst.pcStateManager.accessingField(idx);
        return inst.typeUri;
    }

    private static final void pcSettypeUri(AssetFragment inst, String newValue) {
        if (inst.pcStateManager == null) inst.typeUri = newValue;
        else
            inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 9, inst.typeUri, newValue, 0);
    }

    private static final String pcGetuom(AssetFragment inst) {
        if (inst.pcStateManager == null) return inst.uom;
        final int idx = pcInheritedFieldCount + 10;
        inst.pcStateManager.accessingField(idx);
        return inst.uom;
    }

    private static final void pcSetuom(AssetFragment inst, String newValue) {
        if (inst.pcStateManager == null) inst.uom = newValue;
        else
            inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 10, inst.uom, newValue, 0);
    }

    /**
     * An attached instance asks its manager. An unattached one counts as detached if it holds
     * detached state other than DESERIALIZED, or if it already has an id. Otherwise the result is
     * null (unknown), because pcisDetachedStateDefinitive returns false.
     */
    public Boolean pcIsDetached() {
        if (pcStateManager != null)
            if (pcStateManager.isDetached())
                return Boolean.TRUE;
            else
                return Boolean.FALSE;
        else if (pcGetDetachedState() != null && pcGetDetachedState() != PersistenceCapable.DESERIALIZED) return Boolean.TRUE;
        else if (id != null) return Boolean.TRUE;
        else if (!pcisDetachedStateDefinitive()) return null;
        else
            return Boolean.FALSE;
    }

    private boolean pcisDetachedStateDefinitive() {
        return false;
    }

    /**
     * pcGetDetachedState and pcSetDetachedState only read and write pcDetachedState, and do not
     * consult the StateManager.
     */
    public Object pcGetDetachedState() {
        return pcDetachedState;
    }

    public void pcSetDetachedState(Object state) {
        pcDetachedState = state;
    }

}
//**************************
// End Enhanced Classes
//**************************
