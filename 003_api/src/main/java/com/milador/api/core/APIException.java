package com.milador.api.core;

/**
 * Base of the core exceptions that have no API namesake.
 */
public class APIException extends com.milador.api.APIException {

	public APIException(String message) {
		super(message);
	}

	public APIException(String message, Throwable cause) {
		super(message, cause);
	}
}
