package com.milador.infra.core.protocol;

import com.milador.patterncore.PageAddress;

/**
 * The client side of one pen protocol version: builds the parts of a request.
 */
public interface ClientProtocolDriver {

	/**
	 * Creates an empty page (no stroke data, flags 0, no pidget records).
	 *
	 * @param pageAddress The page address of the page.
	 * @return The new page.
	 */
	ProtocolPage createPage(PageAddress pageAddress);
}
