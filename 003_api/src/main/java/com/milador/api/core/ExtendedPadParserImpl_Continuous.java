package com.milador.api.core;

import com.milador.patterncore.pad.PadParser;

/**
 * The ExtendedPadParser of a continuous PAD: from its first page address on, its pages repeat in
 * turn (page address firstPage + i has page i modulo the number of pages).
 */
public class ExtendedPadParserImpl_Continuous extends ExtendedPadParserImpl {

	public ExtendedPadParserImpl_Continuous(PadParser padParser) {
		super(padParser);
	}

	protected int getPageNumber(long offset) {
		return offset < 0 ? -1 : (int) (offset % getNumberOfPages());
	}
}
