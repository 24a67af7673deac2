/*
 * Checks the static table of pen property descriptors. It covers lookup by id, by id and version,
 * and by mnemonic, the declared types, and the decoding of each descriptor's initial value from
 * its text into a protocol Value, including a payload that cannot be decoded.
 */
package com.milador.infra.core.pensoftware;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Iterator;

import org.junit.Test;

import com.milador.infra.core.protocol.BadDataFormatException;
import com.milador.infra.core.protocol.Value;
import com.milador.infra.core.protocol.ValueFactory;
import com.milador.infra.core.protocol.protocol_1_0.ValueFormat;

public class PropertySetTest {
	/** Descriptors are found by id, id and version, ranged id and mnemonic. */
	@Test
	public void lookups() throws NotSupportedException {
		// Id 12 has five descriptors, one per version; asking for a version it lacks gives null,
		// not an exception.
		assertEquals(5, PropertySet.get((short) 12).length);
		assertSame(PropertySet.OUTBOX3, PropertySet.get((short) 12, (byte) 3));
		assertNull(PropertySet.get((short) 12, (byte) 9));
		// Id 8191 gives LANGUAGE_RESOURCE_START as its first match, while id 12543 gives an empty
		// array rather than null.
		assertSame(PropertySet.LANGUAGE_RESOURCE_START, PropertySet.get((short) 8191)[0]);
		assertEquals(0, PropertySet.get((short) 12543).length);
		// The mnemonic is found from lower-case text; an unknown one throws NotSupportedException.
		assertSame(PropertySet.DAS_DIFF, PropertySet.get("das_diff"));
		try {
			PropertySet.get("NO_SUCH");
			fail();
		} catch (NotSupportedException e) {
		}
		assertEquals(9, PropertySet.PEN_LOCAL_ERRORS.getType());
		assertEquals(2, PropertySet.PEN_LOCAL_ERRORS.getDataArrayType());
		assertEquals(ValueFactory.typeFromString("ANY"), PropertySet.LOCAL_COOKIE.getType());
		assertEquals(ValueFactory.typeFromString(""), PropertySet.DEBUG_MASK.getType());
	}

	/** Every initial value decodes, to the descriptor's type where it has one. */
	@Test
	public void initialValues() throws Exception {
		// Descriptors of type ANY are skipped because any value type may fit them; a null initial
		// value means the descriptor has none.
		for (Iterator it = PropertySet.getAll(); it.hasNext();) {
			PropertySet.PropertyDescriptor d = (PropertySet.PropertyDescriptor) it.next();
			Value v = d.getInitialValue();
			if (v != null && d.getType() != ValueFactory.ANY) {
				assertEquals(d.getMnemonic(), d.getType(), v.getType());
			}
		}
		Value locale = PropertySet.PEN_OWNER_LOCALE.getInitialValue();
		// Numbers print in hex with a 0x prefix, as the last two locale items show.
		assertEquals("[ GB, en, 0x0, 0x1 ]", locale.toString());
		assertEquals("GB", locale.arrayValue()[0].unicodeValue());
		assertEquals(10, PropertySet.PEN_LOCAL_ERRORS.getInitialValue().arrayValue().length);
		assertEquals("http://localhost:1267/", PropertySet.LOCAL_URL.getInitialValue().unicodeValue());
		assertNull(PropertySet.PEN_BRAND.getInitialValue());
	}

	/** Protocol values print numbers as 0x and hex (PenImpl reads DAS_DIFF so); odd hex payloads are refused. */
	@Test
	public void valueTextAndBadPayload() throws Exception {
		assertEquals("0x15016000296595", PropertySet.CONFIRM_FLAGS_NBSS.getInitialValue().toString());
		// The byte -1 prints as 0xff.
		assertEquals("0xff", ValueFormat.decode(new DataInputStream(new ByteArrayInputStream(new byte[] { 2, -1 })), (short) 1).toString());
		try {
			// The constructor accepts the three-digit hex text; only getInitialValue decodes it,
			// and that call throws BadDataFormatException.
			new PropertySet.PropertyDescriptor((short) -2, (short) 0, (byte) 1, "ODD", "INT", 0, 0, "0x123").getInitialValue();
			fail();
		} catch (BadDataFormatException e) {
		}
		try {
			// A numeric value refuses booleanValue with WrongTypeException.
			PropertySet.CONFIRM_FLAGS_NBSS.getInitialValue().booleanValue();
			fail();
		} catch (com.milador.infra.core.protocol.WrongTypeException e) {
		}
	}
}
