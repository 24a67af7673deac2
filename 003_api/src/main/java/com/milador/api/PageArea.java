package com.milador.api;

/**
 * An area of a page, as the servlets see it.
 */
public interface PageArea {

	/**
	 * @return true if the area holds strokes
	 */
	boolean hasPenStrokes();
}
