package com.milador.api.core;

/**
 * An area of a page as the implementation sees it. The types are 0 for drawing areas, 256 for
 * user areas, 512 for pidget groups and Pidget.getType(id) for pidgets.
 */
public interface PageArea extends com.milador.api.PageArea {

	/**
	 * @return the type of the area
	 */
	int getType();
}
