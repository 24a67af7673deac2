/*
 * Exercises the Value binary format from both sides. Value trees are built and serialized;
 * ValueCodec writes items one call at a time and decodes them into ValueListener callbacks;
 * EscapedBinaryInputStream reads an escaped payload. Each test writes bytes, then parses or
 * decodes them and compares items, byte layouts or the callback trace.
 */
package com.milador.infra.value;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

public class ValueTest {
	/**
	 * Narrows each int to a byte, so tests can write 0xc0 or 0xdb without casts; values above 127
	 * become negative bytes.
	 */
	static byte[] bytes(int... b) {
		byte[] res = new byte[b.length];
		for (int i = 0; i < b.length; i++) {
			res[i] = (byte) b[i];
		}
		return res;
	}

	/** Typed values, arrays and escaped binary serialize and parse back. */
	@Test
	public void serializeAndParse() throws IOException {
		Value arr = Value.createValueArray();
		arr.addItem(Value.createNull());
		arr.addItem(Value.createBoolean(true));
		arr.addItem(Value.createShort(-300));
		arr.addItem(Value.createLong(-5L << 40));
		arr.addItem(Value.createUnicode("h\u00e9"));
		Value data = Value.createDataArray();
		data.addItem(Value.createInt(1));
		data.addItem(Value.createInt(70000));
		arr.addItem(data);
		arr.addItem(Value.createEscapedBinary(bytes(0xc0, 0xdb, 5)));
		byte[] buf = arr.toByteArray();
		// size() must predict the serialized length exactly.
		assertEquals(arr.size(), buf.length);
		// the data array's type byte comes once; escaped binary escapes TERM and ESC and ends in TERM
		assertArrayEquals(bytes(0x09, 0, 2, 4, 0, 0, 0, 1, 0, 1, 0x11, 0x70, 0x0e, 0xdb, 0xdc, 0xdb, 0xdd, 5, 0xc0),
			java.util.Arrays.copyOfRange(buf, buf.length - 19, buf.length));

		// The tail checked above reads: 0x09 with a two-byte count of 2 and item type 4, then 1
		// and 70000 as four-byte big-endian ints (00 01 11 70). Then comes type 0x0e, where 0xc0
		// becomes db dc, 0xdb becomes db dd, 5 stays raw, and a bare 0xc0 closes it.
		Value back = Value.parse(buf);
		assertEquals(7, back.itemCount());
		assertEquals(Value.NULL, back.getItem(0).getType());
		assertTrue(back.getItem(1).booleanValue());
		assertEquals(-300, back.getItem(2).shortValue());
		assertEquals(-5L << 40, back.getItem(3).longValue());
		assertEquals("h\u00e9", back.getItem(4).unicodeValue());
		assertEquals(70000, back.getItem(5).getItem(1).intValue());
		assertArrayEquals(bytes(0xc0, 0xdb, 5), back.getItem(6).binaryValue());
		// Serializing the parsed tree again gives identical bytes, so parsing loses no type, not
		// even the data array's single item type.
		assertArrayEquals(buf, back.toByteArray());
	}

	/** The parse rules: unknown or negative type bytes, bad string lengths, wrong accessors. */
	@Test
	public void parseRejectsBadInput() throws IOException {
		// 12 is a type byte parse does not accept, 0x80 is negative as a signed byte, and the
		// three bytes 6, 0, 0 must also raise IOException.
		for (byte[] bad : new byte[][] { bytes(12), bytes(0x80), bytes(6, 0, 0) }) {
			try {
				Value.parse(bad);
				fail();
			} catch (IOException e) {
			}
		}
		// an empty data array still carries its placeholder type byte
		assertArrayEquals(bytes(9, 0, 0, 0), Value.createDataArray().toByteArray());
		// Parsing that form gives zero items, so the placeholder byte is consumed and not counted.
		assertEquals(0, Value.parse(bytes(9, 0, 0, 0)).itemCount());
		try {
			// The type mismatch shows up as NumberFormatException, not IOException.
			Value.createUnicode("x").longValue();
			fail();
		} catch (NumberFormatException e) {
		}
	}

	/** Values encoded piece by piece decode to a listener and parse as Values. */
	@Test
	public void codecEncodesAndDecodes() throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bo);
		// A term array header carries no count; the array runs until encodeTerminator. The data
		// array header gives the count and item type, and the raw writeInt calls after it carry no
		// type bytes of their own.
		ValueCodec.encodeTermArrayHeader(out);
		ValueCodec.encodeNull(out);
		ValueCodec.encodeBoolean(out, true);
		ValueCodec.encodeUnicode(out, "x");
		ValueCodec.encodeDataArrayHeader(out, 2, ValueCodec.INT);
		out.writeInt(1);
		out.writeInt(2);
		ValueCodec.encodeEscapedBinary(out, bytes(0xc0, 1));
		ValueCodec.encodeTerminator(out);

		Value v = Value.parse(bo.toByteArray());
		assertEquals(5, v.itemCount());
		assertEquals(Value.NULL, v.getItem(0).getType());
		assertEquals(2, v.getItem(3).getItem(1).intValue());

		final StringBuffer events = new StringBuffer();
		ValueCodec.decode(new DataInputStream(new ByteArrayInputStream(bo.toByteArray())), new ValueListener() {
			public void onTermArray(int level, int index) { events.append("T" + level + index + " "); }
			public void onNull(int level, int index) { events.append("N" + level + index + " "); }
			public void onBoolean(boolean x, int level, int index) { events.append(x + " "); }
			public void onUnicode(String x, int level, int index) { events.append(x + " "); }
			public void onDataArray(int cnt, int type, int level, int index) { events.append("D" + cnt + type + " "); }
			public void onInt(int x, int level, int index) { events.append(x + "@" + level + index + " "); }
			public void onEscapedBinary(byte[] x, int level, int index) { events.append("E" + x.length + " "); }
			public void onArrayEnd(int level, int index) { events.append("/" + level + index + " "); }
			public void onTerminator(int level, int index) { events.append("; "); }
		});
		// Each event carries level and index: T00 is the term array, N10 the null at level 1 index
		// 0, and D24 two items of type 4 whose ints sit at level 2 indices 0 and 1. /13 closes
		// that array as item 3 of level 1, and /00 closes the term array after the terminator.
		assertEquals("T00 N10 true x D24 1@20 2@21 /13 E2 ; /00 ", events.toString());
	}

	/** Array counts are unsigned shorts: arrays of more than 32767 items come back whole, through parse and the codec. */
	@Test
	public void arraysOfMoreThan32767Items() throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bo);
		// 40000 is above Short.MAX_VALUE. Read as a signed short, the count would come out as
		// 40000 - 65536 = -25536.
		ValueCodec.encodeTermArrayHeader(out);
		ValueCodec.encodeValueArrayHeader(out, 40000);
		for (int i = 0; i < 40000; i++) {
			ValueCodec.encodeNull(out);
		}
		ValueCodec.encodeDataArrayHeader(out, 40000, ValueCodec.BYTE);
		// A BYTE data array's payload is just the 40000 raw bytes after its header.
		out.write(new byte[40000]);
		ValueCodec.encodeBoolean(out, true);
		ValueCodec.encodeTerminator(out);

		Value v = Value.parse(bo.toByteArray());
		assertEquals(40000, v.getItem(0).itemCount());
		assertEquals(40000, v.getItem(1).itemCount());
		assertTrue(v.getItem(2).booleanValue());

		final StringBuffer events = new StringBuffer();
		ValueCodec.decode(new DataInputStream(new ByteArrayInputStream(bo.toByteArray())), new ValueListener() {
			public void onValueArray(int cnt, int level, int index) { events.append("V" + cnt + " "); }
			public void onDataArray(int cnt, int type, int level, int index) { events.append("D" + cnt + " "); }
			public void onBoolean(boolean x, int level, int index) { events.append(x + "@" + index); }
		});
		// true@2 places the boolean at index 2 of the outer array, so the decoder passed all 40000
		// nulls and 40000 bytes without losing its count.
		assertEquals("V40000 D40000 true@2", events.toString());
	}

	/** An escaped-binary payload read as a stream ends at TERM. */
	@Test
	public void escapedBinaryStream() throws IOException {
		// The input is 1, then db dc (an escaped 0xc0), db dd (an escaped 0xdb), and a bare 0xc0
		// that ends the payload, so the trailing 9 is never returned.
		InputStream in = new EscapedBinaryInputStream(new ByteArrayInputStream(bytes(1, 0xdb, 0xdc, 0xdb, 0xdd, 0xc0, 9)));
		assertEquals(1, in.read());
		assertEquals(0xc0, in.read());
		assertEquals(0xdb, in.read());
		assertEquals(-1, in.read());
	}
}
