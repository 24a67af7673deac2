/*
 * Checks PageAddress text parsing, its magnitude and superset rules, the round trip through text
 * and long, and the exact message for malformed text.
 */
package com.milador.patterncore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Test;

public class PageAddressTest {

	@Test
	public void supersetsNestAndRoundTrip() throws Exception {
		String[] texts = {"9.8.7.6.5", "9.8.7.6.*", "9.8.7.*.*", "9.8.*.*.*"};
		for (int i = 0; i < texts.length; i++) {
			PageAddress a = new PageAddress(texts[i]);
			// Each trailing * raises the magnitude by one.
			assertEquals(i, a.getMagnitude());
			assertEquals(texts[i], a.toString());
			assertEquals(a, new PageAddress(a.longValue()));
			for (int j = 0; j < texts.length; j++) {
				// isSupersetOf holds only for a strictly larger magnitude, so an address is not a
				// superset of itself.
				assertEquals(texts[i] + " > " + texts[j], i > j, a.isSupersetOf(new PageAddress(texts[j])));
			}
		}
		// The fixed parts must match, so a differing third or first part is not covered.
		assertFalse(new PageAddress("9.8.7.*.*").isSupersetOf(new PageAddress("9.8.6.6.5")));
		assertFalse(new PageAddress("9.8.7.*.*").isSupersetOf(new PageAddress("8.8.7.6.5")));
		// A four-part text equals the five-part one with a leading 0.
		assertEquals(new PageAddress("8.7.6.5"), new PageAddress("0.8.7.6.5"));
	}

	@Test
	public void malformedTextIsRefused() {
		// Refused texts include wrong part counts, a trailing dot, non-digits, a leading zero, a
		// negative part, out-of-range values, and * before a number.
		String[] texts = {"1.2.3", "1.2.3.4.5.6", "1.2.3.", "a.2.3.4", "01.2.3.4", "1.2.3.-1", "1.2.3.4096",
				"1.2.3.4095", "1.2.*.4", "4096.1.2.3.4"};
		for (int i = 0; i < texts.length; i++) {
			try {
				new PageAddress(texts[i]);
				fail(texts[i]);
			} catch (MalformedPageAddressException e) {
				assertEquals("Malformed Page Address: " + texts[i], e.getMessage());
			}
		}
	}
}
