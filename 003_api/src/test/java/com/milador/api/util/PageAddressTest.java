/*
 * Checks that PageAddress parses a five-part dotted address and keeps it equal across its text and
 * long forms. It also checks that a "*" in the page part gives an address covering a whole book.
 */
package com.milador.api.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class PageAddressTest {

	/** Text and long forms, parts, equality, and a book that holds its pages. */
	@Test
	public void pageAddressObject() {
		PageAddress page = new PageAddress("7.1.2.3.4");
		assertEquals("7 1 2 3 4", page.getSection() + " " + page.getSegment() + " " + page.getShelf() + " "
				+ page.getBook() + " " + page.getPage());
		assertEquals(page, new PageAddress(7, 1, 2, 3, 4));
		assertEquals(page, new PageAddress(page.longValue()));
		assertEquals(page.hashCode(), new PageAddress(page.longValue()).hashCode());
		assertEquals("7.1.2.3.4", page.toString());
		// A "*" in the page part gives magnitude 1. Subset checks then hold from a page to its
		// book, but not from the book to the page or from a page of another book.
		PageAddress book = new PageAddress("7.1.2.3.*");
		assertEquals(1, book.getMagnitude());
		assertEquals(book, new PageAddress(book.toString()));
		assertTrue(page.isSubsetOf(book.longValue()));
		assertFalse(book.isSubsetOf(page.longValue()));
		assertFalse(new PageAddress("7.1.2.4.4").isSubsetOf(book.longValue()));
		// An address with only three parts is expected to be rejected.
		try {
			new PageAddress("1.2.3");
			fail();
		} catch (IllegalArgumentException e) {
		}
	}
}
