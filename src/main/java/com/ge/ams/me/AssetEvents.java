package com.ge.ams.me;

import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.event.AssetEvent;

import java.util.List;

/**
 * AssetEvents manages assets events
 */
public interface AssetEvents extends Savable<AssetEvent> {

    /**
     * Gets an assetEvent for updating.
     *
     * @param aAssetEvent assetEvent to get.
     * @return AssetEvent
     * @throws AmsException if assetEvent does not exist.
     */
    public AssetEvent get(AssetEvent aAssetEvent);

    /**
     * Gets all assetEvents for an asset by Identifier.
     *
     * @param aIdentifier the asset.
     * @return list of AssetEvent.
     */
    public List<AssetEvent> get(Identifier aIdentifier);

    /**
     * Attach an assetevent to an existing asset.
     * @param aAssetId  the id of asset that the event attached to
     * @param aAssetEvent  the target asset event
     */
    public void attach(Identifier aAssetId, AssetEvent aAssetEvent);

    /**
     * Validates an event before saving
     * @param aAssetId the asset the event belongs to
     * @param aEventCode the event code
     */
    public void validate(Identifier aAssetId, String aEventCode);
}
