package com.ge.ams.repository.sql;

import com.ge.ams.common.Checks;
import com.ge.ams.common.Message;
import com.ge.ams.domain.Identifier;

/**
 * Holds only static checks and no instance state.
 */
public abstract class RepositoryHelper {

	/**
	 * A null identifier is reported as UNPROCESSABLE_ENTITY; otherwise the external id is
	 * returned, not the URI.
	 */
	public static String validateIdentifier(Identifier identifier) {
		Checks.checkForError(identifier != null, Message.UNPROCESSABLE_ENTITY,
				"Invalid null identifier");
		return identifier.getExternalId();
	}

	/**
	 * Same null check as validateIdentifier, but it returns the identifier's URI.
	 */
	public static String validateUriIdentifier(Identifier identifier) {
		Checks.checkForError(identifier != null, Message.UNPROCESSABLE_ENTITY,
				"Invalid null identifier");
		return identifier.getUri();
	}

	/**
	 * Ensures that the specified name is not null.
	 * 
	 * @param name
	 *            The name to validate.
	 * @return the validated name
	 */
	public static String validateName(String name) {
		// Only null is rejected, so an empty name passes. For null the message reads "Invalid
		// name: null".
		Checks.checkForError(name != null, Message.UNPROCESSABLE_ENTITY,
				String.format("Invalid name: %s", name));
		return name;
	}
}
