/*
 * Checks PadFileUtility's static PAD queries against a PAD resource on the test classpath,
 * reaching it either as a file path with a page address or as a stream, and checks that failures
 * come out as IllegalArgumentException with a known message start. The helpers give three inputs:
 * path() gives a file path, stream() gives the resource as a stream, and stream(String) gives
 * inline XML. The refused helper runs each failing query as a Query lambda and compares only the
 * message prefix.
 */
package com.milador.api.util;

import static org.junit.Assert.*;

import com.milador.patterncore.pad.PadPidget;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.junit.Test;

/**
 * The PAD file queries, on the print-on-demand PAD of the tests' data.
 */
public class PadFileUtilityTest {

	/**
	 * Going through toURI and File turns the resource URL into a platform path, which only works
	 * while the resource is a plain file on disk rather than an entry inside a jar.
	 */
	private static String path() throws Exception {
		return new File(PadFileUtilityTest.class.getResource("/padfile/pod.pad").toURI()).getPath();
	}

	/**
	 * Each call opens a new stream, so every stream-based query below reads the PAD from its
	 * start.
	 */
	private static InputStream stream() {
		return PadFileUtilityTest.class.getResourceAsStream("/padfile/pod.pad");
	}

	private static InputStream stream(String xml) throws Exception {
		return new ByteArrayInputStream(xml.getBytes("UTF-8"));
	}

	@Test
	public void queriesOnAPad() throws Exception {
		String pad = path();
		assertArrayEquals(new String[] {"4.5.6.1", "4.5.6.2"}, PadFileUtility.getPageAddresses("4.5.6.1", pad));
		assertArrayEquals(new String[] {"1.2.3.10", "1.2.3.11"}, PadFileUtility.getPageAddresses(stream()));
		assertEquals(2, PadFileUtility.getNumberOfLicensePages("4.5.6.1", pad));
		assertEquals(2, PadFileUtility.getNumberOfLicensePages(stream()));
		assertArrayEquals(new String[] {"side=front"}, PadFileUtility.getPageApplicationInfo("1.2.3.10", pad));
		assertArrayEquals(new String[] {"application=survey", "filename.prefix=sv"},
				PadFileUtility.getFormApplicationInfo("1.2.3.11", pad));
		assertArrayEquals(new String[] {"application=survey", "filename.prefix=sv"},
				PadFileUtility.getFormApplicationInfoFromPad(stream()));
		assertArrayEquals(new String[] {"memo"}, PadFileUtility.getPageUserAreaApplicationInfo("1.2.3.10", pad));
		// The position is the first two of the four values that getUserAreaInfo returns for the
		// same memo area.
		assertArrayEquals(new int[] {10, 500}, PadFileUtility.getUserAreaPosition("1.2.3.10", pad, "memo"));
		assertArrayEquals(new int[] {10, 500, 300, 100}, PadFileUtility.getUserAreaInfo("1.2.3.10", pad, "memo"));
		List pidgets = PadFileUtility.getPagePidgetInfo("1.2.3.10", pad);
		assertEquals(3, pidgets.size());
		assertEquals(257, ((PadPidget) pidgets.get(0)).getId());
		assertEquals("survey2.png", PadFileUtility.getBackgroundImageForPage("1.2.3.11", pad));
		assertArrayEquals(new int[] {700, 990}, PadFileUtility.getPageDimensions("1.2.3.11", pad));
		assertArrayEquals(new String[] {"survey1.png", "survey2.png"},
				PadFileUtility.getBackgroundImageNamesFromPad(stream()));
		assertEquals("", PadFileUtility.getPadLicenseAddress("1.2.3.10", pad));
		assertEquals("", PadFileUtility.getLicenseAddressFromPad(stream()));
	}

	@Test
	public void exceptionsBecomeIllegalArgumentExceptions() throws Exception {
		final String pad = path();
		// This is an inline PAD whose paper license key is expected to be rejected as not valid.
		final String paperLicence = "<pad name='x' type='form' firstPage='1.2.3.10'><license type='paper'"
				+ " locked='no' issued='2024-01-31'><paperlicense key='k' address='1.2.3.10'/></license></pad>";
		refused("The page address given (1.2.x.10)is malformed!",
				() -> PadFileUtility.getBackgroundImageForPage("1.2.x.10", pad));
		refused("Illegal value! Page address 1.2.3.12 not in PAD survey",
				() -> PadFileUtility.getPageDimensions("1.2.3.12", pad));
		// Appending "-" to the resource path names a file that is not expected to exist, so
		// reading it fails.
		refused("Illegal value! Cannot read PAD file ", () -> PadFileUtility.getPageAddresses("1.2.3.1", pad + "-"));
		refused("Illegal value! No user area of application none on page 1.2.3.10",
				() -> PadFileUtility.getUserAreaInfo("1.2.3.10", pad, "none"));
		refused("PAD Exception: no <pad> in file", () -> PadFileUtility.getPageAddresses(stream("<form/>")));
		refused("PAD Exception: <pad/license/paperlicense/@key> not valid",
				() -> PadFileUtility.getLicenseAddressFromPad(stream(paperLicence)));
	}

	/**
	 * A functional interface is used here because its run may throw checked exceptions, which
	 * Runnable does not allow.
	 */
	interface Query {
		void run() throws Exception;
	}

	/**
	 * The fail call throws AssertionError, which this catch does not catch, so a query that
	 * returns normally fails the test.
	 */
	private static void refused(String message, Query query) throws Exception {
		try {
			query.run();
			fail(message);
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith(message));
		}
	}
}
