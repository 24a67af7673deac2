package com.milador.api;

/**
 * Thrown when an operation is not allowed on the object.
 */
public class NotAllowedException extends APIException {

	public NotAllowedException(String message) {
		super(message);
	}
}
