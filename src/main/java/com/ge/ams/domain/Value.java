/*
 * Holds a value with a separate flag, so callers can mark a value explicitly null regardless of
 * its content.
 */
package com.ge.ams.domain;

public class Value<T> {

		private T value;
		private boolean isNull;
		
		public Value(T value, boolean isNull) {
			this.value = value;
			this.isNull = isNull;
		}

		public T getValue() {
			return this.value;
		}
		
		public boolean isNull() {
			return this.isNull;
		}
}
