package com.milador.infra.core.security;

import java.io.IOException;
import java.io.InputStream;

/**
 * The application server side of one secure protocol version.
 */
public interface ApplicationServerProtocolDriver {

	/**
	 * Decodes a secure request.
	 *
	 * @param in The request stream, positioned after the secure protocol version.
	 * @return The decoded request.
	 * @throws IOException If the request cannot be read.
	 */
	ApplicationRequestDecoder createApplicationRequestDecoder(InputStream in) throws IOException;

	/**
	 * @param request The request to answer.
	 * @return A new encoder of the response to the request.
	 */
	ApplicationResponseEncoder createApplicationResponseEncoder(ApplicationRequestDecoder request);
}
