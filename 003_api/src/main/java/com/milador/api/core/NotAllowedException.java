package com.milador.api.core;

/**
 * Thrown when an operation is not allowed on the pen.
 */
public class NotAllowedException extends com.milador.api.NotAllowedException {

	public NotAllowedException(String message) {
		super(message);
	}
}
