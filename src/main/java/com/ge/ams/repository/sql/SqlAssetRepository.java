/*
 * Stores, finds, counts and deletes Asset entities through the JPA entity manager `persister`
 * inherited from JpaBasedRepository. It also reports whether any asset refers to a given type,
 * meter or template. Parameter-based lookups are built by AssetQueryHelper, which makes both a
 * typed list query and a count query from the same AssetQueryParameters. Several methods first
 * pass a null check to Checks.checkForError, with an UNPROCESSABLE_ENTITY message for writes and
 * INTERNAL_SERVER_ERROR for reads.
 */
package com.ge.ams.repository.sql;

import com.ge.ams.common.Checks;
import com.ge.ams.common.Message;
import com.ge.ams.common.util.Range;
import com.ge.ams.domain.AssetQueryParameters;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.asset.Asset;
import com.ge.ams.domain.event.Event;
import com.ge.ams.domain.metamodel.BaseType;
import com.ge.ams.domain.metamodel.Meter;
import com.ge.ams.domain.metamodel.Template;
import com.ge.ams.domain.query.QueryResult;
import com.ge.ams.repository.AssetRepository;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class SqlAssetRepository extends JpaBasedRepository implements AssetRepository {

	@Override
	@Transactional
	public Asset save(Asset asset) {
		return super.save(asset);
	}

	@Override
	@Transactional
	public List<Asset> save(List<Asset> entities) {
		Checks.checkForError(Checks.isNotNull(entities), Message.UNPROCESSABLE_ENTITY,
				String.format("Cannot save asset list: null"));

		// Assets are saved one at a time through save(Asset), so results keep the input order and
		// an empty list yields an empty result.
		List<Asset> results = new ArrayList<>();
		for (Asset asset : entities) {
			results.add(save(asset));
		}
		return results;
	}

	@Override
	public Asset findById(Identifier id) {
		Checks.checkForError(Checks.isNotNull(id), Message.INTERNAL_SERVER_ERROR,
				String.format("Cannot find asset: null"));

		// The lookup uses the identifier's URI, not its external id.
		return findByUri(Asset.class, id.getUri());
	}

	@Override
	public QueryResult<Asset> findBy(AssetQueryParameters eqp) {
		QueryResult<Asset> queryResult = new QueryResult<>();
		// The total comes from a separate count query, so it can be larger than items.size() when
		// the typed query limits its rows.
		queryResult.total = countBy(eqp);
		queryResult.items = new AssetQueryHelper(eqp).createTypedQuery(persister).getResultList();
		return queryResult;
	}

	@Override
	public long countBy(AssetQueryParameters eqp) {
		// The count query yields a single Long, which is unboxed here to the primitive return
		// type.
		return (Long) new AssetQueryHelper(eqp).createCountQuery(persister).getSingleResult();
	}

	@Override
	public boolean hasEntities(BaseType abstractType) {
		Checks.checkForError(Checks.isNotNull(abstractType), Message.INTERNAL_SERVER_ERROR,
				"Cannot find all for Identifier: null");
		// At most one row is fetched, so a size of 1 means at least one asset matches the type
		// URI, without loading every match.
		return new AssetQueryHelper(new AssetQueryParameters().setTypeUri(abstractType.getUri()))
				.createTypedQuery(persister).setMaxResults(1).getResultList().size() == 1;
	}

	@Override
	public boolean hasEntities(Meter meter) {
		Checks.checkForError(Checks.isNotNull(meter), Message.INTERNAL_SERVER_ERROR,
				"Cannot find all for Identifier: null");
		return new AssetQueryHelper(new AssetQueryParameters().setMeterUri(meter.getUri()))
				.createTypedQuery(persister).setMaxResults(1).getResultList().size() == 1;
	}

	@Override
	public boolean hasEntities(Event event) {
		return false;
	}

	@Override
	public boolean hasEntitiesWithTemplate(Template template) {
		Checks.checkForError(Checks.isNotNull(template), Message.INTERNAL_SERVER_ERROR,
				"Cannot find all for Identifier: null");
		// The template's URI goes into the same type-URI filter used for BaseType, so both checks
		// run the same query.
		return new AssetQueryHelper(new AssetQueryParameters().setTypeUri(template.getUri()))
				.createTypedQuery(persister).setMaxResults(1).getResultList().size() == 1;
	}

	@Override
	@Transactional
	public void delete(Asset asset) {
		Checks.checkForError(Checks.isNotNull(asset), Message.UNPROCESSABLE_ENTITY,
				"Cannot delete asset: null");

		// unInitialize runs only after super.delete returns, on the instance the caller still
		// holds.
		super.delete(asset);
		asset.unInitialize();
	}

	@Override
	public List<Asset> getEntities(String typeUri, Range range) {
		Checks.checkForError(Checks.isNotNull(typeUri), Message.INTERNAL_SERVER_ERROR,
				"Cannot find entities for Type: null");
		// The range maps to first-result and max-results paging. For example, offset 20 and size
		// 10 return rows 21 to 30 of the named query.
		return persister.createNamedQuery("Asset.findByOwnerUri", Asset.class)
				.setParameter("typeUri", typeUri).setFirstResult(range.getOffset())
				.setMaxResults(range.getSize()).getResultList();
	}

	@Override
	public List<String> getMeterKeys() {
		// Only meter keys for the tenant returned by currentTenantId() are listed.
		return persister.createNamedQuery("AssetMeter.getAllMeterKeys", String.class)
				.setParameter("tenantId", currentTenantId()).getResultList();
	}
}
