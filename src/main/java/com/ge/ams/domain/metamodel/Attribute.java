/*
 * Holds the metadata of one attribute as a JPA entity managed by OpenJPA, with a name, an optional
 * unit of measure, a primitive type, required and display flags, cardinality, enumerated values
 * and an owning type. The transient kind is rebuilt from the stored primitive in each constructor
 * and after every load, persist or update, and most typed behaviour (convert, serialize, digest)
 * goes through it. Lifecycle callbacks translate between the transient values list and the
 * persisted AttributeValue rows, and copy the owner's URI into ownerUri. Every persistent field is
 * read and written through static pcGet/pcSet accessors. When a StateManager is attached, these
 * accessors notify it; otherwise they touch the field directly.
 */
package com.ge.ams.domain.metamodel;

import com.ge.ams.common.Checks;
import com.ge.ams.common.Message;
import com.ge.ams.domain.constraints.CardinalityConstraint;
import com.ge.ams.domain.constraints.Constraint;
import com.ge.ams.domain.constraints.EnumerationConstraint;
import com.ge.ams.domain.constraints.RequiredConstraint;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OrderColumn;
import javax.persistence.PostLoad;
import javax.persistence.PostPersist;
import javax.persistence.PostUpdate;
import javax.persistence.PrePersist;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.commons.collections.CollectionUtils;
import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.persistence.jdbc.Index;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.LongId;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Class for metadata of attributes (e.g. an attribute of a class in a class based language,
 * leaf in a hierarchical data model, or column in a table).
 */
@Entity @Table(name = "attribute")
@NamedQueries({
  // findByTypeExternalId matches on ownerUri, which is filled only by prePersist or preUpdate, so
  // rows written without one of those calls can't be found by it.
  @NamedQuery(name = "Attribute.findByTypeId", query = "select a from Attribute a where a.owner.id=:typeId"),
  @NamedQuery(name = "Attribute.findByTypeIdAndName", query = "select a from Attribute a where a.owner.id=:typeId and a.name=:name"),
  @NamedQuery(name = "Attribute.findByTypeExternalId", query = "select a from Attribute a where a.ownerUri=:ownerUri and a.name in (:attributeNames)")
})
public class Attribute implements PersistenceCapable {

  // Assigned by the provider on insert; read through getId so a managed instance can load it
  // first.
  @Id @GeneratedValue private Long id;
  // The 255-character limit from GENERIC_LENGTH is also enforced in memory by setName through
  // Checks.checkCharLimit.
  @Column(name = "name", length = GENERIC_LENGTH) @Index protected String name;
  @Column(name = "uom", length = GENERIC_LENGTH) protected String uom;
  // Never stored; establishKind derives it from primitive, so it is null on an instance made by
  // the no-arg constructor until postRead or establishKind runs.
  @Transient protected AttributeKind kind;
  // Stored as the enum constant's name rather than its ordinal.
  @Enumerated(EnumType.STRING) protected Primitive primitive;
  // Defaults to false; constraints() unboxes this value when it builds its map.
  @Column(name = "is_required", nullable = false) private Boolean required = false;
  @Column(name = "is_displayed") private Boolean display = false;
  // Null means no cardinality; constraints() adds a CardinalityConstraint only when this is
  // non-null and has a min or a max.
  @Embedded private Cardinality cardinality = null;

  // Kept in order through the position column. setEnumeration replaces the contents of this list
  // and keeps the list object itself.
  @ElementCollection(fetch = FetchType.EAGER)
  @OrderColumn(name = "position")
  private List<String> enumeration = new ArrayList<>();

  // Cache keyed by constraint class, built on the first constraints() call and reused on later
  // calls as is.
  @Transient private Map<Class<?>, Constraint> constraints;
  // setOwner allows setting this once, or setting it again to an equal owner.
  @ManyToOne @JoinColumn(name = "owner_id") private BaseType owner;
  // Copy of the owner's URI, written by setOwnerUri during prePersist and preUpdate so that
  // queries can match on it without a join.
  @Column(name = "owner_uri") private String ownerUri;

  // Help JPA
  @OneToMany(mappedBy = "attribute", fetch = FetchType.EAGER, cascade = { CascadeType.ALL }, orphanRemoval = true)
  @OrderColumn(name = "position")
  private List<AttributeValue> attributeValues = new ArrayList<>();

  // Decoded form of attributeValues: establishValues fills it after reads, and
  // establishAttributeValues turns it back into rows before writes.
  @Transient private List<?> values;

  // Only kind.primitive is kept; the kind field is then rebuilt from that primitive by
  // establishKind.
  public Attribute(String name, AttributeKind kind) {
    this.setName(name);
    this.primitive = kind.primitive;
    establishKind();
  }

  // Goes through pcGetid so an attached state manager is told of the access before the value is
  // returned.
  public Long getId() {
    return pcGetid(this);
  }

  // Writes the id through pcSetid, so a managed instance reports the change to its state manager
  // rather than assigning directly.
  public void setExistingId(Long existingId) {
    pcSetid(this, existingId);
  }

  // Required by JPA
  public Attribute() {
    // The kind field stays null here; for loaded entities postRead sets it after the fields are
    // filled.
    this.cardinality = null;
  }

  public Attribute(String name, Primitive primitive) {
    // setName runs first, so an invalid name throws before primitive or kind are set.
    this.setName(name); this.primitive = primitive; this.cardinality = null; establishKind();
  }

  public Attribute(String name) {
    // The primitive stays null, so kind comes from AttributeKind.from(null).
    this.setName(name); this.cardinality = null; establishKind(); // logical named attribute to be assigned a type
  }

  // Copies name, primitive, uom, values, enumeration, required and cardinality, but not id, owner,
  // ownerUri or display. The values list and the Cardinality object are shared with the source.
  // The attributeValues and enumeration entries are copied into the clone's own lists.
  public static Attribute from(Attribute attribute) {
    Attribute clone = new Attribute(pcGetname(attribute), pcGetprimitive(attribute));
    clone.setAttributeValues(attribute.getAttributeValues());
    clone.setUom(attribute.getUom());
    clone.setValues(attribute.getValues());
    clone.setEnumeration(attribute.getEnumeration());
    clone.setRequired(attribute.getRequired());
    clone.setCardinality(attribute.getCardinality());
    return clone;
  }

  // Runs after every load, insert and update, so kind and values track the stored primitive and
  // rows.
  @PostLoad @PostPersist @PostUpdate
  private void postRead() {
    establishKind();
    // Runs after establishKind; it reads only attributeValues, so this order is not required by
    // the code shown.
    establishValues();
  }

  protected void establishKind() {
    this.kind = AttributeKind.from(pcGetprimitive(this));
  }

  // An attribute with no stored rows keeps whatever values it had, possibly null. Each row is
  // decoded by Primitive.UNDEFINED, not by this attribute's kind, and rows that decode to null are
  // dropped. For example, three rows where one decodes to null give a two-element values list.
  private void establishValues() {
    if (CollectionUtils.isEmpty(pcGetattributeValues(this))) {
      return;
    }
    List<Object> vals = new ArrayList<>();
    for (AttributeValue value : (List<AttributeValue>) pcGetattributeValues(this)) {
      Object deserialized = Primitive.UNDEFINED.deserialize(value.getValue());
      if (deserialized != null) {
        vals.add(deserialized);
      }
    }
    this.values = vals;
  }

  // Rows are built from values before ownerUri is set. setOwnerUri dereferences the owner, so
  // persisting an attribute without an owner throws a NullPointerException.
  @PrePersist
  private void prePersist() {
    establishAttributeValues();
    setOwnerUri();
  }

  // A null values list leaves the existing rows untouched, while an empty list clears them. With
  // values [1, 2], the rows become two new AttributeValue objects pointing at this attribute, in
  // that order.
  private void establishAttributeValues() {
    if (values == null) {
      return;
    }
    List<AttributeValue> generatedValues = new ArrayList<>();
    for (Object value : values) {
      generatedValues.add(new AttributeValue(this, value));
    }
    // Replaces the rows in place, so the managed collection keeps its identity and orphan removal
    // can drop the old rows.
    this.setAttributeValues(generatedValues);
  }

  // Has no lifecycle annotation, so callers must invoke it themselves before an update if values
  // or the owner changed.
  public void preUpdate() {
    establishAttributeValues();
    setOwnerUri();
  }

  private void setOwnerUri() {
    // Throws a NullPointerException when no owner is set.
    pcSetownerUri(this, pcGetowner(this).getUri());
  }

  // Uses the lower-cased name plus the kind's hash, so names that differ only in case hash alike;
  // kind must be non-null. The display flag is left out of the hash, which is allowed because
  // hashing fewer fields than equals is permitted.
  @Override
  public int hashCode() {
    return pcGetname(this).toLowerCase().hashCode() + this.kind.hashCode();
  }

  // The check uses this object's runtime class, so a base Attribute accepts a subclass instance
  // while a subclass rejects a base instance.
  @Override
  public boolean equals(Object that) {
    // Allows for the handling of subclass checks
    return this.getClass().isInstance(that) && isEqualTo(this.getClass().cast(that));
  }

  private boolean isEqualTo(Attribute that) {
    // Names compare ignoring case, then kinds, then display flags. The display of this object is
    // unboxed, so it must be non-null.
    return (pcGetname(this).equalsIgnoreCase(pcGetname(that)) && this.kind.equals(that.kind) && (pcGetdisplay(this).equals(that.isDisplay())));
  }

  public String getLowerCaseName() {
    // Returns null for an unnamed instance, such as one built by the no-arg constructor, instead
    // of throwing.
    return (pcGetname(this) == null) ? null : pcGetname(this).toLowerCase();
  }

  public String getName() {
    return pcGetname(this);
  }

  public Attribute setName(String name) {
    // The first check rejects null and "". The second rejects names that are only whitespace, such
    // as "  ". Both report BAD_REQUEST with the same message.
    Checks.check(!Strings.isNullOrEmpty(name), Message.BAD_REQUEST, new Object[]{"error", "Attribute name cannot be null or blank."});
    Checks.check(!name.trim().isEmpty(), Message.BAD_REQUEST, new Object[]{"error", "Attribute name cannot be null or blank."});
    // Limits the name to GENERIC_LENGTH characters, the same as the column length.
    Checks.checkCharLimit(name, "name", GENERIC_LENGTH);
    pcSetname(this, name);
    return this;
  }

  public String getUom() {
    return pcGetuom(this);
  }

  public Attribute setUom(String uom) {
    // Applies the same length limit used for names; the value is assigned only if the check
    // passes.
    Checks.checkCharLimit(uom, "uom", GENERIC_LENGTH);
    pcSetuom(this, uom);
    return this;
  }

  public boolean isNullAttribute() {
    // True when kind has not been set yet, or when it carries neither a primitive nor a type.
    return (this.kind == null || (this.kind.primitive == null && this.kind.type == null));
  }

  public Primitive getPrimitive() {
    // Reads the transient kind rather than the stored primitive field, so it returns null until
    // establishKind has run.
    return kind == null ? null : this.kind.primitive;
  }

  public AttributeKind kind() {
    return this.kind;
  }

  public Attribute setOwner(BaseType owner) {
    // Passes when no owner is set or when the new owner equals the current one. Moving the
    // attribute to a different type fails with UNPROCESSABLE_ENTITY.
    Checks.check((pcGetowner(this) == null) || pcGetowner(this).equals(owner), Message.UNPROCESSABLE_ENTITY, new Object[]{"owner", "attribute already attached to another type"});
    pcSetowner(this, owner);
    return self();
  }

  public Attribute self() {
    return this;
  }

  public BaseType getOwner() {
    return pcGetowner(this);
  }

  public Boolean getRequired() {
    // May return null after pcClearFields, even though the field starts as false.
    return pcGetrequired(this);
  }

  public Attribute setRequired(Boolean required) {
    pcSetrequired(this, required);
    return self();
  }

  public Boolean isDisplay() {
    return pcGetdisplay(this);
  }

  public Attribute setDisplay(Boolean display) {
    pcSetdisplay(this, display);
    return self();
  }

  public Cardinality getCardinality() {
    return pcGetcardinality(this);
  }

  public Attribute setCardinality(Cardinality cardinality) {
    pcSetcardinality(this, cardinality);
    return self();
  }

  // Returns the live managed list, so changes made by the caller go straight into the persisted
  // collection.
  public List<String> getEnumeration() {
    return pcGetenumeration(this);
  }

  public Attribute setEnumeration(List<String> values) {
    // Every entry is checked before the list is cleared, so one entry that is too long leaves the
    // old enumeration unchanged.
    checkValuesLength(values);
    pcGetenumeration(this).clear();
    pcGetenumeration(this).addAll(values);
    return self();
  }

  private void checkValuesLength(List<String> valueList) {
    // Index-based loop; a null list throws a NullPointerException here, before the enumeration is
    // touched.
    for (int i=0; i<valueList.size(); i++) {
      String value = valueList.get(i);
      Checks.checkCharLimit(value, "value", GENERIC_LENGTH);
    }
  }

  // A LinkedHashMap keeps the order required, cardinality, enumeration. For example, required
  // true, a cardinality with min 1 and max null, and an empty enumeration give two constraints.
  // Because the map is built once, later calls to setRequired, setCardinality or setEnumeration do
  // not change the result.
  public Collection<Constraint> constraints() {
    if (this.constraints == null) {
      this.constraints = new LinkedHashMap<>();
      // Unboxes required, which is non-null on a newly constructed instance. A false value adds no
      // RequiredConstraint.
      if (pcGetrequired(this)) {
        this.constraints.put(RequiredConstraint.class, new RequiredConstraint(this, pcGetrequired(this)));
      }
      // A Cardinality whose min and max are both null adds no constraint.
      if ((pcGetcardinality(this) != null) && (pcGetcardinality(this).max() != null || pcGetcardinality(this).min() != null)) {
        this.constraints.put(CardinalityConstraint.class, new CardinalityConstraint(this, pcGetcardinality(this)));
      }
      // Only a non-empty enumeration adds an EnumerationConstraint.
      if (!pcGetenumeration(this).isEmpty()) {
        this.constraints.put(EnumerationConstraint.class, new EnumerationConstraint(this, pcGetenumeration(this)));
      }
    }
    return this.constraints.values();
  }

  public Constraint getRequiredConstraint() {
    // Called first so that the map exists before the lookup. The result is null when required is
    // false.
    constraints();
    return this.constraints.get(RequiredConstraint.class);
  }

  /**
   * Convenience method to transform a JSON string into a list.
   * @param jsonString a String of JSON values
   * @return a List object containing the processed JSON values
   */
  public static List<?> jsonToValues(String jsonString) {
    // Null input, malformed JSON, or JSON that is not an array all give an empty list. For
    // example, "[1,\"a\"]" gives [1, "a"], while "{}" fails inside readValue and yields the empty
    // list.
    List<?> values = Lists.newArrayList();
    if (jsonString != null) {

      ObjectMapper mapper = new ObjectMapper();
      try {
        values = mapper.readValue(jsonString, List.class);
      } catch (Exception e) {
        // ignored; an empty list is returned
      }
    }

    return values;
  }

  /**
   * Convenience method to transform a List into a JSON string.
   * @param values a List object
   * @return a String of the JSON values
   */
  public static String valuesToJson(List<?> values) {
    // Null or empty input gives null, not "[]". Otherwise the list is written as a JSON array, so
    // [1, "a"] becomes "[1,\"a\"]".
    String jsonString = null;
    if (values != null && !values.isEmpty()) {

      ObjectMapper mapper = new ObjectMapper();
      try {
        jsonString = mapper.writeValueAsString(values);
      } catch (Exception e) {
        // ignored; null is returned
      }
    }

    return jsonString;
  }

  public Object convert(Object value) {
    // Delegates to kind, so an instance whose kind is null throws a NullPointerException.
    return kind.convert(value);
  }

  // The cast to V is not checked, so an element of the wrong type fails only when the caller reads
  // it. A null list throws a NullPointerException.
  @SuppressWarnings("unchecked")
  public <V> List<V> convert(List<?> values) {
    List<V> results = new ArrayList<>();
    for (Object value : values) {
      results.add((V) this.convert(value));
    }
    return results;
  }

  public Object serialize(Object value) {
    return kind.serialize(value);
  }

  public Object deserialize(Object value) {
    return kind.deserialize(value);
  }

  public void updateMessageDigest(MessageDigest messageDigest) {
    // The name bytes use the platform default charset, and the name is fed before the kind bytes;
    // changing either changes the digest.
    messageDigest.update(pcGetname(this).getBytes());
    messageDigest.update(kind.asBytes());
  }

  public List<AttributeValue> getAttributeValues() {
    return pcGetattributeValues(this);
  }

  // Clears the current list and then adds the given rows, keeping the managed list object. Passing
  // the list this method would clear leaves it empty.
  void setAttributeValues(List<AttributeValue> values) {
    pcGetattributeValues(this).clear();
    pcGetattributeValues(this).addAll(values);
  }

  public List<?> getValues() {
    return values;
  }

  public boolean hasValues() {
    // False for both null and empty values, so the two cases look the same to callers.
    return values != null && !values.isEmpty();
  }

  // Stores the caller's list itself, not a copy; the rows are rebuilt from it on prePersist or
  // preUpdate.
  public Attribute setValues(List<?> values) {
    this.values = values;
    return self();
  }

  @Override
  public Attribute clone() {
    // Keeps only the name, kind and a copy of values, where null values become an empty list. This
    // does not call Object.clone, so all other fields start from the constructor's defaults.
    return new Attribute(pcGetname(this), this.kind).setValues(this.values == null ? Collections.emptyList() : new ArrayList<>(this.values));
  }
  // Shared limit for name, uom and enumeration entries, matching the column length declared on
  // name and uom.
  protected static final int GENERIC_LENGTH = 255;
  // Zero because there is no persistent superclass, so each relative field index equals the
  // absolute one.
  private static int pcInheritedFieldCount = 0;
	// Sorted by name; a field's position here is its index in every switch and accessor below, for
	// example name is 5 and id is 4.
	private static String[] pcFieldNames = {"attributeValues","cardinality","display","enumeration","id","name","owner","ownerUri","primitive","required","uom",};
	// Parallel to pcFieldNames, giving one declared type for each of the eleven fields.
	private static Class[] pcFieldTypes = {Attribute.listClass != null ? Attribute.listClass : (Attribute.listClass = classForName("java.util.List")),Attribute.cardinalityClass != null ? Attribute.cardinalityClass : (Attribute.cardinalityClass = classForName("com.ge.ams.domain.metamodel.Cardinality")),Attribute.booleanClass != null ? Attribute.booleanClass : (Attribute.booleanClass = classForName("java.lang.Boolean")),Attribute.listClass != null ? Attribute.listClass : (Attribute.listClass = classForName("java.util.List")),Attribute.longClass != null ? Attribute.longClass : (Attribute.longClass = classForName("java.lang.Long")),Attribute.stringClass != null ? Attribute.stringClass : (Attribute.stringClass = classForName("java.lang.String")),Attribute.baseTypeClass != null ? Attribute.baseTypeClass : (Attribute.baseTypeClass = classForName("com.ge.ams.domain.metamodel.BaseType")),Attribute.stringClass != null ? Attribute.stringClass : (Attribute.stringClass = classForName("java.lang.String")),Attribute.primitiveClass != null ? Attribute.primitiveClass : (Attribute.primitiveClass = classForName("com.ge.ams.domain.metamodel.Primitive")),Attribute.booleanClass != null ? Attribute.booleanClass : (Attribute.booleanClass = classForName("java.lang.Boolean")),Attribute.stringClass != null ? Attribute.stringClass : (Attribute.stringClass = classForName("java.lang.String")),};
	// One flag byte per field, passed to the registry in the same order as pcFieldNames.
	private static byte[] pcFieldFlags = {10,10,26,10,26,26,10,26,26,26,26,};
	private static java.lang.Class pcPCSuperclass = null;
	static {
		// Registers the field metadata and a prototype instance when the class loads, so the
		// runtime can create instances through pcNewInstance.
		PCRegistry.register(
			Attribute.attributeClass != null ? Attribute.attributeClass : (Attribute.attributeClass = classForName("com.ge.ams.domain.metamodel.Attribute")),
			pcFieldNames,
			pcFieldTypes,
			pcFieldFlags,
			pcPCSuperclass,
			"Attribute",
			new Attribute()
		);
	}

	public int pcGetEnhancementContractVersion() {
		return 1468245;
	}
	// cached class lookups
	static Class listClass;
	static Class cardinalityClass;
	static Class booleanClass;
	static Class longClass;
	static Class stringClass;
	static Class baseTypeClass;
	static Class primitiveClass;
	static Class attributeClass;
	// Turns a ClassNotFoundException into a NoClassDefFoundError, so a missing class fails the
	// class lookup as a linkage error.
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	// Null while the instance is not managed; every accessor checks it before deciding whether to
	// notify it.
	protected transient StateManager pcStateManager;
	// Nulls all eleven persistent fields, including the lists and flags set by the field
	// initializers.
	protected void pcClearFields() {
		this.attributeValues = null;
		this.cardinality = null;
		this.display = null;
		this.enumeration = null;
		this.id = (java.lang.Long)null;
		this.name = null;
		this.owner = null;
		this.ownerUri = null;
		this.primitive = (com.ge.ams.domain.metamodel.Primitive)null;
		this.required = null;
		this.uom = null;
	}

	// Like the overload below, but it also copies the id out of the given LongId.
	public PersistenceCapable pcNewInstance(StateManager stateManager, Object oid, boolean clearFields) {
		Attribute instance = new Attribute();
		if (clearFields) {
			instance.pcClearFields();
		}
		instance.pcStateManager = stateManager;
		// Casts oid to LongId, so any other id type throws a ClassCastException.
		instance.pcCopyKeyFieldsFromObjectId(oid);
		return instance;
	}

	public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields) {
		Attribute instance = new Attribute();
		if (clearFields) {
			instance.pcClearFields();
		}
		instance.pcStateManager = stateManager;
		return instance;
	}

	protected static int pcGetManagedFieldCount() {
		return 11;
	}

	public void pcReplaceField(int fieldIndex) {
		// The index is relative to pcInheritedFieldCount, which is zero here; a negative or
		// out-of-range index throws IllegalArgumentException.
		int relativeIndex = fieldIndex - pcInheritedFieldCount;
		if (relativeIndex < 0) {
			throw new IllegalArgumentException();
		} else {
			switch (relativeIndex) {
				case 0:
					// Each case takes the value from the state manager and casts it to the field's
					// declared type.
					this.attributeValues = (java.util.List)this.pcStateManager.replaceObjectField(this, fieldIndex);
					return;
				case 1:
					this.cardinality = (com.ge.ams.domain.metamodel.Cardinality)this.pcStateManager.replaceObjectField(this, fieldIndex);
					return;
				case 2:
					this.display = (java.lang.Boolean)this.pcStateManager.replaceObjectField(this, fieldIndex);
					return;
				case 3:
					this.enumeration = (java.util.List)this.pcStateManager.replaceObjectField(this, fieldIndex);
					return;
				case 4:
					this.id = (java.lang.Long)this.pcStateManager.replaceObjectField(this, fieldIndex);
					return;
				case 5:
					this.name = (java.lang.String)this.pcStateManager.replaceStringField(this, fieldIndex);
					return;
				case 6:
					this.owner = (com.ge.ams.domain.metamodel.BaseType)this.pcStateManager.replaceObjectField(this, fieldIndex);
					return;
				case 7:
					this.ownerUri = (java.lang.String)this.pcStateManager.replaceStringField(this, fieldIndex);
					return;
				case 8:
					this.primitive = (com.ge.ams.domain.metamodel.Primitive)this.pcStateManager.replaceObjectField(this, fieldIndex);
					return;
				case 9:
					this.required = (java.lang.Boolean)this.pcStateManager.replaceObjectField(this, fieldIndex);
					return;
				case 10:
					this.uom = (java.lang.String)this.pcStateManager.replaceStringField(this, fieldIndex);
					return;
				default:
					throw new IllegalArgumentException();
			}
		}
	}

	public void pcReplaceFields(int[] fieldIndices) {
		for (int i = 0; i < fieldIndices.length; ++i) {
			this.pcReplaceField(fieldIndices[i]);
		}
	}

	// The mirror of pcReplaceField: each case hands the current field value to the state manager
	// instead of taking one.
	public void pcProvideField(int fieldIndex) {
		int relativeIndex = fieldIndex - pcInheritedFieldCount;
		if (relativeIndex < 0) {
			throw new IllegalArgumentException();
		} else {
			switch (relativeIndex) {
				case 0:
					this.pcStateManager.providedObjectField(this, fieldIndex, this.attributeValues);
					return;
				case 1:
					this.pcStateManager.providedObjectField(this, fieldIndex, this.cardinality);
					return;
				case 2:
					this.pcStateManager.providedObjectField(this, fieldIndex, this.display);
					return;
				case 3:
					this.pcStateManager.providedObjectField(this, fieldIndex, this.enumeration);
					return;
				case 4:
					this.pcStateManager.providedObjectField(this, fieldIndex, this.id);
					return;
				case 5:
					this.pcStateManager.providedStringField(this, fieldIndex, this.name);
					return;
				case 6:
					this.pcStateManager.providedObjectField(this, fieldIndex, this.owner);
					return;
				case 7:
					this.pcStateManager.providedStringField(this, fieldIndex, this.ownerUri);
					return;
				case 8:
					this.pcStateManager.providedObjectField(this, fieldIndex, this.primitive);
					return;
				case 9:
					this.pcStateManager.providedObjectField(this, fieldIndex, this.required);
					return;
				case 10:
					this.pcStateManager.providedStringField(this, fieldIndex, this.uom);
					return;
				default:
					throw new IllegalArgumentException();
			}
		}
	}

	public void pcProvideFields(int[] fieldIndices) {
		for (int i = 0; i < fieldIndices.length; ++i) {
			this.pcProvideField(fieldIndices[i]);
		}
	}

	// Copies references only, so after copying both instances share the same list objects.
	protected void pcCopyField(Attribute other, int fieldIndex) {
		int relativeIndex = fieldIndex - pcInheritedFieldCount;
		if (relativeIndex < 0) {
			throw new IllegalArgumentException();
		} else {
			switch (relativeIndex) {
				case 0:
					this.attributeValues = other.attributeValues;
					return;
				case 1:
					this.cardinality = other.cardinality;
					return;
				case 2:
					this.display = other.display;
					return;
				case 3:
					this.enumeration = other.enumeration;
					return;
				case 4:
					this.id = other.id;
					return;
				case 5:
					this.name = other.name;
					return;
				case 6:
					this.owner = other.owner;
					return;
				case 7:
					this.ownerUri = other.ownerUri;
					return;
				case 8:
					this.primitive = other.primitive;
					return;
				case 9:
					this.required = other.required;
					return;
				case 10:
					this.uom = other.uom;
					return;
				default:
					throw new IllegalArgumentException();
			}
		}
	}

	public void pcCopyFields(Object source, int[] fieldIndices) {
		Attribute other = (Attribute)source;
		// Both instances must share the same state manager, and it must be non-null; otherwise the
		// copy is refused.
		if (other.pcStateManager != this.pcStateManager) {
			throw new IllegalArgumentException();
		} else if (this.pcStateManager == null) {
			throw new IllegalStateException();
		} else {
			for (int i = 0; i < fieldIndices.length; ++i) {
				this.pcCopyField(other, fieldIndices[i]);
			}

		}
	}

	public Object pcGetGenericContext() {
		return this.pcStateManager == null ? null : this.pcStateManager.getGenericContext();
	}

	public Object pcFetchObjectId() {
		return this.pcStateManager == null ? null : this.pcStateManager.fetchObjectId();
	}

	public boolean pcIsDeleted() {
		return (this.pcStateManager == null) ? false : this.pcStateManager.isDeleted();
	}

	public boolean pcIsDirty() {
		// An unmanaged instance is never dirty.
		if (this.pcStateManager == null) {
			return false;
		}
		StateManager stateManager = this.pcStateManager;
		// Runs the helper's dirty check before asking the manager, so changes made straight to
		// fields are counted.
		RedefinitionHelper.dirtyCheck(stateManager);
		return stateManager.isDirty();
	}

	public boolean pcIsNew() {
		return (this.pcStateManager == null) ? false : this.pcStateManager.isNew();
	}

	public boolean pcIsPersistent() {
		return (this.pcStateManager == null) ? false : this.pcStateManager.isPersistent();
	}

	public boolean pcIsTransactional() {
		return (this.pcStateManager == null) ? false : this.pcStateManager.isTransactional();
	}

	public boolean pcSerializing() {
		return (this.pcStateManager == null) ? false : this.pcStateManager.serializing();
	}

	public void pcDirty(String fieldName) {
		if (this.pcStateManager != null) this.pcStateManager.dirty(fieldName);
	}

	public StateManager pcGetStateManager() {
		return this.pcStateManager;
	}

	public Object pcGetVersion() {
		return this.pcStateManager == null ? null : this.pcStateManager.getVersion();
	}

	public void pcReplaceStateManager(StateManager stateManager) throws SecurityException {
		// A current manager is asked to accept the new one, and whatever it returns becomes the
		// manager.
		if (this.pcStateManager != null) {
			this.pcStateManager = this.pcStateManager.replaceStateManager(stateManager);
		} else {
			this.pcStateManager = stateManager;
		}
	}

	public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object oid) {
		// Both overloads that copy key fields into an object id throw InternalException on every
		// call.
		throw new InternalException();
	}

	public void pcCopyKeyFieldsToObjectId(Object oid) {
		throw new InternalException();
	}

	public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object oid) {
		LongId longId = (LongId)oid;
		// Stores the id at index 4, the position of id in pcFieldNames.
		consumer.storeObjectField(4 + pcInheritedFieldCount, new Long(longId.getId()));
	}

	public void pcCopyKeyFieldsFromObjectId(Object oid) {
		LongId longId = (LongId)oid;
		this.id = new Long(longId.getId());
	}

	public Object pcNewObjectIdInstance(Object key) {
		// Builds a LongId from a string key, such as "42" for id 42.
		return new LongId(attributeClass != null ? attributeClass : (attributeClass = classForName("com.ge.ams.domain.metamodel.Attribute")), (String)key);
	}

	public Object pcNewObjectIdInstance() {
		return new LongId(attributeClass != null ? attributeClass : (attributeClass = classForName("com.ge.ams.domain.metamodel.Attribute")), this.id);
	}

	private static final java.util.List pcGetattributeValues(Attribute attribute) {
		// Every getter follows this pattern: without a manager the field is read directly; with
		// one, accessingField is called first so the manager can load the field before the read.
		if (attribute.pcStateManager == null) return attribute.attributeValues;
		int index = pcInheritedFieldCount + 0;
		attribute.pcStateManager.accessingField(index);
		return attribute.attributeValues;
	}

	private static final void pcSetattributeValues(Attribute attribute, java.util.List value) {
		if (attribute.pcStateManager == null) {
			attribute.attributeValues = value;
			return;
		}
		// Every setter follows this pattern: with a manager attached the field is not assigned
		// here. The manager receives the old and new values and carries out the write.
		attribute.pcStateManager.settingObjectField(attribute, pcInheritedFieldCount + 0, attribute.attributeValues, value, 0);
	}

	private static final com.ge.ams.domain.metamodel.Cardinality pcGetcardinality(Attribute attribute) {
		if (attribute.pcStateManager == null) return attribute.cardinality;
		int index = pcInheritedFieldCount + 1;
		attribute.pcStateManager.accessingField(index);
		return attribute.cardinality;
	}

	private static final void pcSetcardinality(Attribute attribute, com.ge.ams.domain.metamodel.Cardinality value) {
		if (attribute.pcStateManager == null) {
			attribute.cardinality = value;
			return;
		}
		attribute.pcStateManager.settingObjectField(attribute, pcInheritedFieldCount + 1, attribute.cardinality, value, 0);
	}

	private static final java.lang.Boolean pcGetdisplay(Attribute attribute) {
		if (attribute.pcStateManager == null) return attribute.display;
		int index = pcInheritedFieldCount + 2;
		attribute.pcStateManager.accessingField(index);
		return attribute.display;
	}

	private static final void pcSetdisplay(Attribute attribute, java.lang.Boolean value) {
		if (attribute.pcStateManager == null) {
			attribute.display = value;
			return;
		}
		attribute.pcStateManager.settingObjectField(attribute, pcInheritedFieldCount + 2, attribute.display, value, 0);
	}

	private static final java.util.List pcGetenumeration(Attribute attribute) {
		if (attribute.pcStateManager == null) return attribute.enumeration;
		int index = pcInheritedFieldCount + 3;
		attribute.pcStateManager.accessingField(index);
		return attribute.enumeration;
	}

	private static final void pcSetenumeration(Attribute attribute, java.util.List value) {
		if (attribute.pcStateManager == null) {
			attribute.enumeration = value;
			return;
		}
		attribute.pcStateManager.settingObjectField(attribute, pcInheritedFieldCount + 3, attribute.enumeration, value, 0);
	}

	private static final java.lang.Long pcGetid(Attribute attribute) {
		if (attribute.pcStateManager == null) return attribute.id;
		int index = pcInheritedFieldCount + 4;
		attribute.pcStateManager.accessingField(index);
		return attribute.id;
	}

	private static final void pcSetid(Attribute attribute, java.lang.Long value) {
		if (attribute.pcStateManager == null) {
			attribute.id = value;
			return;
		}
		attribute.pcStateManager.settingObjectField(attribute, pcInheritedFieldCount + 4, attribute.id, value, 0);
	}

	protected static final java.lang.String pcGetname(Attribute attribute) {
		// Protected rather than private, so code outside this class's private scope can read the
		// name with the same notification.
		if (attribute.pcStateManager == null) return attribute.name;
		int index = pcInheritedFieldCount + 5;
		attribute.pcStateManager.accessingField(index);
		return attribute.name;
	}

	protected static final void pcSetname(Attribute attribute, java.lang.String value) {
		if (attribute.pcStateManager == null) {
			attribute.name = value;
			return;
		}
		attribute.pcStateManager.settingStringField(attribute, pcInheritedFieldCount + 5, attribute.name, value, 0);
	}

	private static final com.ge.ams.domain.metamodel.BaseType pcGetowner(Attribute attribute) {
		if (attribute.pcStateManager == null) return attribute.owner;
		int index = pcInheritedFieldCount + 6;
		attribute.pcStateManager.accessingField(index);
		return attribute.owner;
	}

	private static final void pcSetowner(Attribute attribute, com.ge.ams.domain.metamodel.BaseType value) {
		if (attribute.pcStateManager == null) {
			attribute.owner = value;
			return;
		}
		attribute.pcStateManager.settingObjectField(attribute, pcInheritedFieldCount + 6, attribute.owner, value, 0);
	}

	private static final java.lang.String pcGetownerUri(Attribute attribute) {
		if (attribute.pcStateManager == null) return attribute.ownerUri;
		int index = pcInheritedFieldCount + 7;
		attribute.pcStateManager.accessingField(index);
		return attribute.ownerUri;
	}

	private static final void pcSetownerUri(Attribute attribute, java.lang.String value) {
		if (attribute.pcStateManager == null) {
			attribute.ownerUri = value;
			return;
		}
		attribute.pcStateManager.settingStringField(attribute, pcInheritedFieldCount + 7, attribute.ownerUri, value, 0);
	}

	protected static final com.ge.ams.domain.metamodel.Primitive pcGetprimitive(Attribute attribute) {
		if (attribute.pcStateManager == null) return attribute.primitive;
		int index = pcInheritedFieldCount + 8;
		attribute.pcStateManager.accessingField(index);
		return attribute.primitive;
	}

	protected static final void pcSetprimitive(Attribute attribute, com.ge.ams.domain.metamodel.Primitive value) {
		if (attribute.pcStateManager == null) {
			attribute.primitive = value;
			return;
		}
		attribute.pcStateManager.settingObjectField(attribute, pcInheritedFieldCount + 8, attribute.primitive, value, 0);
	}

	private static final java.lang.Boolean pcGetrequired(Attribute attribute) {
		if (attribute.pcStateManager == null) return attribute.required;
		int index = pcInheritedFieldCount + 9;
		attribute.pcStateManager.accessingField(index);
		return attribute.required;
	}

	private static final void pcSetrequired(Attribute attribute, java.lang.Boolean value) {
		if (attribute.pcStateManager == null) {
			attribute.required = value;
			return;
		}
		attribute.pcStateManager.settingObjectField(attribute, pcInheritedFieldCount + 9, attribute.required, value, 0);
	}

	protected static final java.lang.String pcGetuom(Attribute attribute) {
		if (attribute.pcStateManager == null) return attribute.uom;
		int index = pcInheritedFieldCount + 10;
		attribute.pcStateManager.accessingField(index);
		return attribute.uom;
	}

	protected static final void pcSetuom(Attribute attribute, java.lang.String value) {
		if (attribute.pcStateManager == null) {
			attribute.uom = value;
			return;
		}
		attribute.pcStateManager.settingStringField(attribute, pcInheritedFieldCount + 10, attribute.uom, value, 0);
	}

	public java.lang.Boolean pcIsDetached() {
		if (this.pcStateManager != null) {
			if (this.pcStateManager.isDetached()) {
				return Boolean.TRUE;
			} else {
				return Boolean.FALSE;
			}
		} else {
			// With no manager, a saved detached state other than DESERIALIZED means detached, and
			// a non-null id also means detached. For example, an unmanaged instance given
			// setExistingId(5) reports TRUE.
			if ((this.pcGetDetachedState() != null) && (this.pcGetDetachedState() != PersistenceCapable.DESERIALIZED)) {
				return Boolean.TRUE;
			} else {
				if (this.id != null) {
					return Boolean.TRUE;
				} else {
					// pcisDetachedStateDefinitive is always false, so an unmanaged instance with
					// no detached state and no id gets null, meaning undecided.
					if (pcisDetachedStateDefinitive()) {
						return Boolean.FALSE;
					} else {
						return null;
					}
				}
			}
		}
	}

	private boolean pcisDetachedStateDefinitive() {return false;}
	// Not serialized; read by pcIsDetached when no state manager is attached.
	private transient Object pcDetachedState;

	public Object pcGetDetachedState() {
		return pcDetachedState;
	}

	public void pcSetDetachedState(Object detachedState) {
		pcDetachedState = detachedState;
	}
}
