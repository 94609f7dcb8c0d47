/*
 * Holds the JSON key names shared by the serializers and deserializers, which implement this
 * interface so they can use the constants unqualified. Reading and writing code must use the same
 * constant for a field; otherwise a value written by one side is not found by the other.
 */
package com.ge.ams.domain.json;

/**
 * common JSON fields used and shared by all the Json Serializer and
 * deserializer for Amsdomain classes.
 * 
 *
 */
public interface JsonFields {
    /**
     * Identifies any Resource uniquely
     */
    public static final String URI = "uri";
    /**
     * Key for the display name that the meter, event type and group mappers read and write.
     */
    public static final String NAME = "name";
    /**
     * PartDeserializer reads this as an attribute's primitive type, and a missing value means
     * undefined.
     */
    public static final String TYPE = "type";
    /**
     * PartDeserializer passes the node under this key to extractAttributes.
     */
    public static final String ATTRIBUTES = "attributes";
    /**
     * This key differs only in case from NONSERIALIZED, so the two constants are not
     * interchangeable as JSON keys.
     */
    public static final String NON_SERIALIZED = "nonserialized";
    public static final String TAGS = "tags";
    /**
     * The part mappers use this as the key for the part's parent URI.
     */
    public static final String CLASSIFICATION = "classification";
    public static final String PART = "part";
    /**
     * Parent reference key for classifications and groups; parts use CLASSIFICATION instead.
     */
    public static final String PARENT = "parent";
    /**
     * Classifications always write this field and default null to false, while event types write
     * it only when it is set.
     */
    public static final String OBSOLETE = "obsolete";
    public static final String EMPTY = "empty";
    public static final String PROPAGATESTATE = "propagateState";
    /**
     * PartSerializer writes this from the part's serialized flag.
     */
    public static final String SERIALIZED = "serialized";
    public static final String VALUE = "value";
    public static final String SPECIFICATION = "specification";
    public static final String DISPLAY = "display";
    public static final String STRUCTURE = "structure";
    public static final String POSITION = "position";
    public static final String QUANTITY = "quantity";
    /**
     * PartSerializer writes this as an array of URI strings and omits it when the list is null or
     * empty.
     */
    public static final String ALTERNATE = "alternate";
    public static final String DESCRIPTION = "description";
    /**
     * in the JSON accepted from webservice
     */
    public static final String ASSET_ID = "assetId";
    /**
     * Asset id as used by query methods
     */
    public static final String QUERY_ASSET_ID = "asset_id";

    /**
     * In structure deserializer
     */
    public static final String CHILD = "child";
    public static final String TEMPLATE = "template";
    public static final String SAFETY_CRITICAL = "safetyCritical";
    public static final String DEPENDENCIES = "dependencies";
    /**
     * Unlike most keys, this one contains a space and capital letters.
     */
    public static final String SERIAL_NUMBER = "Serial Number";

    /** Separation Specific */
    public static final String PART_URI = "partUri";
    public static final String PART_NAME = "partName";
    public static final String CLASSIFICATION_URI = "classificationUri";
    public static final String CLASSIFICATION_NAME = "classificationName";
    public static final String FOR_UI_LIST_ONLY = "for_ui_list_only";
    public static final String MODEL = "model";
    public static final String STRUCTUREID = "structureid";
    public static final String TEMPLATE4STRUCTURE = "template4structure";
    public static final String SORTORDER = "sortorder";

    public static final String NONSERIALIZED = "nonSerialized";

    /**
     * Meter data type, written as the lowercase enum name and read back in any case because the
     * text is uppercased.
     */
    public static final String DATA_TYPE = "dataType";
    public static final String METER_TYPE = "meterType";
    /**
     * Event
     */
    public static final String EVENT_ID = "eventId";
    public static final String COMMENT = "comment";
    /**
     * When an event is deserialized, this field must be present and must parse as an ISO date.
     */
    public static final String EFFECTIVE_DATE = "effectiveDate";
    /**
     * Meter
     */
    public static final String UOM = "uom";
    public static final String METERS = "meters";
    public static final String METER_URI = "meterUri";
    public static final String SOURCE_TAG_ID = "sourceTagId";
    public static final String DATA_SOURCE = "dataSource";
    public static final String IS_MANUAL = "isManual";
    public static final String LABEL = "label";
    public static final String METER = "meter";

    public static final String TIME = "time";
    public static final String IS_EMPTY = "isEmpty";

    /**
     * Group Level
     */
    public static final String LEVEL = "level";
    public static final String DISPLAYNAME = "displayName";
    public static final String ORDER = "order";
    public static final String REQUIREEVENT = "requireEvent";
    public static final String DELETEASSET = "deleteAsset";
    public static final String EDITASSET = "editAsset";
    public static final String DEFAULTSTATE = "defaultState";

    /**
     * Group Relationship
     */

    public static final String DESCENDANT = "descendant";
    public static final String ANCESTOR = "ancestor";
    public static final String ROOT_OF = "rootOf";

    /**
     * Group Event Capability
     */

    public static final String STATE = "state";
    public static final String GROUP = "group";

    /**
     * group Asset
     */
    public static final String INTERNAL = "internal";

    /**
     * asset group
     */

    public static final String ASSET_URI = "asset_uri";
    public final static String EVENT_URI = "event_uri";

    /**
     * Asset Event
     */
    public final static String EVENT_TYPE = "eventType";
    public final static String EVENT_TYPE_URI = "eventTypeUri";
    public final static String EVENT_TYPE_NAME = "eventTypeName";

    /**
     * Group Level Property
     */

    public static final String CREATEDATE = "createdate";

    /**
     * Group hierarchy
     * 
     */

    public static final String OPTION = "option";

    /**
     * Group Filter Asset
     * 
     */
    public static final String CURRENT_EVENT = "currentEvent";

    public static final String STATE_URI = "stateUri";
    public static final String STATE_NAME = "stateName";

}
