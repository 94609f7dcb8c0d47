/*
 * Builds and parameterises JPQL queries over Asset from one AssetQueryParameters object.
 * createTypedQuery and createCountQuery each build the query text first and then bind its
 * parameters. The append methods write filter clauses, and populateAssetCriteria binds a value for
 * each placeholder they wrote, under matching conditions. The attribute filter also collects its
 * own parameters into a map that is filled while the text is built and read while binding.
 * Attribute-value queries run the filters in a subquery and select the whole assets outside it.
 */
package com.ge.ams.repository.sql;

import com.ge.ams.common.context.RequestContext;
import com.ge.ams.common.util.Range;
import com.ge.ams.domain.AssetQueryParameters;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.Value;
import com.ge.ams.domain.asset.Asset;
import com.ge.ams.domain.metamodel.Classification;
import com.ge.ams.domain.metamodel.Part;
import com.ge.ams.domain.query.LikeQParam;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.springframework.util.CollectionUtils;

public class AssetQueryHelper {

	/**
	 * Read by every append method and again during binding, so both passes see the same filters.
	 */
	private AssetQueryParameters assetQueryParameters;

	public AssetQueryHelper(AssetQueryParameters assetQueryParameters) {
		this.assetQueryParameters = assetQueryParameters;
	}

	public TypedQuery<Asset> createTypedQuery(EntityManager persister) {

		Map<String, Object> paramMap = Maps.newHashMap();
		// Text must be built before binding, because toJPQL puts the attribute parameters into
		// paramMap here.
		StringBuilder sb = createQueryString(false, paramMap);
		String queryString = sb.toString();

		TypedQuery<Asset> query = persister.createQuery(queryString, Asset.class);
		populateAssetCriteria(false, query, paramMap);

		return query;
	}

	public Query createCountQuery(EntityManager persister) {

		Map<String, Object> paramMap = Maps.newHashMap();
		StringBuilder sb = createQueryString(true, paramMap);

		Query query = persister.createQuery(sb.toString());
		populateAssetCriteria(true, query, paramMap);

		return query;
	}

	private StringBuilder createQueryString(boolean countOnly, Map<String, Object> paramMap) {
		StringBuilder sb = new StringBuilder();

		// The subquery keeps the group by and having clause on e.id, while the outer query returns
		// whole entities ordered by e1.id.
		if (assetQueryParameters.isAttributeValueQuery()) {
			if (countOnly) {
				sb.append("select count(e1) ");
			} else {
				sb.append("select e1 ");
			}
			sb.append("from Asset e1 where e1.id in (select e.id from Asset e ");
		} else {
			if (countOnly) {
				// Meter, event and fragment joins give one row per joined item, so an asset
				// matching three meters would be counted three times without distinct.
				sb.append("select count(distinct e.id) ");
			} else {
				sb.append("select distinct e ");
			}
			sb.append("from Asset e ");
		}

		// Joins extend the from clause, so they must precede appendTenantCriteria, which writes
		// the where keyword. The criteria after it each begin with and.
		appendFragmentJoinString(sb);
		appendMeterJoinString(sb);
		appendEventJoinString(sb);

		appendTenantCriteria(sb);
		appendTypeJoinCriteria(sb);
		appendMeterJoinCriteria(sb);
		appendNameCriteria(sb);
		appendParentCriteria(sb);
		appendEmptyAssetCriteria(sb);
		appendAttributeCriteria(sb, paramMap);
		appendEventCriteria(sb);
		appendAssetGroup(sb);
		appendGroupBy(sb);
		appendStateCriteria(sb);

		if (assetQueryParameters.isAttributeValueQuery()) {
			sb.append(')');
		}

		// Only the row query is ordered; ordering by id keeps Range pages stable between calls.
		if (!countOnly) {
			if (assetQueryParameters.isAttributeValueQuery()) {
				sb.append(" ORDER BY e1.id ");
			} else {
				sb.append(" ORDER BY e.id ");
			}
		}

		return sb;
	}


	private void appendTenantCriteria(StringBuilder sb) {
		sb.append(" where e.tenantId = :tenant_id ");
	}

	/**
	 * JPA rejects a binding for a name missing from the query, so each binding here is guarded by
	 * the same condition that added its placeholder.
	 */
	private void populateAssetCriteria(boolean countOnly, Query query, Map<String, Object> paramMap) {
		Value<String> typeUri = assetQueryParameters.getTypeUri();
		if (!typeUri.isNull() && typeUri.getValue() != null) {
			query.setParameter("type_uri", typeUri.getValue());
		}

		Value<String> meterUri = assetQueryParameters.getMeterUri();
		if (!meterUri.isNull() && meterUri.getValue() != null) {
			query.setParameter("meterExternalId", Identifier.parse(meterUri.getValue()).getExternalId());
		}

		Value<String> name = assetQueryParameters.getName();
		if (!name.isNull() && name.getValue() != null) {
			query.setParameter("name", LikeQParam.getValue(name.getValue()));
		}

		Value<String> parentUri = assetQueryParameters.getParentUri();
		if (!parentUri.isNull() && parentUri.getValue() != null) {
			query.setParameter("parent_uri", parentUri.getValue());
		}

		Value<Boolean> empty = assetQueryParameters.getEmpty();
		if (!empty.isNull() && empty.getValue() != null) {
			query.setParameter("isEmpty", empty.getValue());
		}

		// Binds the attribute parameters that toJPQL collected.
		for (Map.Entry<String, Object> ent : paramMap.entrySet()) {
			query.setParameter(ent.getKey(), ent.getValue());
		}

		Range range = assetQueryParameters.getRange().getValue();
		// Paging applies only to the row query, so the count query reports the total over all
		// pages.
		if (range != null && !countOnly) {
			query.setFirstResult(range.getOffset()).setMaxResults(range.getSize());
		}

		Value<String> eventType = assetQueryParameters.getEventType();
		if (!eventType.isNull() && eventType.getValue() != null) {
			query.setParameter("eventType", eventType.getValue());
		}

		Value<String> eventId = assetQueryParameters.getEventId();
		if (!eventId.isNull() && eventId.getValue() != null) {
			query.setParameter("eventId", eventId.getValue());
		}

		Value<String> state = assetQueryParameters.getState();
		if (!state.isNull() && state.getValue() != null) {
			query.setParameter("state", state.getValue());
		}

		List<String> groups = assetQueryParameters.getGroups();
		if (!CollectionUtils.isEmpty(groups)) {
			query.setParameter("groups", groups);
			// For example, two group URIs bind groupCount to 2.
			query.setParameter("groupCount", groups.size());
		}

		// Bound every time, because appendTenantCriteria always writes :tenant_id.
		query.setParameter("tenant_id", currentTenantId());
	}

	private void appendAttributeCriteria(StringBuilder buf, Map<String, Object> paramMap) {
		if (!assetQueryParameters.isAttributeValueQuery()) {
			return;
		}
		buf.append(" and ");
		// Writes the attribute condition over fragment alias f and adds its parameters to
		// paramMap.
		buf.append(assetQueryParameters.getAttributeValues().toJPQL("f", "attributeName", "f", paramMap));
	}

	private void appendEventCriteria(StringBuilder buf) {
		if (isEventRequired()) {
			// Joins through AssetEvent by URI, so assets with no linked event are left out.
			buf.append(" and e.uri=ae.assetUri and evt.uri=ae.eventUri ");

			if (assetQueryParameters.getEventType().getValue() != null) {
				buf.append(" and evt.eventType=:eventType");
			}
			if (assetQueryParameters.getEventId().getValue() != null) {
				buf.append(" and evt.name=:eventId");
			}
		}
	}

	private void appendFragmentJoinString(StringBuilder sb) {
		if (isFragmentRequired()) {
			sb.append(", IN(e.fragments) f ");
		}
	}

	private void appendMeterJoinString(StringBuilder sb) {
		if (isMeterRequired()) {
			sb.append(", IN(e.meters) m ");
		}
	}

	private void appendEventJoinString(StringBuilder sb) {
		if (isEventRequired()) {
			sb.append(", AssetEvent ae, Event evt");
		}
	}

	private void appendTypeJoinCriteria(StringBuilder sb) {
		Value<String> typeUri = assetQueryParameters.getTypeUri();

		// isNull asks for untyped assets, and a present value matches it. When neither holds, no
		// type filter is added.
		if (typeUri.isNull()) {
			sb.append(" and ").append(" e.typeUri is null");
		} else if (typeUri.getValue() != null) {
			// A classification URI matches assets typed by it directly, or by a part or template
			// whose parentUri is that classification.
			if (typeUri.getValue().startsWith("/" + Identifier.uriFor(Classification.class))) {
				sb.append(" and (").append(" e.typeUri = :" + "type_uri ");
				sb.append(" or ").append(" e.typeUri in ( select p.uri from Part p where p.parentUri = :" + "type_uri)");
				sb.append(" or ").append(" e.typeUri in ( select t.uri from Template t where t.parentUri = :" + "type_uri))");
			} else if (typeUri.getValue().startsWith("/" + Identifier.uriFor(Part.class))) {
				sb.append(" and (").append(" e.typeUri = :" + "type_uri ");
				sb.append(" or ").append(" e.typeUri in ( select c.uri from Classification c where c.parentUri = :" + "type_uri)");
				sb.append(" or ").append(" e.typeUri in ( select t.uri from Template t where t.parentUri = :" + "type_uri))");
			} else {
				sb.append(" and ").append(" e.typeUri = :type_uri ");
			}
		}
	}

	private void appendMeterJoinCriteria(StringBuilder sb) {
		Value<String> meterUri = assetQueryParameters.getMeterUri();

		if (meterUri.getValue() != null) {
			// Compares external ids: binding parses the meter URI with Identifier.parse and binds
			// only its external id.
			sb.append(" and m.meterExternalId=:meterExternalId");
		}
	}

	private void appendEmptyAssetCriteria(StringBuilder sb) {
		Value<Boolean> empty = assetQueryParameters.getEmpty();
		if (empty.getValue() != null) {
			sb.append(" and e.isEmpty=:isEmpty");
		}
	}

	private void appendNameCriteria(StringBuilder sb) {
		Value<String> name = assetQueryParameters.getName();

		if (name.getValue() != null) {
			sb.append(" and ");
			// Binding sets "name" to LikeQParam.getValue of the same text whenever this clause is
			// added.
			sb.append(LikeQParam.toNameJPQL(name.getValue(), "e"));
		}
	}

	private void appendParentCriteria(StringBuilder sb) {
		Value<String> parentUri = assetQueryParameters.getParentUri();

		if (parentUri.getValue() != null) {
			sb.append(" and ").append(" e.parentUri = :parent_uri ");
		}
	}

	private void appendAssetGroup(StringBuilder sb) {
		List<String> groups = assetQueryParameters.getGroups();
		if (!CollectionUtils.isEmpty(groups)) {
			sb.append(DomainObjectGroupQueryHelper.getGroupByQuery("e", Asset.class));
		}
	}

	private void appendGroupBy(StringBuilder buf) {
		if (assetQueryParameters.isAttributeValueQuery()) {
			// An asset must match as many distinct attribute names as there are filters. With two
			// filters, an asset matching only one name counts 1 and is dropped.
			buf.append(" group by e.id having count(distinct f.attributeName)=").append(assetQueryParameters.getAttributeValues().size());
		}
	}

	private void appendStateCriteria(StringBuilder sb) {
		Value<String> state = assetQueryParameters.getState();

		// Same rule as the type filter: isNull selects assets with no state, and a value matches
		// that state.
		if (state.isNull()) {
			sb.append(" and ").append(" e.stateUri is null ");
		} else if (state.getValue() != null) {
			sb.append(" and ").append(" e.stateUri = :state ");
		}
	}

	private boolean isMeterRequired() {
		return assetQueryParameters.getMeterUri().getValue() != null;
	}

	private boolean isEventRequired() {
		return assetQueryParameters.getEventType().getValue() != null || assetQueryParameters.getEventId().getValue() != null;
	}

	private boolean isFragmentRequired() {
		return assetQueryParameters.isAttributeValueQuery();
	}

	/**
	 * Read at binding time from RequestContext under the key X-Tenant.
	 */
	private String currentTenantId() {
		return RequestContext.get("X-Tenant");
	}

}
