package com.milador.api;

/**
 * The data that identifies a pen.
 */
public interface PenData {

	/**
	 * @return the pen's serial
	 */
	String getPenSerial();
}
