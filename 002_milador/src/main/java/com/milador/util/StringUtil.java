package com.milador.util;

/**
 * String helpers.
 */
public class StringUtil {
	/**
	 * Replaces every occurrence of a text in a string, e.g. replace(".txt", null, "a.txt") gives "a".
	 *
	 * @param find the text to replace (not empty)
	 * @param replacement what replaces it; null replaces it by nothing
	 * @param source the string to search
	 * @return the string with the replacements made
	 */
	public static String replace(String find, String replacement, String source) {
		if (replacement == null) {
			replacement = "";
		}
		StringBuffer res = new StringBuffer();
		int from = 0;
		for (int at = source.indexOf(find); at != -1; at = source.indexOf(find, from)) {
			res.append(source.substring(from, at)).append(replacement);
			from = at + find.length();
		}
		return res.append(source.substring(from)).toString();
	}
}
