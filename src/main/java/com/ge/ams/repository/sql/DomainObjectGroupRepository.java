/*
 * Stores and loads DomainObjectGroup rows, which link a domain object URI to a group, through the
 * inherited persister. Reads and deletes are scoped to the current tenant. Each method joins an
 * open transaction or starts one (REQUIRED).
 */
package com.ge.ams.repository.sql;

import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.metamodel.DomainObjectGroup;

import java.util.List;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional(propagation = Propagation.REQUIRED)
public class DomainObjectGroupRepository extends JpaBasedRepository implements com.ge.ams.repository.DomainObjectGroupRepository {
	
	@Override
	public DomainObjectGroup create(DomainObjectGroup domainObjectGroup) {
		// New entities are persisted and existing ones are merged. Either way the argument is
		// returned, not the managed copy that merge produces, so later changes to that object are
		// not tracked.
		if (domainObjectGroup.isNew()) {
			persister.persist(domainObjectGroup);
		} else {
			persister.merge(domainObjectGroup);
		}
		return domainObjectGroup;
	}

	@Override
	public void delete(Identifier identifier) {
		// Removes every link for the object's URI in the current tenant with one bulk statement.
		// When nothing matches, zero rows are affected and no error is raised.
		persister.createQuery("delete from DomainObjectGroup ag where ag.domainObjectUri = :domainObjectUri and ag.tenantId = :tenantId").
			setParameter("tenantId", currentTenantId()).setParameter("domainObjectUri", identifier.getUri()).executeUpdate();
	}
	
	@Override
	public List<DomainObjectGroup> get(Identifier identifier) {
		return persister
				.createQuery("select ag from DomainObjectGroup ag where ag.domainObjectUri = :domainObjectUri and ag.tenantId = :tenantId",DomainObjectGroup.class).
				setParameter("tenantId", currentTenantId()).setParameter("domainObjectUri", identifier.getUri()).getResultList();
	}
}
