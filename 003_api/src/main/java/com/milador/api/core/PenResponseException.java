package com.milador.api.core;

/**
 * Thrown when a response to the pen cannot be made.
 */
public class PenResponseException extends APIException {

	public PenResponseException(String message, Throwable cause) {
		super(message, cause);
	}
}
