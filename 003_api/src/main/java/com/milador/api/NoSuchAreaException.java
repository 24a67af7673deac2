package com.milador.api;

/**
 * Thrown when a page has no area of the name asked for.
 */
public class NoSuchAreaException extends APIException {

	public NoSuchAreaException(String message) {
		super(message);
	}
}
