/*
 * Turns a JSON asset object into an Asset. deserialize reads the whole body as a tree and builds
 * the Asset from its specification type, identifier and assetId. It then copies the scalar fields
 * and hands the nested sections (nonserialized members, attributes, tags and meters) to helper
 * methods here and in BaseDeserializer. Attribute parsing goes through the inherited
 * extractAttributes, which calls back into this class's extractAttribute for each entry. Any
 * failure that is not already an InternationalizedException is wrapped as a bad-request error, so
 * callers see a single exception type.
 */
package com.ge.ams.domain.json;

import com.ge.ams.common.InternationalizedException;
import com.ge.ams.common.Message;
import com.ge.ams.domain.DomainObject;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.asset.Asset;
import com.ge.ams.domain.asset.Member;
import com.ge.ams.domain.metamodel.AssetMeter;
import com.ge.ams.domain.metamodel.Attribute;
import com.ge.ams.domain.metamodel.BaseType;
import com.ge.ams.domain.metamodel.Primitive;
import com.google.common.base.Strings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationContext;

public class AssetDeserializer extends BaseDeserializer<Asset> implements JsonFields {
	/*
	 * (non-Javadoc)
	 * @see org.codehaus.jackson.map.JsonDeserializer#deserialize(org.codehaus.jackson.JsonParser, org.codehaus.jackson.map.DeserializationContext)
	 */
	@Override
	public Asset deserialize(JsonParser jsonParser, DeserializationContext ctxt) {
		try {
			// The body is loaded as a tree so that fields can be read in any order, independent of
			// their order in the JSON text.
			JsonNode jsonNode = jsonParser.readValueAsTree();

			BaseType type = extractType(jsonNode);
			// extractIdentifier throws when "uri" is missing or empty, so such a body fails here,
			// before any other field is read.
			Identifier identifier = extractIdentifier(jsonNode);

			final String name = extractString(jsonNode, "assetId");
			Asset asset;
			// The constructor is chosen from the two optional pieces: with a specification and an
			// identifier it is Asset(type, identifier, name); with neither it is Asset(name).
			if (type != null) {
				asset = identifier == null ? new Asset(type, name) : new Asset(type, identifier, name);
			} else {
				asset = identifier == null ? new Asset(name) : new Asset(identifier, name);
			}

			asset.setDescription(extractDescription(jsonNode));

			asset.setObsolete(extractBoolean(jsonNode, "obsolete"));
			
			/**
			 * Consumers that do not set this value get false.
			 */
			Boolean ps = extractBoolean(jsonNode, "propagateState");
			asset.setPropagateState(ps != null && ps);
            
            // a missing value is treated as false
	        Boolean empty = extractBoolean(jsonNode, "empty");
            asset.setEmpty(empty != null && empty);

			// An empty structureid becomes null, and the serializer writes structureid only when
			// it is non-null. For example, "structureid":"" is stored as null and is left out when
			// the asset is written back.
			asset.setStructureId(Strings.emptyToNull(extractString(jsonNode, "structureid")));

			asset.setTemplateForStructureUri(Strings.emptyToNull(extractString(jsonNode, "template4structure")));

			// Unlike structureid and template4structure, parent and state are not passed through
			// emptyToNull, so an empty string is kept as it is.
			asset.setParentUri(extractString(jsonNode, "parent"));

			asset.setStateUri(extractString(jsonNode, "state"));

			asset.setSortOrder(extractDoubleValue(jsonNode, "sortorder"));
			asset.setPosition(extractString(jsonNode, "position"));

			asset.setCurrentEvent(extractString(jsonNode, "currentEvent"));

			extractMembers(jsonNode, asset);

			extractAttributes(jsonNode, asset);

			asset.setTags(getTags(jsonNode));

			asset.setMeters(getAssetMeters(jsonNode, identifier));

			return asset;
		} catch (InternationalizedException e) {
			// Rethrown unchanged so that specific messages such as an invalid specification, a
			// missing uri or a missing meter key reach the caller instead of the generic one.
			throw e;
		} catch (Exception e) {
			// Every other failure, including I/O and runtime errors from the helpers, becomes a
			// BAD_REQUEST about the message body.
			throw new InternationalizedException(e, Message.BAD_REQUEST,
					new Object[]{"Message Body", "Incorrect/unrecognized json format."});
		}
	}

	/**
	 * deserialize the members under the nonserialized tag, if it is present
	 * 
	 * @param jsonNode
	 * @param asset
	 */
	private void extractMembers(JsonNode jsonNode, Asset asset) {
		JsonNode membersNodes = jsonNode.get("nonserialized");
		// A missing or JSON-null "nonserialized" leaves the asset's members map untouched.
		if (membersNodes == null || membersNodes.isNull()) {
			return;
		}
		// Each field name is a member name, and its value is an object of parts. For example,
		// {"bolt":{"p1":[2,3]}} gives member "bolt" with part "p1" mapped to [2,3].
		Iterator<Map.Entry<String, JsonNode>> fields = membersNodes.getFields();
		while (fields.hasNext()) {
			Map.Entry<String, JsonNode> memberEntry = fields.next();
			String fieldName = memberEntry.getKey();
			Member member = getMember(memberEntry);
			// The member is keyed by its field name and replaces any entry already stored under
			// that name.
			asset.getMembersMap().put(fieldName, member);
		}
	}

	/**
	 * deserialize the part from each element of nonserialized attribute
	 * 
	 * @param memberEntry
	 * @return
	 */
	private Member getMember(Map.Entry<String, JsonNode> memberEntry) {
		Member member = new Member();
		member.setMemberName(memberEntry.getKey());
		JsonNode valuesNode = memberEntry.getValue();
		// The parts are put straight into the map returned by the member's getter, so the member
		// is filled in place.
		Map<String, List<Long>> nonSerilizedParts = member.getNonSerilizedParts();
		Iterator<Map.Entry<String, JsonNode>> elements = valuesNode.getFields();
		while (elements.hasNext()) {
			Map.Entry<String, JsonNode> next = elements.next();
			nonSerilizedParts.put(next.getKey(), extractQuantities(next));
		}
		return member;
	}

	/**
	 * deserialize quantity for each part of the attribute
	 * 
	 * @param entry
	 * @return
	 */
	private List<Long> extractQuantities(Map.Entry<String, JsonNode> entry) {
		JsonNode valuesQuantity = entry.getValue();
		List<Long> quantity = new ArrayList<Long>();
		Iterator<JsonNode> e = valuesQuantity.getElements();
		while (e.hasNext()) {
			JsonNode valueNode = e.next();
			// Each array element becomes one Long in the same order, so a part keeps the
			// quantities exactly as listed.
			quantity.add(valueNode.getLongValue());
		}
		return quantity;
	}

	/**
	 * Resolves the specification URI to the asset's type, if one is given.
	 */
	protected BaseType extractType(JsonNode jsonNode) {
		String uri = extractString(jsonNode, "specification");
		if (uri != null) {
			// Only a URI that Identifier.from resolves to a BaseType is accepted. Any other URI
			// fails with INVALID_ARGUMENT naming it, while a missing specification yields null and
			// an untyped asset.
			DomainObject object = Identifier.from(uri);
			if (object instanceof BaseType) {
				return (BaseType) object;
			}

			throw new InternationalizedException(Message.INVALID_ARGUMENT, new Object[]{"invalid specification ", uri});
		}

		return null;
	}

	/**
	 * extract the attributes from jsonNode and fit into the asset
	 * 
	 * @param jsonNode
	 * @param asset
	 * @throws IOException
	 */
	private void extractAttributes(JsonNode jsonNode, Asset asset) throws IOException {
		List<Attribute> attributes = extractAttributes(jsonNode.get("attributes"));
		for (Attribute attribute : attributes) {
			asset.setAttribute(attribute);
		}
	}

	@Override
	protected Attribute extractAttribute(String name, JsonNode attributeDetails) {
		// A missing "type" falls back to the lower-case name of Primitive.UNDEFINED, so it maps
		// back to that constant once upper-cased below.
		String kind = extractString(attributeDetails, "type") == null ? Primitive.UNDEFINED.name().toLowerCase() : DeserializerHelper.validateString(attributeDetails
				.get("type"));

		Primitive primitive = null;
		try {
			// Example: "type":"string" is upper-cased to "STRING" and gives Primitive.STRING. A
			// name that matches no constant leaves primitive null and selects the untyped
			// Attribute constructor.
			primitive = Primitive.valueOf(kind.toUpperCase());
		} catch (IllegalArgumentException e) {
			// do nothing - we can infer it won't be a primitive type if an
			// exception is thrown
		}

		Attribute attribute = primitive != null ? new Attribute(name, primitive) : new Attribute(name);

		// Only the value and uom are read for asset attributes; required, cardinality and
		// enumeration are not.
		extractValue(attributeDetails, attribute);

		extractUom(attributeDetails, attribute);

		return attribute;
	}

	protected List<AssetMeter> getAssetMeters(JsonNode jsonNode, Identifier assetIdentifier ) throws IOException{

		List<AssetMeter> result = new ArrayList<AssetMeter>();
		JsonNode meterNode = jsonNode.get("meters");
		
		// A missing or JSON-null "meters" yields an immutable empty list.
		if(meterNode == null || meterNode.isNull()){
			return Collections.emptyList(); 
		} 
			Iterator<Map.Entry<String, JsonNode>> fields = meterNode.getFields();
			while(fields.hasNext()){
				Map.Entry<String, JsonNode> entry = fields.next();
				// Each field of "meters" is one meter, keyed by its validated field name. The list
				// follows the field order of the JSON.
				result.add(getAssetMeter(DeserializerHelper.validateString(entry.getKey()), entry.getValue(),assetIdentifier));
			}
		return result;
   } 
	
	private AssetMeter getAssetMeter(String meterKey, JsonNode meterDetails, Identifier assetIdentifier){
		AssetMeter am = new AssetMeter();
		
		// isBlank rejects a null, empty or whitespace-only key with INVALID_ARGUMENT.
		if(StringUtils.isBlank(meterKey)){
			throw new InternationalizedException(Message.INVALID_ARGUMENT, new Object[]{"Meter key is required", meterKey});
		} 
		am.setMeterKey(meterKey);
		
		// meterUri is required. A blank value fails the same way as a blank key, before any
		// parsing.
		String meterUri = DeserializerHelper.validateString(meterDetails.get("meterUri"));
		if(StringUtils.isBlank(meterUri)){
			throw new InternationalizedException(Message.INVALID_ARGUMENT, new Object[]{"Meter uri is required", meterUri});
		} 
		am.setMeterIdentifier(Identifier.parse(meterUri)); 
		
		am.setSourceTagId(extractString(meterDetails, "sourceTagId"));
		am.setDataSource(extractString(meterDetails, "dataSource"));
		// isManual stays null when the key is missing; AssetSerializer writes a null isManual as
		// false.
		am.setIsManual(extractBoolean(meterDetails, "isManual"));  
		return am;
	}
}
