package com.milador.patterncore;

/**
 * Thrown when a licence key does not decode.
 */
public class InvalidLicenseException extends Exception {

	public InvalidLicenseException(String message) {
		super(message);
	}
}
