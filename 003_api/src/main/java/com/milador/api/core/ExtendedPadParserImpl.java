package com.milador.api.core;

import com.milador.patterncore.PageAddress;
import com.milador.patterncore.pad.PadPage;
import com.milador.patterncore.pad.PadParser;

/**
 * The ExtendedPadParser of the plain kinds (single page, several pages, print on demand): page i
 * of the PAD has the address firstPage + i. The other kinds override getPageNumber.
 */
public class ExtendedPadParserImpl implements ExtendedPadParser {

	protected PadParser padParser;

	public ExtendedPadParserImpl(PadParser padParser) {
		this.padParser = padParser;
	}

	public int getNumberOfPages() {
		return padParser.getPages().size();
	}

	public PadParserPage getPadParserPage(int pageNumber) throws IllegalValueException {
		if (pageNumber < 0 || pageNumber >= getNumberOfPages()) {
			throw new IllegalValueException("No page " + pageNumber + " in PAD " + padParser.getName());
		}
		return new PadParserPageImpl(padParser, (PadPage) padParser.getPages().get(pageNumber));
	}

	public PadParserPage getPadParserPage(PageAddress pageAddress) throws IllegalValueException {
		int pageNumber = getPageNumber(pageAddress.longValue() - padParser.getFirstPage().longValue());
		if (pageNumber < 0) {
			throw new IllegalValueException("Page address " + pageAddress + " not in PAD " + padParser.getName());
		}
		return getPadParserPage(pageNumber);
	}

	/**
	 * @param offset the page address minus the PAD's first page address
	 * @return the index of the PAD's page that the address has, -1 if none
	 */
	protected int getPageNumber(long offset) {
		return offset < 0 || offset >= getNumberOfPages() ? -1 : (int) offset;
	}
}
