package com.milador.api;

/**
 * Thrown when a pen cannot be created from its data.
 */
public class PenCreationException extends APIException {

	public PenCreationException(String message) {
		super(message);
	}

	public PenCreationException(String message, Throwable cause) {
		super(message, cause);
	}
}
