/*
 * String keys shared by the service classes, naming metamodel object kinds and validation terms,
 * plus the text used for a null value.
 */
package com.ge.ams.me.services;

public interface ServiceConstants {

	String ENUM = "enum";
	String RANGE = "range";
	String ATTRIBUTE = "attribute";
	String TYPE = "type";
	String ASSET = "asset";
	String TOLERATE = "tolerate";
	String INVALID_NULL_VALUE = "Invalid value null.";
	String PART = "part";
	String CLASSIFICATION = "classification";
	String METER = "meter";
	String GROUP = "group";
	String STATE = "state";
	String EVENT_TYPE = "eventtype";
	String EVENT = "event";
}
