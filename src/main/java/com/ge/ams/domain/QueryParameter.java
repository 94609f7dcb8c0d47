/*
 * Describes a single entity query. Static factories choose the search mode: by identifier, name,
 * classification reference, root, or all. Chainable setters then add tags, attribute-value
 * filters, range, level, parent, ancestor and descendant constraints. The isBy and isFindAll
 * predicates let a consumer pick the query kind, and the guarded getters throw
 * IllegalArgumentException when read for a mode that was not set. Attribute filters given as
 * string lists are parsed into operator-tagged QValue trees gathered in one OrQParam, while level
 * and parent use Value's isNull flag to tell the string "null" apart from no value.
 */
package com.ge.ams.domain;

import com.ge.ams.common.util.Range;
import com.ge.ams.domain.metamodel.Primitive;
import com.ge.ams.domain.query.AndQValue;
import com.ge.ams.domain.query.AttributeValueQParam;
import com.ge.ams.domain.query.Operator;
import com.ge.ams.domain.query.OrQParam;
import com.ge.ams.domain.query.QParam;
import com.ge.ams.domain.query.QValue;
import com.ge.ams.domain.query.SingleQValue;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.springframework.util.CollectionUtils;

public final class QueryParameter {

	/**
	 * Matched case-insensitively by setLevel and setParent to mark an explicit null.
	 */
	public static final String NULL = "null";

	//
	// The factory method used tells which kind of query is to be run
	// when attempting to find multiple values.
	//

	/**
	 * Finds all entities
	 */
	public static QueryParameter findAll() {
		return new QueryParameter();
	}

	/**
	 * Finds a single entity having the given uri
	 * 
	 * @param uri
	 */
	public static QueryParameter findByUri(String uri) {
		// Parses the uri into an Identifier and delegates to findBy, which rejects a null
		// identifier.
		return QueryParameter.findBy(Identifier.parse(uri));
	}

	/**
	 * Finds entities having the given classification reference
	 * 
	 * @param type
	 * @param specification
	 */
	public static QueryParameter findByClassificationReference(Class<? extends DomainObject> type, String specification) {
		QueryParameter param = new QueryParameter();
		// Only the reference identifier is set; name and identifier stay null, so isFindAll also
		// reports true for this query.
		param.referecneIdentifier = Identifier.parse(specification);
		return param;
	}

	/**
	 * Finds a single entity having the given id
	 * 
	 * @param type
	 * @param id
	 */
	public static QueryParameter findById(Class<? extends DomainObject> type, String id) {
		return QueryParameter.findBy(Identifier.from(type, id));
	}

	/**
	 * Finds a single entity having the identifier of the given object
	 * 
	 * @param object
	 */
	public static QueryParameter findBy(DomainObject object) {

		Preconditions.checkArgument(object != null, "QueryParam.findBy: invalid null argument");
		return QueryParameter.findBy(object.getIdentifier());
	}

	/**
	 * Finds a single entity having the given identifier
	 * 
	 * @param identifier
	 */
	public static QueryParameter findBy(Identifier identifier) {

		Preconditions.checkArgument(identifier != null, "QueryParam.findBy: invalid identifier argument");
		return new QueryParameter(identifier);
	}

	/**
	 * Finds by the root of the {@link DomainObject} with the given uri.
	 * 
	 * @param rootOf
	 */
	public static QueryParameter findRootOf(String rootOf) {
		QueryParameter param = new QueryParameter();
		param.rootOf = Identifier.parse(rootOf);
		return param;
	}

	/**
	 * Finds {@link DomainObject}s with the given name.
	 * 
	 * @param name
	 */
	public static QueryParameter findByName(String name) {

		// Null and empty names both fail with IllegalArgumentException before construction.
		Preconditions.checkArgument(name != null && !name.isEmpty(), "QueryParam.findBy: invalid name argument");
		return new QueryParameter(name);
	}

	/**
	 * Finds all root entities
	 */
	public static QueryParameter findAllRoot() {

		QueryParameter param = new QueryParameter();
		param.rootOnly = true;
		return param;
	}

	/** The name field used for search. */
	private String name;
	/** The {@link Identifier} value used for search. */
	private Identifier identifier;
	/** the classification reference */
	private Identifier referecneIdentifier;
	/**
	 * Each filter built by setAttributeValues is appended here, so repeated calls accumulate
	 * rather than replace.
	 */
	private QParam attributeValueQParam = new OrQParam();
	/** Range of searched items. */
	private Range range = new Range(null, (long) Integer.MAX_VALUE);
	/** Search root entities only. */
	private boolean rootOnly;
	private Identifier rootOf;
	private List<String> tags;
	private String descendant;
	private String ancestor;
	/**
	 * Defaults hold a null value with isNull false, unlike the explicit-null Value that
	 * setLevel("null") or setParent("null") stores.
	 */
	private Value<String> level = new Value<String>(null, false );
	private Value<String> parent = new Value<String>(null, false );

	private QueryParameter() {
		this.name = null;
		this.identifier = null;
	}

	private QueryParameter(Identifier identifier) {
		this.name = null;
		this.identifier = identifier;
	}

	private QueryParameter(String name) {
		this.name = name;
		this.identifier = null;
	}

	public boolean isByName() {
		return name != null;
	}

	public boolean isByReference() {
		return referecneIdentifier != null;
	}

	public String getName() {
		return name;
	}

	public Identifier getSpecification() {
		// Throws IllegalArgumentException unless a reference identifier was set by
		// findByClassificationReference.
		Preconditions
			.checkArgument(this.isByReference(), "attempt to access reference for a non-byReferenced QueryParameter");
		return referecneIdentifier;
	}

	public boolean isByIndentifier() {
		return identifier != null;
	}

	public Identifier getIdentifier() {
		Preconditions.checkArgument(this.isByIndentifier(),
			"attempt to access identifier for a non-byIdentifier QueryParameter");
		return identifier;
	}

	public boolean isFindAll() {
		// Checks only name and identifier, so reference, root, tag and attribute filters do not
		// make this false.
		return name == null && identifier == null;
	}

	public List<String> getTags() {
		// Returns the stored list itself when set, so callers share it; unset tags give an
		// immutable empty list.
		return tags == null ? Collections.<String>emptyList() : tags;
	}

	public QueryParameter setTags(final List<String> tags) {
		this.tags = tags;
		return this;
	}

	public QParam getAttributeValues() {
		return attributeValueQParam;
	}

	public QueryParameter setAttributeValues(final Map<String, List<String>> values) {
		// A null or empty map leaves the existing filters unchanged.
		if (MapUtils.isEmpty(values)) {
			return this;
		}

		for (Map.Entry<String, List<String>> entry : values.entrySet()) {
			List<QValue> qvalues = Lists.newArrayList();
			// Keys with a null or empty value list add no filter.
			if (CollectionUtils.isEmpty(entry.getValue())) { // invalid
				continue;
			}

			for (String value : entry.getValue()) {
				// Each string is classified by its operator; any operator other than GE, LE, LIKE
				// or EQ yields no QValue for that string.
				Operator op = Operator.from(value);
				switch (op) {
				case GE:
					// GE, LE and LIKE wrap the single operand extracted by the operator into a
					// one-element list.
					qvalues.add(new SingleQValue(Operator.GE, new Value(Arrays.<Comparable>asList(Operator.GE.getValue(value)), false)));
					break;
				case LE:
					qvalues.add(new SingleQValue(Operator.LE, new Value(Arrays.<Comparable>asList(Operator.LE.getValue(value)), false)));
					break;
				case LIKE:
					qvalues.add(new SingleQValue(Operator.LIKE, new Value(Arrays.<Comparable>asList(Operator.LIKE.getValue(value)), false)));
					break;
				case EQ :
					// EQ instead builds its operand list from Primitive.UNDEFINED.queryValues on
					// the whole string rather than from Operator.getValue.
					qvalues.add(new SingleQValue(Operator.EQ,
							new Value(Primitive.UNDEFINED.queryValues(value), false)));
					break;
				default:
					break;
				}
			}

			// One QValue attaches directly to the key, and several are joined in an AndQValue. For
			// example, one key whose values give a GE and an LE becomes one AndQValue of both;
			// zero QValues add nothing.
			if (qvalues.size() == 1) {
				attributeValueQParam.add(new AttributeValueQParam(entry.getKey(), qvalues.get(0)));
			} else if (qvalues.size() > 1) {
				attributeValueQParam.add(new AttributeValueQParam(entry.getKey(), new AndQValue(qvalues)));
			}

		}

		return this;
	}

	public boolean isByAttributeValue() {
		// True once any key has produced a filter, across any number of setAttributeValues calls.
		return attributeValueQParam.size() > 0;
	}

	public Range getRange() {
		return range;
	}

	public void setRange(Range range) {
		this.range = range;
	}

	public boolean isRootOnly() {
		return this.rootOnly;
	}

	public Identifier getRootOf() {
		return this.rootOf;
	}

	public void setDescendant(String descendant) {
		this.descendant = descendant;
	}

	public String getDescendant() {
		return this.descendant;
	}

	public void setAncestor(String ancestor) {
		this.ancestor = ancestor;
	}

	public String getAncestor() {
		return this.ancestor;
	}

	public QueryParameter setLevel(String level) {
		// Any casing of "null", e.g. "NULL", stores Value(NULL, true); all other input, Java null
		// included, is stored with isNull false.
		this.level = NULL.equalsIgnoreCase(level) ? new Value<String>(NULL, true) : new Value<String>(level, false);
		return this;
	}

	public Value<String> getLevel() {
		return this.level;
	}

	public QueryParameter setName(String name) {
		// Setting a name after construction also makes isByName true and isFindAll false.
		this.name = name;
		return this;
	}

	public void setRootOf(Identifier rootOf) {
		this.rootOf = rootOf;
	}

	public QueryParameter setParent(String parent) {
		// Same rule as setLevel: "null" in any case becomes an explicit-null Value.
		this.parent = NULL.equalsIgnoreCase(parent) ? new Value<String>(NULL, true)  : new Value<String>(parent, false);
		return this;
	}

	public Value<String> getParent() {
		return this.parent;
	}

}
