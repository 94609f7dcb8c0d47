package com.ge.ams.me;

import com.ge.ams.domain.AssetQueryParameters;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.asset.Asset;
import com.ge.ams.domain.metamodel.BaseType;
import com.ge.ams.domain.query.QueryResult;

import java.util.List;

/**
 * Interface for Asset Management service. Use the Asset Management service to create, update, delete and query assets.
 */
public interface Assets extends Savable<Asset> {

    /**
     * Gets an Asset for updating.
     *
     * @param aAsset Asset to get.
     * @return Asset
     * @throws AmsException if asset does not exist.
     */
    public Asset get(Asset aAsset);

    /**
     * Gets an Asset for updating based on Identifier.
     *
     * @param aIdentifier asset to get.
     * @return Asset
     * @throws AmsException if asset does not exist.
     */
    public Asset get(Identifier aIdentifier);

    /**
     * Performs a soft delete on a single asset.
     *
     * @param aAsset asset to delete.
     */
    public void delete(Asset aAsset);

    /**
     * Performs a soft delete on multiple assets.
     *
     * @param aAssets assets to delete.
     */
    public void delete(List<Asset> aAssets);

    /**
     * Finds asset by id.
     *
     * @param id the asset identifier
     * @return Asset
     */
    public Asset findById(String id);

    /**
     * Performs a query based on the provided query parameters.
     *
     * @param queryParameter defines the query parameters.
     * @return QueryResult the result of the query.
     */
    public QueryResult<Asset> queryBy(AssetQueryParameters queryParameter);

    /**
     * Gets BaseType of Asset.
     *
     * @param aAsset Asset to get BaseType.
     * @return BaseType
     */
    BaseType getType(Asset aAsset);


    /**
     * Gets parent Asset of provided Asset
     *
     * @param asset Asset to get parent
     * @return Asset parent asset.
     */
    public Asset getParent(Asset asset);

    /**
     * Gets all active children assets of an asset identifier
     *
     * @param aAssetId parent AssetID
     * @return List of children assets
     */
    public List<Asset> getChildren(String aAssetId);

	/**
     * Gets list of all Asset @uri
     * @return list of all Asset @uri
     */
    public List<String> getAllMeterKeys();

    /**
     * Creates a list of asset group with the current logged in user and the list assets uris
     * for a particular asset
     * 
     * @param assetUri the asset the group belongs to
     * @param assetUris the asset uris of the group
     * @return the asset uris of the group
     */
    public List<String> createAssetGroup(Identifier assetUri, List<String> assetUris);
    
    
    /**
     * 
     * Get a list of asset group with the current logged in user and the list assets uris
     * for a particular asset
     * 
     * @param assetUri the asset the group belongs to
     * @return the asset uris of the group
     */
    public List<String> getAssetGroup(Identifier assetUri);
			
}
