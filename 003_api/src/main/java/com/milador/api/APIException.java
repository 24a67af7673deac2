package com.milador.api;

/**
 * Base of the exceptions the API throws; the core exceptions extend it too.
 */
public class APIException extends Exception {

	public APIException(String message) {
		super(message);
	}

	public APIException(String message, Throwable cause) {
		super(message, cause);
	}
}
