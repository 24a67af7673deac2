package com.milador.infra.core.security;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes tickets.
 */
public class TicketFactory {

	private TicketFactory() {
	}

	/**
	 * @param version The secure protocol version of the request that holds the ticket.
	 * @param in The ticket.
	 * @return The decoded ticket.
	 * @throws IOException If the ticket is cut short.
	 */
	public static TicketDecoder create(SecureProtocolVersion version, InputStream in) throws IOException {
		return new TicketDecoder_1_0(in);
	}
}
