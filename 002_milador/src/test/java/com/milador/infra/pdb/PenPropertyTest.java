/*
 * Checks PenProperty's typed string form in both directions, its building from protocol Values
 * decoded from wire bytes, and its refusal of wrong accessors.
 */
package com.milador.infra.pdb;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.junit.Test;

import com.milador.infra.core.protocol.WrongTypeException;
import com.milador.infra.core.protocol.protocol_1_0.ValueFormat;
import com.milador.infra.value.Value;

public class PenPropertyTest {
	/** The typed string form is written and read back, nested arrays included. */
	@Test
	public void typedStringBothWays() throws WrongTypeException {
		PenProperty p = PenProperty.createValueArray(new PenProperty[] { PenProperty.createLong(-5),
			PenProperty.createInteger(7), PenProperty.createShort((short) -300), PenProperty.createByte((byte) -1),
			PenProperty.createAscii("as"), PenProperty.createUnicode("h\u00e9"), PenProperty.createBoolean(true),
			PenProperty.createBinary(new byte[] { (byte) 0xf3, 5 }),
			PenProperty.createDataArray(new PenProperty[] { PenProperty.createShort((short) 1) }) });
		// Each item is a two-letter type followed by fixed-width text. lo takes 21 characters, in
		// 11, sh 6 and by 4, with a leading minus when negative. as and un take a six-digit length
		// and then the text, and bo takes T. bi takes a six-digit count of hex digits and then the
		// hex, and va and da take a six-digit item count and then the items.
		String s = "va000009lo-00000000000000000005in00000000007sh-00300by-001as000002asun000002h\u00e9boT"
			+ "bi000004f305da000001sh000001";
		assertEquals(s, p.asTypedString());
		PenProperty back = PenProperty.createFromString(s);
		assertEquals(s, back.asTypedString());
		PenProperty[] c = back.getContained();
		assertEquals(-5, c[0].longValue());
		assertEquals(-300, c[2].shortValue());
		assertEquals("h\u00e9", c[5].unicodeValue());
		assertArrayEquals(new byte[] { (byte) 0xf3, 5 }, c[7].binaryValue());
		assertEquals(9, c[8].getType());
		// asString gives the field without its type prefix.
		assertEquals("-00300", c[2].asString());
	}

	/** Protocol values (as decoded from the wire) become properties of the same types. */
	@Test
	public void fromProtocolValues() throws Exception {
		// Built with the value library, written to bytes and decoded by ValueFormat into a
		// protocol Value, as one would arrive from the pen.
		Value v = Value.createValueArray();
		v.addItem(Value.createUnicode("GB"));
		Value data = Value.createDataArray();
		data.addItem(Value.createInt(5));
		v.addItem(data);
		v.addItem(Value.createBoolean(true));
		PenProperty p = PenProperty.createFromValue(decode(v));
		assertEquals("va000003un000002GBda000001in00000000005boT", p.asTypedString());
		try {
			// A NULL value has no property form, so the call throws.
			PenProperty.createFromValue(decode(Value.createNull()));
			fail();
		} catch (Exception e) {
		}
	}

	/** A simple property refuses other types and arrays. */
	@Test
	public void wrongTypes() {
		PenProperty p = PenProperty.createUnicode("x");
		try {
			p.intValue();
			fail();
		} catch (WrongTypeException e) {
		}
		try {
			p.arrayValue();
			fail();
		} catch (WrongTypeException e) {
		}
		// Arrays refuse scalar accessors too.
		try {
			PenProperty.createValueArray().booleanValue();
			fail();
		} catch (WrongTypeException e) {
		}
	}

	/**
	 * Bridges the two Value classes through their serialized bytes.
	 */
	static com.milador.infra.core.protocol.Value decode(Value v) throws IOException {
		return ValueFormat.decode(new DataInputStream(new ByteArrayInputStream(v.toByteArray())), (short) 1);
	}
}
