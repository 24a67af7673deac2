package com.milador.api.core;

/**
 * A page as the implementation sees it; PageImpl and EmptyPageImpl implement it.
 */
public interface Page extends com.milador.api.Page {

	/**
	 * @return the strokes of the page followed by those of its attachments
	 * @throws PageException if the strokes cannot be read
	 */
	PenStrokes getPenStrokesAndAttachmentStrokes() throws PageException;

	/**
	 * @param name the name of an area of this page
	 * @return the area of that name
	 * @throws NoSuchAreaException if the page has no area of that name
	 */
	PageArea getPageArea(String name) throws NoSuchAreaException;

	/**
	 * @return an Iterator over the PageAreas of the page's pidgets
	 */
	java.util.Iterator getPidgetAreas();

	/**
	 * @return true if the page holds no strokes
	 */
	boolean isEmpty();

	/**
	 * @param penStrokes strokes of this page
	 * @return a page like this one that holds only the given strokes (a page of a logical book)
	 */
	Page createLogicalPage(PenStrokes penStrokes) throws PageException, IllegalValueException;
}
