/*
 * Maps a tenant-scoped classification to the "classification" table, where each (tenant_id, name)
 * pair and each (tenant_id, name_hash) pair must be unique. Jackson reads and writes it through
 * its own serializer and deserializer. It also carries a separate transient attribute list for
 * serialization, which is never persisted. The named queries find or count root classifications,
 * those with a null parentUri, and count the children of a parent within one tenant. It declares
 * no persistent fields of its own, so every field index it is handed either goes to BaseType or is
 * rejected.
 */
package com.ge.ams.domain.metamodel;

import com.ge.ams.common.Checks;
import com.ge.ams.common.Message;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.json.ClassificationDeserializer;
import com.ge.ams.domain.json.ClassificationSerializer;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@Entity
@Table(
    name = "classification",
    uniqueConstraints = {
        @UniqueConstraint(
            name = "class_tenant_id_name",
            columnNames = { "tenant_id", "name" }
        ),
        @UniqueConstraint(
            name = "class_tenant_id_name_hash",
            columnNames = { "tenant_id", "name_hash" }
        )
    }
)
@NamedQueries(
    {
        // A root is a row whose parentUri is null; countByLinkToParent binds :parentId against
        // parentUri, so it counts the direct children of that parent in the given tenant.
        @NamedQuery(name = "Classification.findRoots", query = "select c1 from Classification c1 where c1.tenantId=:tenantId and c1.parentUri is null"),
        @NamedQuery(name = "Classification.countRoots", query = "select count(c1) from Classification c1 where c1.tenantId=:tenantId and c1.parentUri is null"),
        @NamedQuery(name = "Classification.countByLinkToParent", query = "select count(c1) from Classification c1 where c1.tenantId=:tenantId and c1.parentUri=:parentId")
    }
)
@JsonSerialize(using = ClassificationSerializer.class)
@JsonDeserialize(using = ClassificationDeserializer.class)
public class Classification extends BaseType implements PersistenceCapable {

    // Not persisted; each constructor starts it as an empty list, so the getter does not return
    // null for a freshly built object.
    @Transient
    protected List<Attribute> attributesForSerialize;

    // Needed by OpenJPA
    protected Classification() {
        // This no-argument form is the one pcNewInstance and the static registration block use to
        // build bare instances.
        super();
        this.attributesForSerialize = new ArrayList<Attribute>();
    }

    public Classification(String name) {
        super(name);
        this.attributesForSerialize = new ArrayList<Attribute>();
    }

    public Classification(Identifier identifier) {
        super(identifier);
        this.attributesForSerialize = new ArrayList<Attribute>();
    }

    public Classification(String name, Identifier recordIdentifier) {
        super(name, recordIdentifier);
        this.attributesForSerialize = new ArrayList<Attribute>();
    }

    public Classification(String name, String id) {
        // The id string is turned into an Identifier bound to the Classification class before
        // reaching BaseType.
        super(name, Identifier.from(Classification.class, id));
        this.attributesForSerialize = new ArrayList<Attribute>();
    }

    @Override
    public Classification setAttributes(List<Attribute> attributes) {
        // A fresh Guava list is handed up, so later changes to the caller's list do not reach the
        // stored attributes.
        super.setAttributes(Lists.<Attribute>newArrayList(attributes));
        return this.self();
    }

    public Classification setAttributesForSerialize(List<Attribute> attributes) {
        // Replaced with a new list rather than cleared, so a list returned earlier by the getter
        // keeps its old contents; a null argument makes addAll throw NullPointerException.
        this.attributesForSerialize = new ArrayList<Attribute>();
        this.attributesForSerialize.addAll(attributes);
        return this.self();
    }

    public List<Attribute> getAttributesForSerialize() {
        // Returns the live list, so changes a caller makes to it change this object's state.
        return this.attributesForSerialize;
    }

    @Override
    @SuppressWarnings({"unchecked"})
    public Classification setParentIdentifier(Identifier parentId) {
        // The cast narrows the return type so setter calls can keep chaining on Classification.
        return (Classification) super.setParentIdentifier(parentId);
    }

    @Override
    protected Classification self() {
        // Lets setters declared in BaseType return this object typed as Classification.
        return this;
    }

    public void setName(String name) {
    	// Only null and "" are rejected; a name of " " passes because isEmpty does not trim.
    	Checks.check(name != null && !name.isEmpty(), Message.INVALID_ARGUMENT, "name", "You must enter a Classification name");
    	super.setName(name);
    }

    // ==================================================================================================================================
    // The following members are added by the OpenJPA enhancer and are required by it.
    // ==================================================================================================================================


    protected transient boolean pcVersionInit;

    // Field indices below this count belong to BaseType; this class's own indices would start
    // here. Static fields initialise in textual order, so this and the arrays are set before the
    // static block registers them.
    private static int pcInheritedFieldCount = BaseType.pcGetManagedFieldCount();
    private static String[] pcFieldNames = new String[0];
    private static Class[] pcFieldTypes = new Class[0];
    private static byte[] pcFieldFlags = new byte[0];
    // Looks the superclass up once and caches it in baseTypeClass.
    private static Class pcPCSuperclass = (Classification.baseTypeClass != null) ? Classification.baseTypeClass : (baseTypeClass = Classification.classForName("com.ge.ams.domain.metamodel.BaseType"));
    static Class baseTypeClass;
    static Class classificationClass;

    static {
        // Registers empty name, type and flag arrays because this class adds no managed fields,
        // plus a prototype instance built with the protected constructor.
        PCRegistry.register((classificationClass != null) ? classificationClass : (classificationClass = Classification.classForName("com.ge.ams.domain.metamodel.Classification")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "Classification", new Classification());
    }

    public int pcGetEnhancementContractVersion() {
        // Fixed value the persistence runtime compares against its own contract number.
        return 1468245;
    }

    static Class classForName(String className) {
        // Turns the checked ClassNotFoundException into an Error so the lookup can run inside
        // static initializers.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException classNotFoundException) {
            throw new NoClassDefFoundError(classNotFoundException.getMessage());
        }
    }

    protected void pcClearFields() {
        // No fields of its own to clear, so only the inherited ones are reset.
        super.pcClearFields();

    }

    public PersistenceCapable pcNewInstance(StateManager stateManager, Object obj, boolean clear) {
        Classification bean = new Classification();
        if (clear)
            bean.pcClearFields();
        // The state manager is attached before key fields are copied from the object id.
        bean.pcStateManager = stateManager;
        bean.pcCopyKeyFieldsFromObjectId(obj);
        return bean;
    }

    public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clear) {
        Classification bean = new Classification();
        if (clear)
            bean.pcClearFields();
        bean.pcStateManager = stateManager;
        return bean;
    }

    protected static int pcGetManagedFieldCount() {
        // Adds zero to BaseType's count, since no managed fields are declared here.
        return 0 + BaseType.pcGetManagedFieldCount();
    }

    public void pcReplaceField(int index) {
        // For example, if BaseType manages 5 fields, index 3 goes to BaseType, while index 5 gives
        // i = 0 and throws, because there are no local cases.
        int i = index - pcInheritedFieldCount;
        if (i < 0) {
            super.pcReplaceField(index);
            return;
        }
        switch (i) {
        default:
            throw new IllegalArgumentException();
        }
    }

    public void pcReplaceFields(int[] fieldIndices) {
        // Each index is handled in the order given.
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
        default:
            throw new IllegalArgumentException();
        }
    }

    public void pcProvideFields(int[] fieldIndices) {
        for (int i = 0; i < fieldIndices.length; i++)
            pcProvideField(fieldIndices[i]);

    }

    protected void pcCopyField(Classification b, int i) {
        // Same split as pcReplaceField: inherited indices go to BaseType, anything else throws.
        int j = i - pcInheritedFieldCount;
        if (j < 0) {
            super.pcCopyField(b, i);
            return;
        }
        switch (j) {
        default:
            throw new IllegalArgumentException();
        }
    }

    public void pcCopyFields(Object obj, int[] fieldIndices) {
        Classification bean = (Classification) obj;
        // Both objects must share one state manager and it must not be null; if both are null, the
        // first check passes and the second throws IllegalStateException.
        if (bean.pcStateManager != pcStateManager)
            throw new IllegalArgumentException();
        if (pcStateManager == null)
            throw new IllegalStateException();
        for (int i = 0; i < fieldIndices.length; i++)
            pcCopyField(bean, fieldIndices[i]);

    }

    public Class pcGetIDOwningClass() {
        // Returns this class, caching the lookup in classificationClass on first use.
        return (classificationClass != null) ? classificationClass : (classificationClass = Classification.classForName("com.ge.ams.domain.metamodel.Classification"));
    }

}
