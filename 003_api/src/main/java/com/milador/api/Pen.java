package com.milador.api;

import java.util.Iterator;

/**
 * The pen data of one request or PGC file, as the servlets see it.
 */
public interface Pen {

	/**
	 * Names the application whose PAD gives the pages their layout.
	 *
	 * @param applicationName the name the PAD was loaded under
	 * @throws APIException if the name may not be set or no PAD is registered under it
	 */
	void setApplicationName(String applicationName) throws APIException;

	/**
	 * @param id the property id
	 * @return the property as text, one element per item of an array property
	 * @throws NoSuchPropertyException if the pen did not send the property
	 */
	String[] getProperty(short id) throws NoSuchPropertyException;

	/**
	 * @return the data that identifies the pen
	 */
	PenData getPenData();

	/**
	 * @return the page address of the pidget that triggered the request, as text
	 */
	String getMagicBoxPage();

	/**
	 * @return an Iterator over the Pages of the pen
	 * @throws PageException if the pages cannot be built
	 */
	Iterator getPages() throws PageException;
}
