package com.milador.api.core;

/**
 * Thrown when a pen cannot be created from its data.
 */
public class PenCreationException extends com.milador.api.PenCreationException {

	public PenCreationException(String message) {
		super(message);
	}

	public PenCreationException(String message, Throwable cause) {
		super(message, cause);
	}
}
