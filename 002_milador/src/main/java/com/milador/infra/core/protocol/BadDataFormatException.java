package com.milador.infra.core.protocol;

/**
 * Thrown when bytes or text do not have the layout of a value.
 */
public class BadDataFormatException extends Exception {
	public BadDataFormatException(String message) {
		super(message);
	}
}
