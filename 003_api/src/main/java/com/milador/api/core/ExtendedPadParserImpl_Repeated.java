package com.milador.api.core;

import com.milador.patterncore.pad.PadParser;

/**
 * The ExtendedPadParser of a repeated PAD: its page is printed on every page address.
 */
public class ExtendedPadParserImpl_Repeated extends ExtendedPadParserImpl {

	public ExtendedPadParserImpl_Repeated(PadParser padParser) {
		super(padParser);
	}

	protected int getPageNumber(long offset) {
		return 0;
	}
}
