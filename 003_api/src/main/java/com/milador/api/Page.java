package com.milador.api;

import java.util.Map;

/**
 * A page of a pen's data, as the servlets see it.
 */
public interface Page {

	/**
	 * @return the page address in its text form
	 */
	String getPageAddress();

	/**
	 * @return the name the PAD gives this page
	 */
	String getPageName();

	/**
	 * @return the attributes common to the pages of the PAD
	 */
	Map getPagesAttributes();

	/**
	 * @param name the name of an area of this page
	 * @return the area of that name
	 * @throws NoSuchAreaException if the page has no area of that name
	 */
	PageArea getPageArea(String name) throws NoSuchAreaException;

	/**
	 * @return the strokes of this page
	 * @throws PageException if the strokes cannot be read
	 */
	PenStrokes getPenStrokes() throws PageException;
}
