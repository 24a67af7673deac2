package com.milador.api.core;

/**
 * Thrown when a pen has no property of the id asked for.
 */
public class NoSuchPropertyException extends com.milador.api.NoSuchPropertyException {

	public NoSuchPropertyException(String message) {
		super(message);
	}
}
