package com.milador.api.core;

/**
 * Thrown when pages cannot be made or read.
 */
public class PageException extends com.milador.api.PageException {

	public PageException(String message) {
		super(message);
	}

	public PageException(String message, Throwable cause) {
		super(message, cause);
	}
}
