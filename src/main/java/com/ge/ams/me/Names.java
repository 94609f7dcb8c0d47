package com.ge.ams.me;

import com.ge.ams.domain.TypeAheadName;

import java.util.List;

/**
 * Manages name queries
 */
public interface Names {

    /**
     * Queries names
     * @param clzz the object class.  The value could be one of the following: Asset, Class, Part
     * @param name the wildcard string
     * @return a list of typeahead names
     */
    public <T> List<TypeAheadName> queryNamesStartWith(Class<T> clzz, String name);

    /**
     * Queries group names start with
     * @param name the wildcard string
     * @return a list of typeahead group names
     */
    public List<TypeAheadName> queryGroupNames(String name);
}
