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

	/**
	 * @return the pidget id of a pidget area, -1 for other areas
	 */
	short getPidgetId();

	/**
	 * @param translate true for strokes moved to the origin of the area, false for page coordinates
	 * @return the strokes of the area
	 * @throws PageAreaException if the strokes cannot be read
	 */
	PenStrokes getPenStrokes(boolean translate) throws PageAreaException;
}
