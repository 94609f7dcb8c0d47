/*
 * Declares persistence of assets: saving one asset or a list, lookup by Identifier, and counting
 * or querying through AssetQueryParameters.
 */
package com.ge.ams.repository;

import com.ge.ams.common.util.Range;
import com.ge.ams.domain.AssetQueryParameters;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.asset.Asset;
import com.ge.ams.domain.event.Event;
import com.ge.ams.domain.metamodel.BaseType;
import com.ge.ams.domain.metamodel.Meter;
import com.ge.ams.domain.metamodel.Template;
import com.ge.ams.domain.query.QueryResult;

import java.util.List;

public interface AssetRepository {

	/*
	 * Asset CRUD
	 */
	Asset save(Asset asset);

	List<Asset> save(List<Asset> assets);

	Asset findById(Identifier id);

	<T> QueryResult<Asset> findBy(AssetQueryParameters parameter);

	<T> long countBy(AssetQueryParameters parameter);

	/**
	 * The overloads taking BaseType, Meter and Event each answer whether any asset refers to the
	 * given metamodel element.
	 */
	boolean hasEntities(BaseType parameterType);

	boolean hasEntitiesWithTemplate(Template template);

	void delete(Asset asset);

	/**
	 * Takes the URI as a String and a Range bounding the result, and returns a plain List rather
	 * than a QueryResult.
	 */
	List<Asset> getEntities(String URI, Range range);

	boolean hasEntities(Meter meterType);

	boolean hasEntities(Event event);

	List<String> getMeterKeys();

}
