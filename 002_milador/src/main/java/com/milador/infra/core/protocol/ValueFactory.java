package com.milador.infra.core.protocol;

/**
 * Makes protocol values and maps type names to type codes.
 */
public class ValueFactory {
	/**
	 * The type code for "ANY", "" and every other name without a type of its own. PropertySet
	 * gives the same code to a data array without a member type.
	 */
	public static final int ANY = 15;

	/**
	 * Type names, indexed by their type code.
	 */
	private static final String[] TYPE_NAMES = { "NULL", "BOOLEAN", "BYTE", "SHORT", "INT", "LONG",
		"UNICODE", "BINARY", "VALUE_ARRAY", "DATA_ARRAY" };

	/**
	 * Returns the type code of a type name such as "LONG" or "DATA_ARRAY"; ANY for any other
	 * name, null included. Never throws: PropertySet calls it from its static initialiser.
	 */
	public static int typeFromString(String type) {
		for (int i = 0; i < TYPE_NAMES.length; i++) {
			if (TYPE_NAMES[i].equals(type)) {
				return i;
			}
		}
		return ANY;
	}

	/**
	 * Returns a unicode value holding the text.
	 */
	public static Value createUnicode(String text) {
		return new ValueImpl(com.milador.infra.value.Value.createUnicode(text));
	}
}
