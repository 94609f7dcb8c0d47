/*
 * Writes an Asset as a JSON object whose field names match those AssetDeserializer reads. Most
 * scalar fields are written only when non-null, and the boolean flags only when true, so a reader
 * must treat a missing field as null or false. The nested sections follow in a fixed order:
 * nonserialized members, attributes and tags through SerializeHelper, meters, and then
 * currentEvent.
 */
package com.ge.ams.domain.json;

import com.ge.ams.domain.asset.Asset;
import com.ge.ams.domain.asset.Member;
import com.ge.ams.domain.metamodel.AssetMeter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

public class AssetSerializer extends JsonSerializer<Asset> implements JsonFields {

	@Override
	public void serialize(Asset asset, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
		jsonGenerator.writeStartObject();

		// uri and group appear only for an asset with an identifier. group is the uri with
		// "/group" appended, so "/assets/7" gives "/assets/7/group".
		if (asset.getIdentifier() != null) {
			jsonGenerator.writeStringField("uri", asset.getUri());		
			jsonGenerator.writeStringField("group", asset.getUri() + '/' + "group");
		}

		if (asset.getTypeUri() != null) {
			jsonGenerator.writeStringField("specification", asset.getTypeUri());
		}

		if (asset.getDescription() != null) {
			jsonGenerator.writeStringField("description", asset.getDescription());
		}
		if (asset.getName() != null) {
			// The name goes out through DeserializerHelper.restoreString under the key "assetId".
			jsonGenerator.writeStringField("assetId", DeserializerHelper.restoreString(asset.getName()));
		}

		// A false obsolete flag is omitted instead of being written as false.
		if (asset.isObsolete()) {
			jsonGenerator.writeBooleanField("obsolete", asset.isObsolete());
		}

		if (asset.getStructureId() != null) {
			jsonGenerator.writeStringField("structureid", asset.getStructureId());
		}

		if (asset.getParentUri() != null) {
			jsonGenerator.writeStringField("parent", asset.getParentUri());
		}

		if (asset.getStateUri() != null) {
			jsonGenerator.writeStringField("state", asset.getStateUri());
		}

		if(asset.getPosition() != null){
			jsonGenerator.writeStringField("position", asset.getPosition());
		}
		
		if (asset.getTemplateForStructureUri() != null) {
			jsonGenerator.writeStringField("template4structure", asset.getTemplateForStructureUri());
		}

		if (asset.getSortOrder() != null) {
			jsonGenerator.writeNumberField("sortorder", asset.getSortOrder());
		}
		
		/**
		 * Only written when set; consumers assume false if it is missing.
		 */
		if(asset.isPropagateState()) {
		    jsonGenerator.writeBooleanField("propagateState", asset.isPropagateState());
		}
		
		if(asset.isEmpty()){
			jsonGenerator.writeBooleanField("empty", asset.isEmpty());
		}

		// serialize children map
    serializeChildrens(asset.getMembersMap().values(), jsonGenerator);
		
		// serialize attributes
		SerializeHelper.serializeAttributes(new ArrayList<>(asset.getAttributes().values()), jsonGenerator);
	  
		SerializeHelper.serializeTags(asset.getTags(), jsonGenerator);
		
		//serialize asset meters
		serializeAssetMeters(asset.getMeters(), jsonGenerator);
		
		// serialize currentEvent
		if(asset.getCurrentEvent() != null){
			jsonGenerator.writeStringField("currentEvent", asset.getCurrentEvent());
		}
		
		jsonGenerator.writeEndObject();
	}
	
	/**
	 * 
	 * @param memberCollection
	 * @param jsonGenerator
	 * @throws IOException
	 * 
	 * Serialize each member element that has non-serialized parts
	 * into the nonserialized element, in the following format:
	 * "nonserialized":{"element1":{"part1":[quantity1,quantity2...],"part2":[quantity1,quantity2..]}
	 */
	private void serializeChildrens(Collection<Member> memberCollection, JsonGenerator jsonGenerator) throws IOException {

       // The object is opened unconditionally, so an asset with no members produces
       // "nonserialized":{}.
       jsonGenerator.writeObjectFieldStart("nonserialized");
		
		List<Member> members =  new ArrayList<Member>(memberCollection);
		for (Member entry : members) {
			// A member whose parts map is null is skipped entirely; an empty parts map produces an
			// empty object under the member name.
			if (entry.getNonSerilizedParts() != null) {
				 jsonGenerator.writeObjectFieldStart(entry.getMemberName());
				for (Map.Entry<String, List<Long>> nonSerializedPart : entry.getNonSerilizedParts().entrySet()) {
					jsonGenerator.writeFieldName(nonSerializedPart.getKey());
					jsonGenerator.writeStartArray();
					for (Long quantity : nonSerializedPart.getValue()) {
						jsonGenerator.writeNumber(quantity);
					}
					jsonGenerator.writeEndArray();
				}
				 jsonGenerator.writeEndObject();
			}

		}
		jsonGenerator.writeEndObject();
    }  
	  
	public void serializeAssetMeters(List<AssetMeter> meters, JsonGenerator generator) throws IOException{
		
		// A null or empty meter list writes no "meters" field at all, and the deserializer reads
		// that back as an empty list.
		if(!CollectionUtils.isEmpty(meters)){
			generator.writeObjectFieldStart("meters");
			
			for(AssetMeter meter: meters){
				serializeAssetMeter(meter, generator);
			}
			
			generator.writeEndObject();
		}
	}

	private void serializeAssetMeter(AssetMeter meter, JsonGenerator generator) throws IOException {
		
		// Each meter becomes an object keyed by its meter key, the shape getAssetMeters expects.
		// The meter must have a non-null identifier for the next line.
		generator.writeObjectFieldStart(meter.getMeterKey());
		generator.writeStringField("meterUri", DeserializerHelper.restoreString(meter.getMeterIdentifier().toString()));
		generator.writeStringField("sourceTagId", meter.getSourceTagId());
		generator.writeStringField("dataSource", meter.getDataSource());
		// A null isManual is written as false, so the field is always present for each meter.
		generator.writeBooleanField("isManual", meter.isManual() == null ? false : meter.isManual());
		
		
		generator.writeEndObject();
		
	}
}
