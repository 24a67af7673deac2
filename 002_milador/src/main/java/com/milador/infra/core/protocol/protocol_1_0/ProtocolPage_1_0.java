/*
 * Holds one page of a 1.0 request: a fixed page address, flags and stroke data that are replaced
 * together, and pidget records kept as two parallel lists. addPidget fills both lists in step, so
 * index i of each list belongs to the same record.
 */
package com.milador.infra.core.protocol.protocol_1_0;

import com.milador.infra.core.protocol.ProtocolPage;
import com.milador.infra.core.protocol.Value;
import com.milador.patterncore.PageAddress;

import java.util.ArrayList;

/**
 * A page of a pen protocol 1.0 request.
 */
class ProtocolPage_1_0 implements ProtocolPage {

	private final PageAddress pageAddress;
	private byte flags;
	private byte[] strokesData;
	/**
	 * Parallel to pidgetValues, with the same length and order; only addPidget adds to either
	 * list.
	 */
	private final ArrayList pidgetIds = new ArrayList();
	private final ArrayList pidgetValues = new ArrayList();

	ProtocolPage_1_0(PageAddress pageAddress, byte flags, byte[] strokesData) {
		this.pageAddress = pageAddress;
		this.flags = flags;
		this.strokesData = strokesData;
	}

	/**
	 * Appends a pidget record.
	 */
	void addPidget(short pidgetId, Value value) {
		pidgetIds.add(new Short(pidgetId));
		pidgetValues.add(value);
	}

	public PageAddress getPageAddress() {
		return pageAddress;
	}

	public byte getFlags() {
		return flags;
	}

	public byte[] getStrokesData() {
		return strokesData;
	}

	public void putStrokesData(byte[] strokesData, byte flags) {
		this.strokesData = strokesData;
		this.flags = flags;
	}

	public int getPidgetCount() {
		return pidgetIds.size();
	}

	/**
	 * An index outside 0 to getPidgetCount() - 1 throws IndexOutOfBoundsException from the
	 * ArrayList.
	 */
	public short getPidgetId(int index) {
		return ((Short) pidgetIds.get(index)).shortValue();
	}

	public Value getPidgetValue(int index) {
		return (Value) pidgetValues.get(index);
	}
}
