package com.milador.api.core;

/**
 * Thrown when pens or strokes cannot be merged.
 */
public class MergeException extends APIException {

	public MergeException(String message) {
		super(message);
	}

	public MergeException(String message, Throwable cause) {
		super(message, cause);
	}
}
