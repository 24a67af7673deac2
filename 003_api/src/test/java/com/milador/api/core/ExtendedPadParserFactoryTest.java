/*
 * Checks how ExtendedPadParserFactory picks a parser class from a PAD's kind and page count, and
 * how each parser maps a page address to a page. The PADs are built as XML in memory, so each test
 * sets its own kind and page count.
 */
package com.milador.api.core;

import static org.junit.Assert.*;

import com.milador.patterncore.PageAddress;
import com.milador.patterncore.pad.PadParser;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/**
 * The extended PAD parser is chosen by the PAD's kind and maps page addresses to its pages.
 */
public class ExtendedPadParserFactoryTest {

	/** A PAD of the given kind with pages p0, p1, ... from 1.2.3.10. */
	static PadParser pad(String type, int pages) throws Exception {
		StringBuffer xml = new StringBuffer("<pad name='x' type='" + type + "' firstPage='1.2.3.10'>");
		for (int i = 0; i < pages; i++) {
			xml.append("<page name='p" + i + "'><layout width='10' height='10'/></page>");
		}
		return new PadParser(new ByteArrayInputStream(xml.append("</pad>").toString().getBytes("UTF-8")));
	}

	private static String pageName(ExtendedPadParser parser, String address) throws Exception {
		return parser.getPadParserPage(new PageAddress(address)).getPadPage().getName();
	}

	@Test
	public void eachKindPicksItsParser() throws Exception {
		// A one-page form, a longer form and a print-on-demand PAD classify as 1, 2 and 3, yet all
		// three build the same parser class.
		assertEquals(1, PadParserType.classify(pad("form", 1)));
		assertEquals(2, PadParserType.classify(pad("form", 2)));
		assertEquals(3, PadParserType.classify(pad("pod", 2)));
		assertEquals(ExtendedPadParserImpl.class, ExtendedPadParserFactory.create(pad("form", 1)).getClass());
		assertEquals(ExtendedPadParserImpl.class, ExtendedPadParserFactory.create(pad("form", 2)).getClass());
		assertEquals(ExtendedPadParserImpl.class, ExtendedPadParserFactory.create(pad("pod", 2)).getClass());
		assertEquals(ExtendedPadParserImpl_Repeated.class, ExtendedPadParserFactory.create(pad("repeated", 1)).getClass());
		assertEquals(ExtendedPadParserImpl_Continuous.class,
				ExtendedPadParserFactory.create(pad("continuous", 2)).getClass());
		// The true flag picks the default-pad parser even for a repeated PAD.
		assertEquals(ExtendedPadParserImpl_DefaultPad.class,
				ExtendedPadParserFactory.create(pad("repeated", 2), true).getClass());
		try {
			ExtendedPadParserFactory.create(pad("poster", 1));
			fail("unknown kind accepted");
		} catch (IllegalValueException e) {
			assertEquals("Invalid Pad File", e.getMessage());
		}
	}

	@Test
	public void pageAddressMapsToItsPage() throws Exception {
		ExtendedPadParser plain = ExtendedPadParserFactory.create(pad("form", 3));
		assertEquals("p0", pageName(plain, "1.2.3.10"));
		assertEquals("p2", pageName(plain, "1.2.3.12"));
		assertEquals("p1", plain.getPadParserPage(1).getPadPage().getName());
		assertEquals(3, plain.getNumberOfPages());
		assertEquals("p0", pageName(ExtendedPadParserFactory.create(pad("repeated", 1)), "1.2.3.17"));
		ExtendedPadParser continuous = ExtendedPadParserFactory.create(pad("continuous", 3));
		assertEquals("p1", pageName(continuous, "1.2.3.14"));
		assertEquals("p0", pageName(ExtendedPadParserFactory.create(pad("form", 3), true), "7.8.9.1"));
	}

	@Test
	public void addressesOutsideThePadAreRefused() throws Exception {
		String[][] refused = {{"form", "1.2.3.9"}, {"form", "1.2.3.13"}, {"continuous", "1.2.3.9"}};
		for (int i = 0; i < refused.length; i++) {
			try {
				pageName(ExtendedPadParserFactory.create(pad(refused[i][0], 3)), refused[i][1]);
				fail(refused[i][1] + " accepted");
			} catch (IllegalValueException e) {
				assertEquals("Page address " + refused[i][1] + " not in PAD x", e.getMessage());
			}
		}
	}
}
