package com.ge.ams.me;

import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.QueryParameter;
import com.ge.ams.domain.metamodel.Attribute;
import com.ge.ams.domain.metamodel.Classification;
import com.ge.ams.domain.query.QueryResult;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Manages classes
 */
public interface Classifications extends Savable<Classification> {

    /**
     * Get all root classifications.
     *
     * @return List of all root classifications.
     */
    public List<Classification> getRootClasses();

    /**
     * Gets the classification identified by the input value.
     *
     * @param aClass - carries classification URI value or it's string form
     * @return Requested classification.
     */
    public Classification get(Classification aClass);

    /**
     * Gets the classification identified by the uri.
     *
     * @param aIdentifier - gives systemCode and classCode of identifier
     * @return Requested classification.
     */
    public Classification get(Identifier aIdentifier);

    /**
     * Gets a list of classifications that represents a hierarchy
     *
     * @param aClazz, an initial classification
     * @param levelOfChildren, levels of children to pull out
     * @param includeParents whether parents are included
     * @param includeInheritedAttribute whether inherited attributes are included
     * @return List of classifications
     */
    public List<Classification> getHierarchy(Identifier aClazz, int levelOfChildren, boolean includeParents, boolean includeInheritedAttribute);

    /**
     * Gets a list of classifications that represents a hierarchy
     *
     * @param aClazz, a Classification Uri
     * @param levelOfChildren, levels of children to pull out
     * @param includeParents whether parents are included
     * @return List of classifications
     */
    public List<Classification> getHierarchy(Identifier aClazz, int levelOfChildren, boolean includeParents);

    /**
     * Performs a query based on the provided query parameters.
     *
     * @param queryParameter defines the query parameters.
     * @return QueryResult of Classification.
     */
    public QueryResult<Classification> query(QueryParameter queryParameter);

    /**
     * Deletes a class, including all classes beneath it.
     * Or delete all the parts corresponding to the class specified
     *
     * @param aParent - classification to be deleted
     * @param allInheritance - true will means delete the class including all classes beneath it;
     *          otherwise if false, then delete only the parts coresponding to this class
     */
    public void delete(Classification aParent, boolean allInheritance);

    /**
     * Gets a map of attribute URIs and a list of default values for all attributes of a class.
     *
     * @param aClassification for which getting attribute URIs and default values.
     * @return a map of attribute URIs and default values.
     */
    public LinkedHashMap<String, List<?>> getDefaultValueAttributesMap(Classification aClassification);

    /**
     * Gets a list of attributes that belong to this class and may optionally include attributes of descendant classes.
     *
     * @param aAdditions names of the attributes to get.
     * @return A list of attributes for this class and may optionally include attributes of descendant classes.
     */
    public List<Attribute> getAdditionalAttributes(List<String> aAdditions, Classification aClassification);

    /**
     * Gets parent of provided Classification.
     *
     * @param aClassification Classification to get parent.
     * @return parent classification
     */
    public Classification getParent(Classification aClassification);

    /**
     * Gets the base class of given class
     * @param aClassification the class to get base of
     * @return the ancestor whose parent is null
     */
    public Classification getRoot(Classification aClassification);

    /**
     * Populates attribute map with inherited attributes from parent classifications
     * @param aintoMap the map to populate
     * @param aFromClassification the classification to start from
     */
    public void populateAttributesMapWithParent(LinkedHashMap<String, Attribute> aintoMap,
                                                Classification aFromClassification);

    /**
     * Gets all attributes of a classification, including those inherited from parent classifications
     * @param aClassification the classification to start from
     * @return list of attributes
     */
    public List<Attribute> getAllAttributes(Classification aClassification);
}
