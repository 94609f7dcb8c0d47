/*
 * Defines an abstract persistent model type that holds an ordered list of attributes, an ordered
 * list of tags and an optional parent URI, and compares types by external id. All reads and writes
 * of these fields go through static pcGet/pcSet helpers, which tell the OpenJPA StateManager about
 * each access and change when the instance is managed; without that, lazy loading and change
 * tracking would not see the access. After each load, update or persist, both lazy lists are
 * touched so they are loaded. preUpdate is passed on to every attribute, and updateMessageDigest
 * adds attributes, tag values and the parent URI to the inherited digest. The static block
 * registers field names, types and flags in the same index order that the index-based switch
 * methods use.
 */
package com.ge.ams.domain.metamodel;

import com.ge.ams.common.Checks;
import com.ge.ams.common.Message;
import com.ge.ams.domain.DomainObject;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.tag.Tag;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.OneToMany;
import javax.persistence.OrderColumn;
import javax.persistence.PostLoad;
import javax.persistence.PostPersist;
import javax.persistence.PostUpdate;

import org.apache.commons.lang.ObjectUtils;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.UserException;

/**
 * Generic model type.
 * 
 */
@Entity
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
public abstract class BaseType extends DomainObject implements PersistenceCapable {
   
    /**
     * Holds the parent type as its URI string. getParentIdentifier parses it and
     * setParentIdentifier writes an Identifier's URI, so both views share this one column; null
     * means no parent.
     */
    @Column(name = "parent_uri", nullable = true)
    protected String parentUri;
    
    /**
     * mappedBy "owner" puts the association on the Attribute side, which is why associateType sets
     * each attribute's owner. A position column keeps list order, and orphanRemoval deletes
     * attributes dropped from this list.
     */
    @OneToMany(mappedBy = "owner", fetch = FetchType.LAZY, cascade = CascadeType.ALL, orphanRemoval = true)
    @OrderColumn(name = "position")
    protected List<Attribute> attributes = new ArrayList<Attribute>();

    /**
     * Tags are kept in list order through a position column, and dropping a tag from the list
     * deletes it. getTags and setTags convert between these Tag entities and plain strings.
     */
    @OneToMany(mappedBy = "type", fetch = FetchType.LAZY, cascade = CascadeType.ALL, orphanRemoval = true)
    @OrderColumn(name = "position")
    protected List<Tag> tags = new ArrayList<Tag>();

    /**
     * Used by the persistence provider to materialise rows; it sets neither name nor identifier.
     */
    protected BaseType() {
        // for persistence
    }
    
    /**
     * Runs after load, update and persist, so both lazy collections are pulled in each time the
     * entity has just been synced with the database.
     */
    @Override
    @PostLoad
    @PostUpdate
    @PostPersist
    protected void postDBRead() {
        super.postDBRead();
        lazyFetch();
    }
    
    /**
     * Calling iterator() through the state-manager getters forces each lazy list to be fetched;
     * the iterators themselves are discarded.
     */
    protected void lazyFetch() {
        pcGettags(this).iterator();
        pcGetattributes(this).iterator();
    }
    
    /**
     * The type's own pre-update step runs first, then each owned attribute's, so attribute
     * bookkeeping happens in the same update.
     */
    @Override
    public void preUpdate() {
        super.preUpdate();
        for (Attribute attr : (List<Attribute>) pcGetattributes(this)) {
            attr.preUpdate();
        }
    }
    
    @Override
    protected void prePersist() {
        super.prePersist();
    }
    
    /**
     * Create a BaseType with a given name. 
     * 
     * @param name Type Name
     */
    public BaseType(final String name) {
        // An over-long name is rejected by Checks before setName runs.
        Checks.checkCharLimit(name, "name", NAME_LENGTH);
        setName(name);
    }

    /**
     * Create a BaseType in a given Namespace
     *
     * @param identifier Identifier
     */
    public BaseType(final Identifier identifier) {
        setIdentifier(identifier);
    }
    
    /**
     * Create a Model Type with given name and namespace. 
     * 
     * @param name        Type Name
     * @param identifier Identifier
     */
    public BaseType(final String name, final Identifier identifier) {
        setName(name);
        setIdentifier(identifier);
    }
    
    /**
     * Supplies the instance that every fluent setter returns and that newTag passes as the tag's
     * owner.
     */
    protected abstract BaseType self();
    
    /**
     * Returns a fresh ArrayList, so changing the result leaves the managed list and its tracking
     * untouched; the Attribute elements are shared.
     */
    public List<Attribute> getImmutableAttributes() {
        return new ArrayList<Attribute>(getAttributes());
    }

    /**
     * Linear scan that skips null entries and returns the first case-insensitive match, e.g.
     * "Speed" finds an attribute named "SPEED". When nothing matches it returns null, and a null
     * argument never matches because equalsIgnoreCase(null) is false.
     */
    public Attribute getAttribute(final String name) {
        for (final Attribute a : (List<Attribute>) pcGetattributes(this)) {
            if ((a != null) && a.getName().equalsIgnoreCase(name)) {
                return a;
            }
        }
        return null;
    }

    /**
     * Returns the live managed list rather than a copy. Changes made through it are tracked, and
     * removals delete attributes through orphanRemoval.
     */
    public List<Attribute> getAttributes() {
        return pcGetattributes(this);
    }

    /**
     * Equal when the argument is an instance of this object's runtime class and the external ids
     * match. ObjectUtils.equals treats two null ids as equal.
     */
    @Override
    public boolean equals(final Object that) {
        return (that != null)
                && this.getClass().isInstance(that)
                && ObjectUtils.equals(this.getExternalId(), this.getClass().cast(that).getExternalId());
    }

    /**
     * Matches equals by hashing only the external id, giving 0 when it is null.
     */
    @Override
    public int hashCode() {
        return (this.getExternalId() == null) ? 0 : this.getExternalId().hashCode();
    }

    /**
     * Feeds the digest in a fixed order: the inherited part, then each attribute, then each tag
     * value's bytes, then the parent URI if set. Reordering these steps changes the resulting
     * digest. getBytes uses the platform default charset.
     */
    @Override
    protected void updateMessageDigest() {
        super.updateMessageDigest();
        for (final Attribute a : getImmutableAttributes()) {
            a.updateMessageDigest(messageDigest);
        }
        for (final Tag t : (List<Tag>) pcGettags(this)) {
            messageDigest.update(t.getValue().getBytes());
        }
        if (pcGetparentUri(this) != null) {
            messageDigest.update(pcGetparentUri(this).getBytes());
        }
    }

    /**
     * Maps Tag entities to their string values through the inherited getTagsFrom.
     */
    public List<String> getTags() {
        return getTagsFrom(pcGettags(this));
    }

    /**
     * Hands the new strings and the managed tag list to the inherited setTags; any Tag entities it
     * creates come from newTag.
     */
    public BaseType setTags(List<String> tags) {
        setTags(tags, pcGettags(this));
        return self();
    }
    
    /**
     * Rejects a null list, requires names to be unique ignoring case, clears the current
     * attributes, then re-owns and appends each non-null entry.
     */
    public BaseType setAttributes(List<Attribute> attributes) {
        Checks.checkNotNull(attributes, Message.INTERNAL_SERVER_ERROR, "error", "can not set null to attributes");
        validateNamesAreUnique(attributes);
        // Copies the input before clearing. If the caller passed the live list from
        // getAttributes(), removeAllAttributes would otherwise empty the list being re-added, and
        // the type would end up with no attributes.
        attributes = new ArrayList<Attribute>(attributes);
        removeAllAttributes();
        associateType(attributes);
        return self();
    }
    
    /**
     * Puts each lower-cased name into a set and compares sizes. For example, "Temp" and "temp"
     * give a set of 1 against a list of 2, so the check fails with UNPROCESSABLE_ENTITY.
     */
    protected void validateNamesAreUnique(List<Attribute> attributes) {
        Set<String> names = new HashSet<String>();
        for (Attribute attr : attributes) {
            names.add(attr.getLowerCaseName());
        }
        Checks.check(names.size() == attributes.size(), Message.UNPROCESSABLE_ENTITY, "type", "attribute with duplicate names.");
    }
    
    /**
     * Appends what setOwner returns for each non-null attribute, after setOwner has set this type
     * as its owner.
     */
    protected void associateType(List<Attribute> attrs) {
        for (Attribute attr : attrs) {
            if (attr != null) {
                //make sure that both sides of the association are set correctly.
                pcGetattributes(this).add(attr.setOwner(this));
            }
        }
    }
    
    /**
     * Clears the managed list; through orphanRemoval the removed attributes are deleted when the
     * change is flushed.
     */
    public BaseType removeAllAttributes() {
        getAttributes().clear();
        return self();
    }
    
    /**
     * A null list fails with INVALID_ARGUMENT. Matching uses List.removeAll and therefore
     * Attribute.equals.
     */
    public BaseType removeAttributes(List<Attribute> attributes) {
        Checks.checkNotNull(attributes, Message.INVALID_ARGUMENT, "attribute", "attributes required");
        getAttributes().removeAll(attributes);
        return self();
    }

    /**
     * Binds each new Tag to self(), which fills the "type" side of the mapped association.
     */
    @Override
    protected Tag newTag(String value) {
        return new Tag(value, self());
    }
    
    public String getParentUri() {
        return pcGetparentUri(this);
    }
    
    public BaseType setParentUri(String uri) {
        pcSetparentUri(this, uri);
        return self();
    }
    
    /**
     * Returns null without parsing when no parent URI is stored.
     */
    public Identifier getParentIdentifier() {
        return (pcGetparentUri(this) == null) ? null : Identifier.parse(pcGetparentUri(this));
    }
    
    /**
     * A null identifier clears the parent URI.
     */
    public BaseType setParentIdentifier(Identifier identifier) {
        pcSetparentUri(this, (identifier != null) ? identifier.getUri() : null);
        return self();
    }

/**
 * Fixed value reported to the OpenJPA runtime through the PersistenceCapable contract.
 */
public int pcGetEnhancementContractVersion() {
    return 1468245;
}

/**
 * Turns ClassNotFoundException into NoClassDefFoundError; used to fill the cached Class fields the
 * first time they are needed.
 */
static Class classForName(String name) {
    try {
        return Class.forName(name);
    } catch (ClassNotFoundException cnfe) {
        throw new NoClassDefFoundError (cnfe.getMessage());
    }
}

protected transient boolean pcVersionInit;

/**
 * Count of managed fields declared by DomainObject. Local indexes 0 to 2 are offset by it, so this
 * class's fields follow the inherited ones in one shared numbering.
 */
private static int pcInheritedFieldCount = DomainObject.pcGetManagedFieldCount();

/**
 * Nulls the inherited fields first and then the three fields here, leaving the state manager to
 * fill them in again.
 */
protected void pcClearFields() {
    super.pcClearFields();
    this.attributes = null;
    this.parentUri = null;
    this.tags = null;
}

/**
 * Both overloads throw UserException, because an abstract class cannot produce new instances.
 */
public PersistenceCapable pcNewInstance(StateManager pcStateManager, Object oid, boolean clear) {
    throw new UserException();
}

public PersistenceCapable pcNewInstance(StateManager pcStateManager, boolean clear) {
    throw new UserException();
}

/**
 * Field names in managed-index order: attributes 0, parentUri 1, tags 2. pcFieldTypes,
 * pcFieldFlags and every switch below must stay aligned with this order.
 */
private static String[] pcFieldNames = {
    "attributes", "parentUri", "tags"
};

/**
 * Each type entry reads its Class from a static cache and loads it through classForName on first
 * use.
 */
private static Class[] pcFieldTypes = {
    BaseType.listClass != null ? BaseType.listClass : (BaseType.listClass = BaseType.classForName("java.util.List")), BaseType.stringClass != null ? BaseType.stringClass : (BaseType.stringClass = BaseType.classForName("java.lang.String")), BaseType.listClass != null ? BaseType.listClass : (BaseType.listClass = BaseType.classForName("java.util.List"))
};

private static byte[] pcFieldFlags = {
    5, 26, 5
};

private static Class pcPCSuperclass = BaseType.domainObjectClass != null ? BaseType.domainObjectClass : (BaseType.domainObjectClass = BaseType.classForName("com.ge.ams.domain.DomainObject"));

/**
 * Fields managed up to this class: the three here plus DomainObject's. A subclass offsets its own
 * indexes from this total.
 */
protected static int pcGetManagedFieldCount() {
    return 3 + DomainObject.pcGetManagedFieldCount();
}

/**
 * With k inherited fields, index k+1 gives i = 1 and loads parentUri from the state manager. A
 * negative i belongs to DomainObject and is delegated, and an index past k+2 throws
 * IllegalArgumentException.
 */
public void pcReplaceField(int index) {
    int i = index - pcInheritedFieldCount;
    if (i < 0) {
        super.pcReplaceField(index);
        return;
    }
    switch (i) {
        case 0: 
            this.attributes = (java.util.List)pcStateManager.replaceObjectField(this, index);
            return;
        case 1: 
            this.parentUri = (java.lang.String)pcStateManager.replaceStringField(this, index);
            return;
        case 2: 
            this.tags = (java.util.List)pcStateManager.replaceObjectField(this, index);
            return;
    }
    throw new IllegalArgumentException();
}

/**
 * Replaces fields one by one in array order.
 */
public void pcReplaceFields(int[] indices) {
    for (int i = 0; i < indices.length; i++) {
        pcReplaceField(indices[i]);
    }
}

/**
 * Mirrors pcReplaceField, but passes the current field value to the state manager under the same
 * index mapping.
 */
public void pcProvideField(int index) {
    int i = index - pcInheritedFieldCount;
    if (i < 0) {
        super.pcProvideField(index);
        return;
    }
    switch (i) {
        case 0: 
            pcStateManager.providedObjectField(this, index, this.attributes);
            return;
        case 1: 
            pcStateManager.providedStringField(this, index, this.parentUri);
            return;
        case 2: 
            pcStateManager.providedObjectField(this, index, this.tags);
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
 * Copies the field reference from the other instance, so the lists are shared, not duplicated.
 */
protected void pcCopyField(BaseType that, int index) {
    int i = index - pcInheritedFieldCount;
    if (i < 0) {
        super.pcCopyField(that, index);
        return;
    }
    switch (i) {
        case 0: 
            this.attributes = that.attributes;
            return;
        case 1: 
            this.parentUri = that.parentUri;
            return;
        case 2: 
            this.tags = that.tags;
            return;
    }
    throw new IllegalArgumentException();
}

/**
 * The source must share this instance's state manager, and that manager must be non-null;
 * otherwise an exception is thrown before any field is copied.
 */
public void pcCopyFields(Object fromObj, int[] indices) {
    BaseType pc = (BaseType)fromObj;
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
 * BaseType itself owns the identity, returned through the cached class reference.
 */
public java.lang.Class pcGetIDOwningClass() {
    return BaseType.baseTypeClass != null ? BaseType.baseTypeClass : (BaseType.baseTypeClass = BaseType.classForName("com.ge.ams.domain.metamodel.BaseType"));
}

/**
 * Class caches that start null and are filled the first time the ternary expressions run.
 */
static Class domainObjectClass;

static Class listClass;

static Class stringClass;

static Class baseTypeClass;

/**
 * While managed, the state manager is told about the read before the field is returned, which lets
 * it load the lazy list. Unmanaged instances read the field directly.
 */
protected static final java.util.List pcGetattributes(BaseType inst) {
    if (inst.pcStateManager == null) {
        return inst.attributes;
    }
    int stateMgrIndex = pcInheritedFieldCount + 0;
    inst.pcStateManager.accessingField(stateMgrIndex);
    return inst.attributes;
}

/**
 * While managed, the old and new values go to settingObjectField so the state manager records the
 * change; otherwise the field is assigned directly.
 */
protected static final void pcSetattributes(BaseType inst, java.util.List val) {
    if (inst.pcStateManager == null) {
        inst.attributes = val;
    }
    else {
        int stateMgrIndex = pcInheritedFieldCount + 0;
        inst.pcStateManager.settingObjectField(inst, stateMgrIndex,
            inst.attributes, val, 0);
    }
}

/**
 * Same access pattern as pcGetattributes, at local index 1.
 */
protected static final java.lang.String pcGetparentUri(BaseType inst) {
    if (inst.pcStateManager == null) {
        return inst.parentUri;
    }
    int stateMgrIndex = pcInheritedFieldCount + 1;
    inst.pcStateManager.accessingField(stateMgrIndex);
    return inst.parentUri;
}

/**
 * Routes the change through settingStringField at local index 1 while managed.
 */
protected static final void pcSetparentUri(BaseType inst, java.lang.String val) {
    if (inst.pcStateManager == null) {
        inst.parentUri = val;
    }
    else {
        int stateMgrIndex = pcInheritedFieldCount + 1;
        inst.pcStateManager.settingStringField(inst, stateMgrIndex,
            inst.parentUri, val, 0);
    }
}

/**
 * Same access pattern at local index 2; lazyFetch relies on this notification to load tags.
 */
protected static final java.util.List pcGettags(BaseType inst) {
    if (inst.pcStateManager == null) {
        return inst.tags;
    }
    int stateMgrIndex = pcInheritedFieldCount + 2;
    inst.pcStateManager.accessingField(stateMgrIndex);
    return inst.tags;
}

protected static final void pcSettags(BaseType inst, java.util.List val) {
    if (inst.pcStateManager == null) {
        inst.tags = val;
    }
    else {
        int stateMgrIndex = pcInheritedFieldCount + 2;
        inst.pcStateManager.settingObjectField(inst, stateMgrIndex,
            inst.tags, val, 0);
    }
}


static {
    // Registers the field metadata with PCRegistry when the class loads, using the alias
    // "BaseType" and no prototype instance, since the class is abstract.
    PCRegistry.register(BaseType.baseTypeClass != null ? BaseType.baseTypeClass : (BaseType.baseTypeClass = BaseType.classForName("com.ge.ams.domain.metamodel.BaseType")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "BaseType", null);
}
}
