/*
 * Builds each kind of pen response through PenResponseFactory into a response encoder of the 1.0
 * server driver. It then parses the encoded bytes back as a Value term array and checks the
 * layout: the response code, the service name, then the kind's own fields. A fresh encoder is made
 * before each response so that the terms hold that response only.
 */
package com.milador.infra.core.pensoftware;

import static org.junit.Assert.*;

import com.milador.infra.core.protocol.ProtocolDriverFinder;
import com.milador.infra.core.protocol.ProtocolVersion;
import com.milador.infra.core.protocol.ResponseEncoder;
import com.milador.infra.value.Value;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class PenResponseFactoryTest {

	static ResponseEncoder encoder() throws Exception {
		// The two bytes 1, 0 give protocol version 1.0, for which the finder returns the server
		// driver.
		return ProtocolDriverFinder.findServerProtocolDriver(ProtocolVersion.create(new ByteArrayInputStream(new byte[] {1, 0}))).createResponseEncoder();
	}

	/** Encodes the response and reads it back as a term array, checking the code and the service name. */
	static Value terms(ResponseEncoder enc, int code, String service, int fields) throws Exception {
		Value terms = Value.parse(enc.encode());
		assertEquals(Value.TERM_ARRAY, terms.getType());
		// The term count is the code and the service name plus the given number of fields.
		assertEquals(2 + fields, terms.itemCount());
		assertEquals(code, terms.getItem(0).shortValue());
		assertEquals(service, terms.getItem(1).unicodeValue());
		return terms;
	}

	@Test
	public void eachResponseKindEncodesToItsTermArray() throws Exception {
		PenSoftware software = PenSoftware.get(PenSoftwareVersion.LATEST);
		ResponseEncoder enc = encoder();
		// Optional is passed as null, yet getOptional() gives a list to which the test adds 8201.
		PropertyAccess props = new PropertyAccess(new short[] {3}, null, new short[] {8203});
		props.getOptional().add(new Short((short) 8201));
		PenResponseFactory.createAshRedirectResponse(software, null, enc, 1, "svc", props, new long[] {42, 43}, -1, "text", "exposed");
		// The fields here are the page ids, the access lists, then the two texts; the 1 passed as
		// the fourth argument comes back as the first term.
		Value t = terms(enc, 1, "svc", 4);
		assertEquals(2, t.getItem(2).itemCount());
		assertEquals(43, t.getItem(2).getItem(1).longValue());
		Value access = t.getItem(3);
		// The access term holds three lists in order: mandatory 3, the added optional 8201, then
		// 8203.
		assertEquals(3, access.getItem(0).getItem(0).shortValue());
		assertEquals(8201, access.getItem(1).getItem(0).shortValue());
		assertEquals(8203, access.getItem(2).getItem(0).shortValue());
		assertEquals("text", t.getItem(4).unicodeValue());
		assertEquals("exposed", t.getItem(5).unicodeValue());

		enc = encoder();
		PenResponseFactory.createAshCommitResponse(software, enc, null, "svc", new long[] {42}, "log", null);
		t = terms(enc, PenResponseFactory.ASH_COMMIT, "svc", 3);
		assertEquals(42, t.getItem(2).getItem(0).longValue());
		assertEquals("log", t.getItem(3).unicodeValue());
		// A null last argument is encoded as a NULL term rather than left out, so the field count
		// stays at 3.
		assertEquals(Value.NULL, t.getItem(4).getType());

		enc = encoder();
		PenResponseFactory.createAshCommitResponse(software, enc, null, null, null, "log", "dev");
		// A null page array likewise becomes a NULL term, and a null service name comes back as
		// null.
		assertEquals(Value.NULL, terms(enc, PenResponseFactory.ASH_COMMIT, null, 3).getItem(2).getType());

		enc = encoder();
		PenResponseFactory.createAshAbortResponse(software, enc, null, "svc", "log", "dev");
		// An abort has two fields; the second one is the last argument.
		assertEquals("dev", terms(enc, PenResponseFactory.ASH_ABORT, "svc", 2).getItem(3).unicodeValue());
	}
}
