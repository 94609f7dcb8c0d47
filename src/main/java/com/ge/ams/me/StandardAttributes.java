package com.ge.ams.me;

import com.ge.ams.domain.metamodel.StandardAttribute;

/**
 * Manages standard attributes.
 */
public interface StandardAttributes {

    /**
     * Gets the standard attribute specified by name
     * @param aName  the name of the standard attribute
     * @return the standard attribute
     */
    public StandardAttribute getStandardAttribute(String aName);

    /**
     * Sets the standard attribute by name.
     * NOTE: This is very dangerous, since it would change system definition
     *
     * @param aName  the name of an standard attribute
     * @param aValue  the new standard attribute
     * @return the standard attribute updated.
     */
    public StandardAttribute setStandardAttribute(String aName, StandardAttribute aValue);

}
