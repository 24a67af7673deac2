/*
 * Implements both driver interfaces of pen protocol 1.0 in one stateless class, so
 * ProtocolDriverFinder can hand the same shared instance to servers and to clients. Each call
 * makes a new decoder, encoder or page, and nothing is kept between calls.
 */
package com.milador.infra.core.protocol.protocol_1_0;

import com.milador.infra.core.protocol.ClientProtocolDriver;
import com.milador.infra.core.protocol.ProtocolPage;
import com.milador.infra.core.protocol.RequestDecoder;
import com.milador.infra.core.protocol.ResponseEncoder;
import com.milador.infra.core.protocol.ServerProtocolDriver;
import com.milador.patterncore.PageAddress;

import java.io.IOException;
import java.io.InputStream;

/**
 * Pen protocol 1.0, server and client side.
 */
public class ProtocolDriver_1_0 implements ServerProtocolDriver, ClientProtocolDriver {

	public RequestDecoder createRequestDecoder(InputStream in) throws IOException {
		return new RequestDecoder_1_0(in);
	}

	public ResponseEncoder createResponseEncoder() {
		return new ResponseEncoder_1_0();
	}

	public ProtocolPage createPage(PageAddress pageAddress) {
		// An empty byte array rather than null, so getStrokesData on a new page gives zero bytes.
		return new ProtocolPage_1_0(pageAddress, (byte) 0, new byte[0]);
	}
}
