/*
 * pgc writes a version 1.0 pen protocol request byte by byte. decode reads the version from the
 * start of the stream, asks ProtocolDriverFinder for the matching server driver and lets that
 * driver's request decoder read the rest of the same stream. The tests check the decoded pages,
 * pidget records, trigger pidget and properties, and that truncated input and an unknown version
 * are refused. SecureProtocolTest reuses pgc and PAGE_A to wrap this request.
 */
package com.milador.infra.core.protocol;

import static org.junit.Assert.*;

import com.milador.infra.core.pensoftware.NotSupportedException;
import com.milador.infra.core.pensoftware.PenSoftwareVersion;
import com.milador.patterncore.PidgetAddress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;

import org.junit.Test;

public class PenProtocolTest {

	public static final long PAGE_A = 0x0001000200300004L, PAGE_B = PAGE_A + 1;

	/** A PGC 1.0 request with pages A (no pidget records) and B (pidgets 5 and 7), PEN_ID and PEN_SOFTWARE_VERSION. */
	public static byte[] pgc(long trigger) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Bytes 1, 0 here are what ProtocolVersion.create reads as version 1.0.
		out.writeShort(0x0100);
		out.writeShort(0x0100);
		// The trigger page address; the trigger pidget is taken from that page's records.
		out.writeLong(trigger);
		out.write(new byte[10]);
		// Both counts are 2, and the decoder then finds two pages and, after them, two property
		// records.
		out.writeShort(2);
		out.writeShort(2);
		out.writeLong(PAGE_A);
		// Each page gives its strokes length, a flags byte and a pidget record count, then the
		// stroke bytes; page A has three stroke bytes, flags 1 and no records.
		out.writeInt(3);
		out.writeByte(1);
		out.writeShort(0);
		out.write(new byte[] {10, 11, 12});
		out.writeLong(PAGE_B);
		out.writeInt(1);
		out.writeByte(2);
		out.writeShort(2);
		out.write(20);
		// Each pidget record is an id short followed by a serialized value.
		out.writeShort(5);
		com.milador.infra.value.Value.createUnicode("five").serialize(out);
		out.writeShort(7);
		com.milador.infra.value.Value.createInt(7).serialize(out);
		// Property records have the same shape: id 0 holds a long and id 1 a short, and the test
		// expects PenSoftwareVersion to read 1.2 from the 0x0102.
		out.writeShort(0);
		com.milador.infra.value.Value.createLong(0xabcdef123L).serialize(out);
		out.writeShort(1);
		com.milador.infra.value.Value.createShort(0x0102).serialize(out);
		return bytes.toByteArray();
	}

	static RequestDecoder decode(byte[] request) throws Exception {
		ByteArrayInputStream in = new ByteArrayInputStream(request);
		// The same stream is passed on, so the decoder starts just after the version bytes.
		return ProtocolDriverFinder.findServerProtocolDriver(ProtocolVersion.create(in)).createRequestDecoder(in);
	}

	@Test
	public void decodesPagesPidgetRecordsAndProperties() throws Exception {
		RequestDecoder request = decode(pgc(PAGE_B));
		Iterator pages = request.getPages();
		ProtocolPage a = (ProtocolPage) pages.next();
		ProtocolPage b = (ProtocolPage) pages.next();
		assertFalse(pages.hasNext());
		assertEquals(PAGE_A, a.getPageAddress().longValue());
		assertEquals(1, a.getFlags());
		assertTrue(Arrays.equals(new byte[] {10, 11, 12}, a.getStrokesData()));
		assertEquals(0, a.getPidgetCount());
		assertEquals(PAGE_B, b.getPageAddress().longValue());
		assertEquals(2, b.getFlags());
		assertTrue(Arrays.equals(new byte[] {20}, b.getStrokesData()));
		assertEquals(2, b.getPidgetCount());
		assertEquals(5, b.getPidgetId(0));
		assertEquals("five", b.getPidgetValue(0).unicodeValue());
		assertEquals(7, b.getPidgetValue(1).intValue());

		// With B as the trigger page and records 5 then 7, the trigger is pidget 7, the later
		// record.
		PidgetAddress trigger = request.getTriggerPidgetAddress();
		assertEquals(PAGE_B, trigger.getPageAddress().longValue());
		assertEquals(7, trigger.getPidgetId());

		assertEquals(2, request.getProperties().size());
		assertEquals(0xabcdef123L, request.getPropertyValue((short) 0).longValue());
		assertEquals("0xabcdef123", request.getPropertyValue((short) 0).toString());
		assertEquals("1.2", PenSoftwareVersion.create(request, PenSoftwareVersion.LATEST).toString());
		try {
			// An absent property id throws UnknownFieldException instead of giving null.
			request.getPropertyValue((short) 33);
			fail();
		} catch (UnknownFieldException expected) {
		}
	}

	@Test
	public void triggerPidgetIsMinusOneWithoutRecords() throws Exception {
		// Page A has no pidget records, so the trigger pidget id is -1.
		assertEquals(-1, decode(pgc(PAGE_A)).getTriggerPidgetAddress().getPidgetId());
	}

	@Test(expected = IOException.class)
	public void truncatedRequestIsRefused() throws Exception {
		byte[] request = pgc(PAGE_A);
		// Dropping three bytes cuts into the last property value. The decoder throws IOException
		// while it is being created, so it reads the whole request up front.
		decode(Arrays.copyOf(request, request.length - 3));
	}

	@Test
	public void unknownProtocolVersionIsRefused() throws Exception {
		ProtocolVersion v2 = ProtocolVersion.create(new ByteArrayInputStream(new byte[] {2, 0}));
		assertEquals("2.0", v2.toString());
		// 2.0 orders after the 1.0 read from a pgc request.
		assertTrue(v2.compareTo(ProtocolVersion.create(new ByteArrayInputStream(pgc(PAGE_A)))) > 0);
		try {
			ProtocolDriverFinder.findServerProtocolDriver(v2);
			fail();
		} catch (NotSupportedException expected) {
		}
	}
}
