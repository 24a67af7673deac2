/*
 * Builds a small PGC stream by hand and runs it through PgcObservableFactory and PgcObservable,
 * with an observer that turns each callback into one text line. The recorded text shows the order
 * in which the parser reports header, page, pidget, pen properties and end. create already refuses
 * an unknown version, so it reads at least the version before run drives the rest.
 */
package com.milador.infra.protocol.pgc;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

import com.milador.infra.value.Value;

public class PgcObservableTest {
	/**
	 * An instance field, and JUnit makes a new instance for each test, so each test starts with an
	 * empty record.
	 */
	StringBuffer events = new StringBuffer();

	PgcObserver observer = new PgcObserver() {
		public void notifyPgcHeader(PgcObservable poa, long pageAddress, int bitmask, int pageCount, int propertyCount) {
			events.append("header " + pageAddress + " " + bitmask + " " + pageCount + " " + propertyCount + "\n");
		}

		// Even with false returned, the expected events still reach the pidget. So the three
		// stroke bytes are passed over without this observer reading them.
		public boolean notifyPgcPageHeader(PgcObservable poa, DataInputStream dis, long pageAddress, int strokesLength, int pageFlags, int pidgetCount) {
			events.append("page " + pageAddress + " " + strokesLength + " " + pageFlags + " " + pidgetCount + "\n");
			return false;
		}

		public void notifyPgcPidget(PgcObservable poa, int pidgetType, Value params) {
			events.append("pidget " + pidgetType + " " + params.intValue() + "\n");
		}

		public void notifyPgcEnd(PgcObservable poa) {
			events.append("end\n");
		}

		public void notifyPgcProperty(PgcObservable poa, int propertyId, Value value) {
			events.append("property " + propertyId + "\n");
		}

		public void notifyPgcException(PgcObservable poa, IOException e) {
			events.append("exception\n");
		}
	};

	/**
	 * Written in order: the version, a short, the page address 77, the bitmask 5, eight bytes, the
	 * page count 1 and the property count 2. The event "header 77 5 1 2" reports these in that
	 * order.
	 */
	static byte[] pgc(int version) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bo);
		out.writeShort(version);
		out.writeShort(0x0100);
		out.writeLong(77);
		out.writeShort(5);
		out.write(new byte[8]);
		out.writeShort(1);
		out.writeShort(2);
		// one page: address, strokes length, flags, pidget count, strokes, pidgets
		out.writeLong(77);
		out.writeInt(3);
		out.writeByte(1);
		out.writeShort(1);
		out.write(new byte[] { 9, 9, 9 });
		// A pidget of type 42 whose parameter Value is the int 5, which gives "pidget 42 5".
		out.writeShort(42);
		Value.createInt(5).serialize(out);
		// Each property is a short id followed by a serialized Value. The expected "property 0"
		// and "property 36" events are these two ids.
		out.writeShort(PgcObservable.PP_ID_PEN_ID);
		Value.createLong(1234).serialize(out);
		out.writeShort(PgcObservable.PP_ID_PEN_BRAND);
		Value.createUnicode("brand").serialize(out);
		return bo.toByteArray();
	}

	/** A PGC stream is parsed and its parts reach the observer, though it skips a byte at a time. */
	@Test
	public void parsesAndNotifies() throws IOException {
		ByteArrayInputStream chunked = new ByteArrayInputStream(pgc(0x0100)) {
			public synchronized long skip(long n) {
				// Each skip call moves at most one byte. The expected events come out only if the
				// parser keeps going until all three stroke bytes are passed.
				return super.skip(Math.min(n, 1));
			}
		};
		PgcObservable p = PgcObservableFactory.create(new DataInputStream(chunked), observer);
		p.run();
		assertEquals("header 77 5 1 2\npage 77 3 1 1\npidget 42 5\nproperty 0\nproperty 36\nend\n", events.toString());
		// Besides reaching the observer, the pen id and brand are kept on the parser after run.
		assertEquals(1234, p.getPenId());
		assertEquals("brand", p.getPenBrand());
	}

	/** An unknown protocol version is refused; a stream that ends early reaches the observer as an exception. */
	@Test
	public void badStreams() throws IOException {
		try {
			PgcObservableFactory.create(new DataInputStream(new ByteArrayInputStream(pgc(0x0200))), observer);
			fail();
		} catch (IOException e) {
		}
		byte[] cut = pgc(0x0100);
		// Cutting the last three bytes breaks the brand string. The first property is still
		// reported, then the failure goes to notifyPgcException instead of being thrown out of
		// run.
		PgcObservableFactory.create(new DataInputStream(new ByteArrayInputStream(cut, 0, cut.length - 3)), observer).run();
		assertTrue(events.toString().endsWith("property 0\nexception\n"));
	}
}
