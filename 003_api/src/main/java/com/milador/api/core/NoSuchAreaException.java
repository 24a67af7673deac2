package com.milador.api.core;

/**
 * Thrown when a page has no area of the name asked for.
 */
public class NoSuchAreaException extends com.milador.api.NoSuchAreaException {

	public NoSuchAreaException(String message) {
		super(message);
	}
}
