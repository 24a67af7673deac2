package com.milador.infra.core.pensoftware;

/**
 * Thrown when the pen software has no such property or feature.
 */
public class NotSupportedException extends Exception {
	public NotSupportedException(String message) {
		super(message);
	}
}
