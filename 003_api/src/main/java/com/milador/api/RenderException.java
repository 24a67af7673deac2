package com.milador.api;

/**
 * Thrown when an area cannot be rendered.
 */
public class RenderException extends APIException {

	public RenderException(String message, Throwable cause) {
		super(message, cause);
	}
}
