package com.milador.api.core;

import com.milador.patterncore.PageAddress;

/**
 * A loaded PAD, as PenHome keeps it for an application.
 */
public interface PadParserStorage {

	/**
	 * @return how pen data finds its pages: 1 (repeated PAD: by the trigger page address),
	 *         2 (print on demand: by the offset from the push data page address) or 5 (by the
	 *         page's own address)
	 */
	int getType();

	/**
	 * @param pageAddress the trigger page address of a pen
	 * @return the licence of the PAD, or null if it has none
	 */
	LicenseData getLicenseData(PageAddress pageAddress);

	/**
	 * @return the PAD, which answers which of its pages a page address or number has
	 */
	ExtendedPadParser getExtendedPadParser();
}
