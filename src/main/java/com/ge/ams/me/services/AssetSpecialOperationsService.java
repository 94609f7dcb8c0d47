package com.ge.ams.me.services;

import com.ge.ams.domain.asset.Asset;
import com.ge.ams.me.Assets;
import com.ge.ams.repository.AssetRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Propagation is called from AssetService.update and, under REQUIRED, joins that caller's
 * transaction.
 */
@Component
@Transactional(propagation = Propagation.REQUIRED, readOnly = true)
public class AssetSpecialOperationsService extends ServiceBase {

	@Autowired
	AssetRepository assetRepository;
	
	@Autowired
	private Assets assetService;

	/**
	 * Recursively propagate the obsolete down the asset hierarchy
	 * 
	 * @param asset
	 *            asset that has been declared obsolete
	 */
	public void propagateObsolete(Asset asset) {
		
		if (noValidationRequired()) {
			return;
		}
		
		List<Asset> children = assetService.getChildren(asset.getUri());

		for (Asset child : children) {


			// Only children whose flag differs are updated and descended into. A child that
			// already matches ends the descent on that branch.
			if (child != null && child.isObsolete() != asset.isObsolete()) {
				String oldValue = ServiceCommon.getJson(child);
				child.setObsolete(asset.isObsolete());

				assetRepository.save(child);
				audit("UPDATE", child.getUri(), "NA", ServiceCommon.getJson(child), oldValue);
				
				propagateObsolete(child);
			}
		}
	}

	/**
	 * Recursively propagate the state down the asset hierarchy
	 * 
	 * @param asset
	 *            asset that has had a new state created, source parent is found by uri
	 */
	public void propagateState(Asset asset) {
		
		if (noValidationRequired()) {
			return;
		}

		List<Asset> children = assetService.getChildren(asset.getUri());
		for (Asset child : children) {

			if (child != null) {
			
				// The state is overwritten on every child except one with the parent's own URI.
				// Each child is audited.
				if (!asset.getUri().equals(child.getUri())) {
					String oldValue = ServiceCommon.getJson(child);
					child.setStateUri(asset.getStateUri());

					assetRepository.save(child);
					audit("UPDATE", child.getUri(), "NA", ServiceCommon.getJson(child), oldValue);
				}
				
				// Unlike obsolete propagation, the recursion visits every non-null child, even one
				// whose state already matched.
				propagateState(child);
			}
		}
	}
}
