package com.milador.infra.core.protocol;

import java.io.IOException;
import java.io.InputStream;

/**
 * The server side of one pen protocol version: decodes requests, encodes responses.
 */
public interface ServerProtocolDriver {

	/**
	 * Decodes a request.
	 *
	 * @param in The request stream, positioned after the protocol version.
	 * @return The decoded request.
	 * @throws IOException If the request cannot be read.
	 */
	RequestDecoder createRequestDecoder(InputStream in) throws IOException;

	/**
	 * @return A new, empty response encoder.
	 */
	ResponseEncoder createResponseEncoder();
}
