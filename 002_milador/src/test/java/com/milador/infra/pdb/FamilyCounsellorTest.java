/*
 * Checks how a virtual id splits into family, type and id and is built back, that main prints one
 * example, and that ids outside the known ranges and unknown types raise TemplateFamilyException.
 */
package com.milador.infra.pdb;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class FamilyCounsellorTest {
	/** A virtual id splits into family, type and id, is built back, and main prints it. */
	@Test
	public void familiesAndMain() throws Exception {
		assertEquals(2, FamilyCounsellor.getFamily((short) 0x3514));
		assertEquals(FamilyCounsellor.MAPPING, FamilyCounsellor.getType((short) 0x3514));
		assertEquals(20, FamilyCounsellor.getId((short) 0x3514));
		assertEquals(0x3114, FamilyCounsellor.getPhysicalId((short) 0x3514));
		// getVirtualId with id 20, MAPPING and family 2 rebuilds 0x3514, so splitting and building
		// are inverse for this id.
		assertEquals(0x3514, FamilyCounsellor.getVirtualId((short) 20, FamilyCounsellor.MAPPING, (byte) 2));
		assertEquals(FamilyCounsellor.TEMPLATE, FamilyCounsellor.getType((short) 0x30FE));
		assertEquals(47, FamilyCounsellor.getId((short) 0x315F));

		// System.out is restored in finally so that a failing main does not leave it redirected
		// for later tests.
		PrintStream stdout = System.out;
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bo, true));
		try {
			FamilyCounsellor.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		assertEquals("Mapping from family 2, id=20 (id in pen=0x3114)", bo.toString().trim());
	}

	/** Ids below 0x3000, in the gaps between types, and unknown types are refused. */
	@Test
	public void invalidIds() {
		// 0x30FF and 0x3160 sit one past the accepted 0x30FE and 0x315F, and 0x2FFF one below
		// 0x3000.
		short[] bad = { 0x2FFF, 0x30FF, 0x3160 };
		for (int i = 0; i < bad.length; i++) {
			try {
				FamilyCounsellor.getType(bad[i]);
				fail();
			} catch (FamilyCounsellor.TemplateFamilyException e) {
				assertTrue(e.getMessage().startsWith("Invalid id 0x"));
			}
		}
		try {
			// The message gives the type in hex.
			FamilyCounsellor.getVirtualId((short) 0, 7, (byte) 0);
			fail();
		} catch (FamilyCounsellor.TemplateFamilyException e) {
			assertEquals("Unknown type 0x7", e.getMessage());
		}
	}
}
