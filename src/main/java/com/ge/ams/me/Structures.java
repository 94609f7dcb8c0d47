package com.ge.ams.me;

import com.ge.ams.domain.asset.Asset;
import com.ge.ams.domain.metamodel.Structure;

import java.util.List;

/**
 * Manages structure
 */
public interface Structures {

    /**
     * Gets structure that an asset is associated to if exists.
     *
     * @param aAsset the reference asset
     * @return the structure that asset is associated with
     */
    public Structure getStructureAssociatedWithAssetIfExists(Asset aAsset);

    /**
     * Gets downstream structures from an asset
     * @param aAsset  the source asset where structures start
     * @return downstream structures
     */
    public List<Structure> getStructuresFromAssetBelow(Asset aAsset);

}
