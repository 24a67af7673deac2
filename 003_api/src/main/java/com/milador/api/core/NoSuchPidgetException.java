package com.milador.api.core;

/**
 * Thrown when a page has no pidget of the id asked for.
 */
public class NoSuchPidgetException extends APIException {

	public NoSuchPidgetException(String message) {
		super(message);
	}
}
