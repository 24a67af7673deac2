package com.milador.api.core;

import com.milador.patterncore.pad.PadAbstractArea;
import com.milador.patterncore.pad.PadPosition;

import java.util.Map;

/**
 * An area of a PAD page as the areas of a page use it. Its origin on the page is
 * position + pad area - offset area (left and top each).
 */
public interface PadParserArea {

	/**
	 * @return the area of the PAD
	 */
	PadAbstractArea getPadArea();

	/**
	 * @param key an attribute name
	 * @return the value of the area's attribute of that name, null if it has none
	 */
	String getAttribute(String key);

	/**
	 * @return the area's attributes, name to value
	 */
	Map getAttributes();

	/**
	 * @return the bounds of the area in its layout
	 */
	Bounds getBounds();

	/**
	 * @return the position of the area on the page
	 */
	PadPosition getPadPosition();

	/**
	 * @return the area whose left and top are taken from the position's
	 */
	PadAbstractArea getOffsetArea();
}
