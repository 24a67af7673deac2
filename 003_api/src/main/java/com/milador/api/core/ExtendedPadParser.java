package com.milador.api.core;

import com.milador.patterncore.PageAddress;

/**
 * A parsed PAD that answers which of its pages a page address has; how depends on the PAD's kind
 * (ExtendedPadParserFactory picks the implementation).
 */
public interface ExtendedPadParser {

	/**
	 * @return the number of pages of the PAD
	 */
	int getNumberOfPages();

	/**
	 * @param pageNumber the index of a page of the PAD, from 0
	 * @return that page
	 * @throws IllegalValueException if the PAD has no page of that index
	 */
	PadParserPage getPadParserPage(int pageNumber) throws IllegalValueException;

	/**
	 * @param pageAddress a page address
	 * @return the page of the PAD that the address has
	 * @throws IllegalValueException if the address has no page of the PAD
	 */
	PadParserPage getPadParserPage(PageAddress pageAddress) throws IllegalValueException;
}
