package com.milador.api.core;

/**
 * Thrown when a page cannot be created; getInfo tells which page and why.
 */
public class PageCreationException extends APIException {

	public PageCreationException(String info, Throwable cause) {
		super(info, cause);
	}

	/**
	 * @return the text given when the exception was made
	 */
	public String getInfo() {
		return getMessage();
	}
}
