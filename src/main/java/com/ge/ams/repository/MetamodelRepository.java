/*
 * Declares storage and queries for metamodel elements: meters, classifications, parts, templates,
 * states and attributes. Generic methods take the element class as a Class argument, so one method
 * serves every DomainObject subtype. Paged queries take a QueryParameter or Range and return a
 * QueryResult. Several lookups come in pairs: the overload without a Range returns a plain List,
 * and the one with a Range returns a QueryResult. Boolean checks test whether other elements refer
 * to a given one, both from a BaseType and from a Part.
 */
package com.ge.ams.repository;

import com.ge.ams.common.util.Range;
import com.ge.ams.domain.DomainObject;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.QueryParameter;
import com.ge.ams.domain.metamodel.Attribute;
import com.ge.ams.domain.metamodel.BaseType;
import com.ge.ams.domain.metamodel.Classification;
import com.ge.ams.domain.metamodel.Meter;
import com.ge.ams.domain.metamodel.Part;
import com.ge.ams.domain.metamodel.State;
import com.ge.ams.domain.metamodel.Template;
import com.ge.ams.domain.query.QueryResult;

import java.util.List;

public interface MetamodelRepository {

	/*
	 * Base CRUD
	 */
	void delete(DomainObject domainObject);

	<T extends DomainObject> T save(T metamodelElem);

	/*
	 * Meter Type Query
	 */
	QueryResult<Meter> getAllMeters(QueryParameter queryParameter);

	/*
	 * Classification Query
	 */
	QueryResult<Classification> getAllRootClassifications(QueryParameter queryParameter);

	/**
	 * Unlike getAllRootClassifications above, this declares no restriction to roots.
	 */
	QueryResult<Classification> getAllClassifications(QueryParameter queryParameter);

	QueryResult<Part> getAllParts(QueryParameter queryParameter);

	QueryResult<Template> getAllTemplates(QueryParameter queryParameter);

	/*
	 * Generic Query
	 */
	<T extends DomainObject> void validateIfUriExistsInAnotherTenant(Class<T> classType, Identifier id);

	<T extends DomainObject> T findBy(Class<T> classType, Identifier identifier);

	<T extends DomainObject> List<T> findByName(Class<T> classType, String name);

	<T extends DomainObject> QueryResult<T> findByName(Class<T> classType, String name, Range range);

	<T extends DomainObject> List<T> findByClassificationReference(Class<T> classType, Identifier identifier, List<String> tags);

	<T extends DomainObject> QueryResult<T> findByClassificationReference(Class<T> classType, Identifier identifier, List<String> tags, Range range);

	<T extends BaseType> QueryResult<T> findByAttributeValues(Class<T> classType, QueryParameter queryParameter);

	<T extends DomainObject> long countByClassificationReference(Class<T> type, Identifier id, List<String> tags);

	/**
	 * Takes one object URI and the names of the attributes to include, and returns a list of
	 * Attribute objects.
	 */
	List<Attribute> findAttributesByUri(String objectUri, List<String> includeAttributes);

	/*
	 * Bottom Up Traversal Check
	 */
	boolean hasTemplates(BaseType baseType);

	/**
	 * Same BaseType argument as hasTemplates, asking instead about parts that refer to it.
	 */
	boolean hasParts(BaseType baseType);

	boolean hasClassification(BaseType baseType);

	/*
	 * Top Down Traversal Check
	 */
	boolean hasAlternates(Part part);

	/**
	 * Takes a whole list of URIs and answers with one boolean for all of them.
	 */
	boolean checkExistence(List<String> uris);

	/*
	 * State Type Query
	 */
	List<State> getAllStates();

	/**
	 * The obsolete flag is passed as a String, not a boolean.
	 */
	List<State> getAllStatesByObsolete(String obsolete);

	<T extends DomainObject> List<T> getDefaultState(Class<T> classType, boolean setDefault);

}
