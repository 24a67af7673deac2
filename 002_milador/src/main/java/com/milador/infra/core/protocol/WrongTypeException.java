package com.milador.infra.core.protocol;

/**
 * Thrown when a value is read as a type it does not hold.
 */
public class WrongTypeException extends Exception {
	/**
	 * @param requested the type asked for, e.g. "boolean"
	 * @param actual the type the value holds, e.g. "unicode"
	 */
	public WrongTypeException(String requested, String actual) {
		super("Requested " + requested + " from a value of type " + actual);
	}
}
