package com.milador.api.core;

/**
 * Thrown when a pen has no page of the address asked for.
 */
public class NoSuchPageException extends APIException {

	public NoSuchPageException(String message) {
		super(message);
	}
}
