/*
 * Classifies property values by primitive kind and converts them for storage, reading and
 * querying. BOOLEAN and NUMBER test values by Java type, while STRING and DATE both take Strings
 * and are told apart by an ISO-8601 timestamp pattern. UNDEFINED resolves a value at run time by
 * probing the other constants in a fixed order, so that order decides which kind wins when several
 * accept the same value.
 */
package com.ge.ams.domain.metamodel;

import com.ge.ams.common.InternationalizedException;
import com.ge.ams.common.Message;
import com.ge.ams.common.service.Logger;
import com.ge.ams.common.service.LoggerFactory;
import com.ge.ams.common.util.DateUtil;
import com.ge.ams.domain.asset.AssetFragment;
import com.ge.ams.domain.asset.Binary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The primitive property data types allowed in this system.
 */
public enum Primitive {
	/**
	 * The type is not known up front.
	 * It is resolved at run-time based on the value.
	 */
	UNDEFINED(Object.class) {

		@Override
		boolean isMember(Object value) {
			// True for any Boolean, Number or String, since BINARY accepts every String.
			for (Primitive each : Arrays.asList(BOOLEAN, NUMBER, STRING, DATE, BINARY)) {
				if (each.isMember(value)) return true;
			}
			return false;
		}
		
		@Override
		public List<Object> queryValues(String value) {
			// A kind that cannot parse the text, such as NUMBER on "abc", throws; the error is
			// logged at debug level and that kind adds nothing. Example: "12" yields [12.0, "12"],
			// and "true" yields [true, "true"].
			List<Object> values = new ArrayList<Object>();
			//BINARY is not queried
			for (Primitive each : Arrays.asList(BOOLEAN, NUMBER, STRING, DATE)) {
				List<Object> converted = Collections.emptyList();
				try {
					converted = each.queryValues(value);
				} catch (Exception e) {
					logger.debug(e, "error");
				}
				values.addAll(converted);
			}
			return values;
		}

		@Override
		public Object serialize(Object value) {
			// The first accepting kind wins. An ISO timestamp string lands on DATE, and text
			// longer than AssetFragment.STRING_VALUE_LENGTH is wrapped as BINARY rather than kept
			// as STRING.
			for (Primitive each : Arrays.asList(BOOLEAN, NUMBER, STRING, DATE, BINARY)) {
				if (each.isMember(value)) return each == STRING && representsBinary(value) ? BINARY.serialize(value) : each.serialize(value);
			}
			throw error(value.toString(), " is not a recognized value.");
		}
		
		private boolean representsBinary(Object value) {
			return STRING.isMember(value) && value.toString().length() > AssetFragment.STRING_VALUE_LENGTH;
		}
		
		@Override
		public Object deserialize(Object value) {
			// Binary wrappers are unwrapped to their text; for any other value, only a whole
			// Double is narrowed to Long.
			return value instanceof Binary ? BINARY.deserialize(value) : removeTrailingZero(value);
		}
		
	},
	
	BOOLEAN(Boolean.class) {
		
		@Override
		public Object serialize(Object value) {
			if (!isMember(value)) throw error(value.toString(), " is not a boolean.");
			return value;
		}
		
		@Override
		public Object deserialize(Object value) {
			return value;
		}
		
		public List<Object> queryValues(String value) {
			return "true".equalsIgnoreCase(value) ? Arrays.<Object>asList(true) : "false".equalsIgnoreCase(value) ? Arrays.<Object>asList(false) : Collections.<Object> emptyList();
		}
		
	},

	NUMBER(Number.class) {

		@Override
		public Object serialize(Object value) {
			if (!isMember(value)) throw error(value.toString(), " is not a number.");
			// Any Number is widened to double first, so Integer 5 becomes 5.0 and is then returned
			// as Long 5.
			return removeTrailingZero(((Number) value).doubleValue());
		}

		@Override
		public Object deserialize(Object value) {
			return removeTrailingZero(value);
		}
		
		@Override
		public List<Object> queryValues(String value) {
			// Non-numeric text makes parseDouble throw NumberFormatException; a parsed Double is
			// returned as is, not narrowed to Long.
			return Arrays.<Object>asList(Double.parseDouble(value));
		}
		
	},
	
	STRING(String.class) {

		@Override
		public Object serialize(Object value) {
			if (!isMember(value)) throw error(value.toString(), " ISO date format or number or boolean is not supported as String.");
			return value;
		}

		@Override
		public Object deserialize(Object value) {
			return value;
		}

		@Override
		boolean isMember(Object value) {
			// Rejects ISO-shaped text, so a non-empty String is never both STRING and DATE.
			return super.isMember(value) && !ISO8601_PATTERN.matcher((String) value).matches();
		}
		
		@Override
		public List<Object> queryValues(String value) {
			return isMember(value) ? Arrays.<Object>asList(value) : Collections.<Object> emptyList();
		}
		
	},
	
	DATE(String.class) {

		@Override
		public Object serialize(Object value) {
			if (!isMember(value)) throw error(value.toString(), "Invalid date format");
			return value;
		}

		@Override
		public Object deserialize(Object value) {
			return value;
		}

		@Override
		boolean isMember(Object value) {
			// The empty string is accepted here and also by STRING; ISO-shaped text that DateUtil
			// cannot parse is rejected by both.
			return super.isMember(value) && ((ISO8601_PATTERN.matcher((String) value).matches()
					&& DateUtil.getDateFromISOString((String) value) != null) || ((String) value).isEmpty());
		}
		
		@Override
		public List<Object> queryValues(String value) {
			return isMember(value) ? Arrays.<Object>asList(value) : Collections.<Object> emptyList();
		}
		
	},

	BINARY(String.class) {

		@Override
		public Object serialize(Object value) {
			// Does no membership check; a value that is not a String fails the cast with
			// ClassCastException.
			return new Binary((String)value);
		}

		@Override
		public Object deserialize(Object value) {
			return ((Binary)value).getValue();
		}

		@Override
		public List<Object> queryValues(String value) {
			return Collections.<Object> emptyList();
		}
	};

	/**
	 * 4.0 becomes 4L and 4.5 stays a Double; 1e19 and the infinities stay Double because they fail
	 * the Long.MAX_VALUE bound, and NaN stays Double because it fails the rint comparison.
	 */
	private static Object removeTrailingZero(Object value) {
		if (value instanceof Double) {
			Double doubleValue = (Double)value;
			if (doubleValue == Math.rint(doubleValue) && Math.abs(doubleValue) < Long.MAX_VALUE) {
				return doubleValue.longValue();
			}
		}
		return value;
	}
	
	public abstract Object serialize(Object value);
	
	public abstract Object deserialize(Object value);
	
	abstract public List<Object> queryValues(String value);

	private Class<?> type;
	

	Primitive(Class<?> type) {
		this.type = type;
	}
	
	/**
	 * A null value throws NullPointerException here, so callers must pass a non-null value.
	 */
	boolean isMember(Object value) {
		return type.isAssignableFrom(value.getClass());
	}

	/**
	 * Throws the exception itself, so the throw written at each call site is never reached.
	 */
	InternationalizedException error(String key, String message) {
		throw new InternationalizedException(Message.INVALID_ARGUMENT, key, message);
	}
	
	protected Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Needs a four-digit year; two-digit month, day, hour, minute and second; exactly three
	 * millisecond digits; and a literal Z.
	 */
	private static Pattern ISO8601_PATTERN = Pattern.compile("(\\d{4})-(\\d{2})-(\\d{2})T(\\d{2}):(\\d{2}):(\\d{2})\\.(\\d{3})Z");
}
