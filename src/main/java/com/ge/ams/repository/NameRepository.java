/*
 * Declares prefix lookups of names for type-ahead entry, by class or for groups.
 */
package com.ge.ams.repository;

import com.ge.ams.domain.TypeAheadName;

import java.util.List;

public interface NameRepository {

	<T> List<TypeAheadName> queryNamesStartWith(Class<T> classType, String partialName);

	List<TypeAheadName> queryGroupNames(String partialName);

}
