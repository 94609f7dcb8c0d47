/*
 * Declares lookup and saving of links between an asset URI and an event URI.
 */
package com.ge.ams.repository;

import com.ge.ams.domain.event.AssetEvent;

import java.util.List;

public interface AssetEventRepository {

	AssetEvent get(String assetUri, String eventUri);

	List<AssetEvent> get(String assetUri);

	AssetEvent save(String assetUri, String eventUri);

}
