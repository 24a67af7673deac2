package com.milador.patterncore;

/**
 * Pidget ids. The high byte of an id is the pidget's type, e.g. 3 for ICR fields, the only pidgets
 * that carry a value.
 */
public class Pidget {

	/** Book pidgets: they act on the whole book their page belongs to. */
	public static final int TYPE_BOOK = 4;

	private Pidget() {
	}

	/**
	 * Returns the type of a pidget id, its high byte.
	 */
	public static int getType(short id) {
		return (id >> 8) & 0xFF;
	}

	/**
	 * Tells whether a pidget id is a book pidget.
	 */
	public static boolean isBookPidget(short id) {
		return getType(id) == TYPE_BOOK;
	}
}
