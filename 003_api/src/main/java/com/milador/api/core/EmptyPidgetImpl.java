package com.milador.api.core;

/**
 * The area of a pidget of an empty page. EmptyAreaImpl already takes the id and type from the
 * pidget; EmptyPageImpl keeps its pidgets as this class.
 */
public class EmptyPidgetImpl extends EmptyAreaImpl {

	/**
	 * @param padParserArea a pidget area of the PAD page
	 */
	public EmptyPidgetImpl(PadParserArea padParserArea) {
		super(padParserArea);
	}
}
