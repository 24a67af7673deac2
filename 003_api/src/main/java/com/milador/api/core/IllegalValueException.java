package com.milador.api.core;

/**
 * Thrown when a value is not allowed, e.g. an unknown page or PAD kind.
 */
public class IllegalValueException extends APIException {

	public IllegalValueException(String message) {
		super(message);
	}

	public IllegalValueException(String message, Throwable cause) {
		super(message, cause);
	}
}
