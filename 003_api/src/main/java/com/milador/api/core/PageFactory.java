package com.milador.api.core;

import com.milador.infra.core.protocol.ProtocolPage;
import com.milador.patterncore.PageAddress;
import com.milador.patterncore.pad.PadParser;

/**
 * Builds the pages of a pen from its protocol pages and the PAD. The transaction and pen ids the
 * pen passes are not used by the pages; the time difference is given to their strokes.
 */
public class PageFactory {

	private PageFactory() {
	}

	/**
	 * A page laid out by a PAD file registered for its address, or by the default PAD.
	 *
	 * @param isDummyPad true for the default PAD, whose first page lays out every address
	 * @throws PageCreationException if the PAD does not hold the page's address
	 */
	public static Page create(PenImpl pen, PadParser padParser, ProtocolPage protocolPage, long strokeTransactionId,
			long strokePenId, long strokeTimeDiff, boolean isDummyPad) throws PageCreationException {
		try {
			ExtendedPadParser extendedPadParser = ExtendedPadParserFactory.create(padParser, isDummyPad);
			return new PageImpl(pen, extendedPadParser.getPadParserPage(protocolPage.getPageAddress()),
					protocolPage.getPageAddress(), protocolPage, strokeTimeDiff);
		} catch (IllegalValueException e) {
			throw new PageCreationException("No page " + protocolPage.getPageAddress() + " in PAD " + padParser.getName(), e);
		}
	}

	/**
	 * A page of a print-on-demand PAD, by its page number.
	 *
	 * @throws PageCreationException if the PAD has no page of that number
	 */
	public static Page create(PenImpl pen, PadParserStorage padParserStorage, PageAddress pageAddress, ProtocolPage protocolPage,
			int pageNumber, long strokeTransactionId, long strokePenId, long strokeTimeDiff) throws PageCreationException {
		try {
			return new PageImpl(pen, padParserStorage.getExtendedPadParser().getPadParserPage(pageNumber), pageAddress,
					protocolPage, strokeTimeDiff);
		} catch (IllegalValueException e) {
			throw new PageCreationException("No page " + pageNumber + " in the PAD for page " + pageAddress, e);
		}
	}

	/**
	 * A page laid out by the PAD page that the given address has; an UndefinedPage if the PAD
	 * holds no page of that address.
	 *
	 * @param pageAddress the address to find the PAD page by (the page's own or the trigger's)
	 */
	public static Page create(PenImpl pen, PadParserStorage padParserStorage, PageAddress pageAddress, ProtocolPage protocolPage,
			long strokeTransactionId, long strokePenId, long strokeTimeDiff) throws PageCreationException {
		PadParserPage padParserPage;
		try {
			padParserPage = padParserStorage.getExtendedPadParser().getPadParserPage(pageAddress);
		} catch (IllegalValueException e) {
			return new UndefinedPage(pen, protocolPage.getPageAddress(), protocolPage, strokeTimeDiff);
		}
		return new PageImpl(pen, padParserPage, protocolPage.getPageAddress(), protocolPage, strokeTimeDiff);
	}

	/**
	 * An empty page of a print-on-demand PAD: a page of the PAD that the pen sent no data for.
	 *
	 * @throws IllegalValueException if the PAD has no page of that number
	 */
	public static Page createEmptyPage(PadParserStorage padParserStorage, PageAddress pageAddress, int pageNumber) throws IllegalValueException {
		return new EmptyPageImpl(padParserStorage.getExtendedPadParser().getPadParserPage(pageNumber), pageAddress, pageNumber);
	}
}
