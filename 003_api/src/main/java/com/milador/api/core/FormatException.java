package com.milador.api.core;

/**
 * Thrown when a value given to the pen has a bad format.
 */
public class FormatException extends APIException {

	public FormatException(String message) {
		super(message);
	}

	public FormatException(String message, Throwable cause) {
		super(message, cause);
	}
}
