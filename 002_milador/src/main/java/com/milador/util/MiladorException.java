package com.milador.util;

/**
 * Base class of the SDK's own checked exceptions.
 */
public class MiladorException extends Exception {
	public MiladorException(String message) {
		super(message);
	}
}
