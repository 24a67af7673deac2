package com.milador.api.core;

import com.milador.patterncore.pad.PadParser;

/**
 * The ExtendedPadParser of an application's default PAD: every page address has its first page.
 */
public class ExtendedPadParserImpl_DefaultPad extends ExtendedPadParserImpl {

	public ExtendedPadParserImpl_DefaultPad(PadParser padParser) {
		super(padParser);
	}

	protected int getPageNumber(long offset) {
		return 0;
	}
}
