package com.milador.api.core;

/**
 * Thrown when a permission is missing.
 */
public class NoSuchPermissionException extends APIException {

	public NoSuchPermissionException(String message) {
		super(message);
	}
}
