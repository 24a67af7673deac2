package com.milador.api.core;

import com.milador.patterncore.pad.PadParser;

/**
 * Tells the kind of a PAD from its type attribute (and, for forms, its number of pages).
 */
public class PadParserType {

	public static final int UNKNOWN = 0;
	public static final int SINGLE_PAGE = 1;
	public static final int MULTIPLE_PAGES = 2;
	public static final int PRINT_ON_DEMAND = 3;
	public static final int REPEATED = 4;
	public static final int CONTINUOUS = 6;

	private PadParserType() {
	}

	/**
	 * @param padParser a parsed PAD
	 * @return SINGLE_PAGE or MULTIPLE_PAGES for a form, PRINT_ON_DEMAND for pod, REPEATED,
	 *         CONTINUOUS, or UNKNOWN for any other type
	 */
	public static int classify(PadParser padParser) {
		String type = padParser.getType();
		if (type.equals("form")) {
			return padParser.getPages().size() == 1 ? SINGLE_PAGE : MULTIPLE_PAGES;
		} else if (type.equals("pod")) {
			return PRINT_ON_DEMAND;
		} else if (type.equals("repeated")) {
			return REPEATED;
		} else if (type.equals("continuous")) {
			return CONTINUOUS;
		}
		return UNKNOWN;
	}
}
