/*
 * Checks pages of a print-on-demand PAD that hold no pen data: their names, attributes, image,
 * bounds and emptiness, the areas found by name with their types, ids and counts, and the errors
 * of pidget and area lookups. Each page comes from a fresh parse.
 */
package com.milador.api.core;

import static org.junit.Assert.*;

import com.milador.patterncore.PageAddress;
import com.milador.patterncore.pad.PadParser;

import java.util.Iterator;

import org.junit.Test;

/**
 * An empty page of a print-on-demand PAD (a page the pen data does not hold).
 */
public class EmptyPageImplTest {

	/**
	 * Parses the PAD resource anew on each call, takes the parser page for the address and wraps
	 * it with the given page number.
	 */
	static EmptyPageImpl page(String address, int pageNumber) throws Exception {
		PadParser padParser = new PadParser(EmptyPageImplTest.class.getResourceAsStream("/padfile/pod.pad"));
		PageAddress pageAddress = new PageAddress(address);
		return new EmptyPageImpl(ExtendedPadParserFactory.create(padParser).getPadParserPage(pageAddress),
				pageAddress, pageNumber);
	}

	@Test
	public void emptyPageOfPrintOnDemandPad() throws Exception {
		EmptyPageImpl page = page("1.2.3.10", 0);
		assertEquals("1.2.3.10", page.getPageAddress());
		assertEquals("survey_1", page.getPageName());
		assertEquals("front", page.getAttribute("side"));
		assertEquals("sv", page.getPagesAttributes().get("filename.prefix"));
		assertEquals("survey1.png", page.getImage());
		assertEquals(990, (int) page.getBounds().getHeight());
		assertTrue(page.isEmpty());
		// An empty page gives null, not an empty collection, for its strokes.
		assertNull(page.getPenStrokes());
		assertEquals("survey_2", page("1.2.3.11", 1).getPageName());

		// every kind of area by name, with its type and id
		assertEquals(0, page.getPageArea("sketch").getType());
		assertEquals(256, page.getPageArea("notes").getType());
		assertEquals(512, page.getPageArea("boxes").getType());
		// Pidget id 800 comes back in the next test, where its value reads as the empty string.
		EmptyAreaImpl zip = (EmptyAreaImpl) page.getPageArea("zip");
		assertTrue(zip instanceof EmptyPidgetImpl);
		assertEquals(3, zip.getType());
		assertEquals(800, zip.getId());
		assertEquals(4, page.getPageArea("send").getType());
		assertEquals(1, page.getPageArea("yes").getType());
		assertFalse(zip.hasPenStrokes());

		// bounds: the area's left and top, both extents inclusive
		Bounds bounds = ((EmptyAreaImpl) page.getPageArea("notes")).getBounds();
		// With inclusive extents, width 301 from left 10 puts the right edge at 310, and height
		// 101 from top 500 puts the bottom at 600.
		assertEquals(10, (int) bounds.getX());
		assertEquals(500, (int) bounds.getY());
		assertEquals(301, (int) bounds.getWidth());
		assertEquals(101, (int) bounds.getHeight());

		// pidgets of groups count as pidgets of the page
		assertEquals(3, count(page.getPidgetAreas()));
		// The six areas counted are the six names looked up above, and one of them has type 512.
		assertEquals(1, count(page.getPageAreas(512)));
		assertEquals(6, count(page.getPageAreas()));
		assertTrue(page.hasPageArea("yes"));
		assertFalse(page.hasPageArea("nothing"));
	}

	@Test
	public void pidgetLookupsAndTheirErrors() throws Exception {
		EmptyPageImpl page = page("1.2.3.10", 0);
		assertEquals("", page.getValue((short) 800));
		// Pidget 257 is on the page but is not ICR: isChecked answers false while getValue throws.
		assertFalse(page.isChecked((short) 257));
		try {
			page.getValue((short) 257);
			fail("not an ICR pidget");
		} catch (WrongTypeException e) {
		}
		try {
			page.getICRText((short) 801);
			fail("ICR pidget not on the page");
		} catch (NoSuchPidgetException e) {
		}
		try {
			page.isChecked((short) 259);
			fail("pidget not on the page");
		} catch (NoSuchPidgetException e) {
		}
		try {
			page.getPageArea("nothing");
			fail("no such area");
		} catch (NoSuchAreaException e) {
			assertEquals("No area named nothing in page", e.getMessage());
		}
		try {
			((EmptyAreaImpl) page.getPageArea("sketch")).addPenStrokes(null);
			fail("strokes added to an empty area");
		} catch (PageAreaException e) {
		}
	}

	/**
	 * Consumes the iterator, so each count needs a fresh one.
	 */
	private static int count(Iterator i) {
		int n = 0;
		for (; i.hasNext(); i.next()) {
			n++;
		}
		return n;
	}
}
