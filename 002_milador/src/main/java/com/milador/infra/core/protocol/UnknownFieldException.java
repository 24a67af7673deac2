package com.milador.infra.core.protocol;

/**
 * Thrown when a request does not hold the field (e.g. the property) asked for.
 */
public class UnknownFieldException extends Exception {

	public UnknownFieldException(String message) {
		super(message);
	}
}
