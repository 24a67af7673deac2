package com.milador.api.core;

import com.milador.patterncore.pad.PadParser;

/**
 * A loaded print-on-demand PAD (type 2): its pages are printed from the page address that the pen
 * sends as push data, so a page's number is its offset from that address.
 */
public class PadParserStorageImpl_PoD extends PadParserStorageImpl {

	public PadParserStorageImpl_PoD(PadParser padParser) throws IllegalValueException {
		super(padParser);
	}

	public int getType() {
		return 2;
	}

	/**
	 * @return the number of pages of the PAD
	 */
	public int getNumberOfPages() {
		return getExtendedPadParser().getNumberOfPages();
	}
}
