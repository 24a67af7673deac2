package com.milador.api.core;

import com.milador.patterncore.pad.PadPage;

import java.util.Iterator;
import java.util.Map;

/**
 * A page of a PAD as the pages of a pen use it: its attributes, the attributes common to the
 * PAD's pages, its PadPage and its areas as PadParserAreas.
 */
public interface PadParserPage {

	/**
	 * @param key an attribute name
	 * @return the value of the page's attribute of that name, null if it has none
	 */
	String getAttribute(String key);

	/**
	 * @return the page's own attributes, name to value
	 */
	Map getPageAttributes();

	/**
	 * @return the attributes common to the PAD's pages, name to value
	 */
	Map getPagesAttributes();

	/**
	 * @return the page of the PAD
	 */
	PadPage getPadPage();

	/**
	 * @return an Iterator over the PadParserAreas of the page's drawing areas
	 */
	Iterator getDrawingAreas();

	/**
	 * @return an Iterator over the PadParserAreas of the page's user areas
	 */
	Iterator getUserAreas();

	/**
	 * @return an Iterator over the PadParserAreas of the page's pidget groups
	 */
	Iterator getPidgetGroups();

	/**
	 * @return an Iterator over the PadParserAreas of the page's pidgets and compact pen pidgets,
	 *         those of its pidget groups included
	 */
	Iterator getPidgets();
}
