package com.milador.patterncore;

/**
 * Thrown when the text form of a page address cannot be parsed.
 */
public class MalformedPageAddressException extends Exception {

	public MalformedPageAddressException(String message) {
		super(message);
	}
}
