package com.milador.api.core;

/**
 * Thrown when an operation on a page area fails.
 */
public class PageAreaException extends APIException {

	public PageAreaException(String message) {
		super(message);
	}

	public PageAreaException(String message, Throwable cause) {
		super(message, cause);
	}
}
