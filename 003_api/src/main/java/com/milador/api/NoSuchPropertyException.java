package com.milador.api;

/**
 * Thrown when a pen has no property of the id asked for.
 */
public class NoSuchPropertyException extends APIException {

	public NoSuchPropertyException(String message) {
		super(message);
	}
}
