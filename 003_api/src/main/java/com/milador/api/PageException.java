package com.milador.api;

/**
 * Thrown when the pages of a pen or their strokes cannot be read.
 */
public class PageException extends APIException {

	public PageException(String message) {
		super(message);
	}

	public PageException(String message, Throwable cause) {
		super(message, cause);
	}
}
