package com.milador.patterncore;

/**
 * A pidget on a page: the page address and the pidget id.
 */
public class PidgetAddress {

	private PageAddress pageAddress;
	private short pidgetId;

	public PidgetAddress(PageAddress pageAddress, short pidgetId) {
		this.pageAddress = pageAddress;
		this.pidgetId = pidgetId;
	}

	public PageAddress getPageAddress() {
		return pageAddress;
	}

	public short getPidgetId() {
		return pidgetId;
	}
}
