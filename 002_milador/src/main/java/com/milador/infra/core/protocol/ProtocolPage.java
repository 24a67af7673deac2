package com.milador.infra.core.protocol;

import com.milador.patterncore.PageAddress;

/**
 * One page of a pen protocol request: its page address, its flags, its stroke data
 * and the pidget records that the pen sent with it (pidget id and value, in the order read).
 */
public interface ProtocolPage {

	/**
	 * @return The page address of the page.
	 */
	PageAddress getPageAddress();

	/**
	 * @return The page flags.
	 */
	byte getFlags();

	/**
	 * @return The stroke data of the page (the raw bytes the pen sent).
	 */
	byte[] getStrokesData();

	/**
	 * Replaces the stroke data and the flags of the page.
	 *
	 * @param strokesData The new stroke data.
	 * @param flags The new page flags.
	 */
	void putStrokesData(byte[] strokesData, byte flags);

	/**
	 * @return The number of pidget records of the page.
	 */
	int getPidgetCount();

	/**
	 * @param index Index of the pidget record, 0 to getPidgetCount() - 1.
	 * @return The pidget id of the record.
	 */
	short getPidgetId(int index);

	/**
	 * @param index Index of the pidget record, 0 to getPidgetCount() - 1.
	 * @return The value of the record.
	 */
	Value getPidgetValue(int index);
}
