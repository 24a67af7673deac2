/*
 * Runs PdbUtils.main with stdout and stderr redirected into one buffer and checks what it prints.
 * It also calls convert directly to get the expected processed bytes and to check that a wrong
 * length is refused.
 */
package com.milador.infra.pdb;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import com.milador.infra.core.security.common.Utilities;
import com.milador.util.MiladorException;

public class PdbUtilsTest {
	static String run(String[] args) {
		// Both streams go to the same buffer so that usage errors printed on either one show up,
		// and both are restored in finally.
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(bo, true);
		System.setOut(ps);
		System.setErr(ps);
		try {
			PdbUtils.main(args);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return bo.toString();
	}

	/** The command line prints the original and the processed 16 bytes. */
	@Test
	public void commandLine() throws MiladorException {
		// 32 hex digits give the 16 bytes that convert takes.
		String out = run(new String[] { "-arr", "000102030405060708090a0b0c0d0e0f" });
		byte[] in = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 };
		// The original bytes print as lower-case hex separated by spaces; the second line is
		// whatever printByteArray makes of convert's result.
		assertEquals("Original data (16 bytes): 00 01 02 03 04 05 06 07 08 09 0a 0b 0c 0d 0e 0f\n"
			+ Utilities.printByteArray(PdbUtils.convert(in), "Processed data") + "\n", out);
	}

	/** The alias -array works and unknown arguments are ignored; a missing -arr is named; other lengths are refused. */
	@Test
	public void argumentsAndErrors() {
		// The unknown -x and its value are skipped, and the alias -array is taken like -arr.
		assertTrue(run(new String[] { "-x", "1", "-array", "000102030405060708090a0b0c0d0e0f" }).startsWith("Original data"));
		// With no arguments the output names the missing option and also shows usage text that
		// mentions 16 bytes.
		String out = run(new String[0]);
		assertTrue(out, out.indexOf("Missing required argument -arr") >= 0);
		assertTrue(out.indexOf("Byte array (16 bytes)") > 0);
		try {
			// A 15-byte array throws MiladorException.
			PdbUtils.convert(new byte[15]);
			fail();
		} catch (MiladorException e) {
		}
	}
}
