package com.milador.api.core;

/**
 * Thrown when an area or value has another type than asked for.
 */
public class WrongTypeException extends APIException {

	public WrongTypeException(String message) {
		super(message);
	}

	public WrongTypeException(String message, Throwable cause) {
		super(message, cause);
	}
}
