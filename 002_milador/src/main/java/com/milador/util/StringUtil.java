package com.milador.util;

/**
 * String helpers.
 */
public class StringUtil {
	/**
	 * Replaces every occurrence of a text in a string, e.g. replace(".txt", null, "a.txt") gives "a".
	 *
	 * @param find the text to replace
	 * @param replacement what replaces it; null replaces it by nothing
	 * @param source the string to search
	 * @return the string with the replacements made
	 */
	public static String replace(String find, String replacement, String source) {
		return source.replace(find, replacement == null ? "" : replacement);
	}
}
