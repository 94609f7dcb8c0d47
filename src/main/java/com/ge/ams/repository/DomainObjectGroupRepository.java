/*
 * Declares creating a domain object group, deleting by Identifier, and listing the groups for an
 * Identifier.
 */
package com.ge.ams.repository;

import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.metamodel.DomainObjectGroup;

import java.util.List;

public interface DomainObjectGroupRepository {

	DomainObjectGroup create(DomainObjectGroup group);

	void delete(Identifier id);

	List<DomainObjectGroup> get(Identifier id);

}
