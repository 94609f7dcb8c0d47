/*
 * Keeps links between asset URIs and event URIs through named JPA queries. It uses the persister,
 * tenant lookup and save inherited from JpaBasedRepository. Each query is given the current tenant
 * id as a parameter.
 */
package com.ge.ams.repository.sql;

import com.ge.ams.domain.event.AssetEvent;
import com.ge.ams.repository.AssetEventRepository;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Repository("assetEventRepository")
@Transactional(propagation = Propagation.REQUIRED)
public class AssetEventRepositoryImpl extends JpaBasedRepository implements AssetEventRepository {

	@Override
	public AssetEvent get(String assetUri, String eventUri) {
		List<AssetEvent> assetEvents = persister.createNamedQuery("AssetEvent.findByUris", AssetEvent.class).setParameter("tenantId", currentTenantId())
				.setParameter("assetUri", assetUri).setParameter("eventUri", eventUri).getResultList();

		// Returns the first match, or null when the query finds nothing.
		return CollectionUtils.isEmpty(assetEvents) ? null : assetEvents.get(0);
	}

	@Override
	public List<AssetEvent> get(String assetUri) {
		return persister.createNamedQuery("AssetEvent.findByAssetUri", AssetEvent.class).setParameter("tenantId", currentTenantId())
				.setParameter("assetUri", assetUri).getResultList();
	}

	@Override
	public AssetEvent save(String assetUri, String eventUri) {
		AssetEvent ae = get(assetUri, eventUri);
		// Looks up the pair first, so a repeated call returns the stored link instead of
		// persisting another one.
		return ae != null ? ae : super.save(new AssetEvent(assetUri, eventUri));
	}
}
