package com.milador.infra.core.security;

/**
 * Thrown when a key cannot decrypt content meant for another key.
 */
public class ContentNotDecryptedException extends Exception {

	public ContentNotDecryptedException(String message, Throwable cause) {
		super(message, cause);
	}
}
