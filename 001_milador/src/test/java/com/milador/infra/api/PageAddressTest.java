package com.milador.infra.api;

import static org.junit.Assert.*;

import org.junit.Test;

public class PageAddressTest {
	/** The text form segment.shelf.book.page and the long form convert both ways. */
	@Test
	public void textAndLong() {
		long address = PageAddress.valueOf("4095.65535.4095.4095");
		assertEquals(0xFFFFFFFFFFFFFL, address);
		assertEquals("4095.65535.4095.4095", PageAddress.toString(address));
		assertEquals((1L << 40) | (2L << 24) | (3L << 12) | 4, PageAddress.valueOf("1.2.3.4"));
		assertEquals(1, PageAddress.getSegment(PageAddress.valueOf("1.2.3.4")));
	}
}
