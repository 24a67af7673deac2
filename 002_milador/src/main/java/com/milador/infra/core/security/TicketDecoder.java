package com.milador.infra.core.security;

import java.security.GeneralSecurityException;

/**
 * A transaction ticket issued by a server: it names the server key that signed it, the
 * application key its ticket id is encrypted with, the pen and the time it was issued.
 */
public interface TicketDecoder {

	int getServerKeyId();

	int getApplicationKeyId();

	/**
	 * Validates the ticket: the signature, the pen and the age, in that order; then decrypts
	 * the ticket id.
	 *
	 * @param serverKey The public key of the server that signed the ticket.
	 * @param applicationKey The application's private key.
	 * @param penId The id of the pen that sent the ticket.
	 * @param lifetime The lifetime of a ticket in seconds.
	 * @throws ContentNotDecryptedException If the ticket is valid but the application key does
	 * not decrypt its id.
	 * @throws GeneralSecurityException If the signature is bad (SignatureException), the ticket
	 * is for another pen or it is older than its lifetime.
	 */
	void validate(PublicKey serverKey, PrivateKey applicationKey, long penId, int lifetime) throws ContentNotDecryptedException, GeneralSecurityException;

	/**
	 * Validates the ticket as the other validate does, whatever its age.
	 */
	void validate(PublicKey serverKey, PrivateKey applicationKey, long penId) throws ContentNotDecryptedException, GeneralSecurityException;

	/**
	 * @return The decrypted ticket id; null until the ticket was validated.
	 */
	byte[] getTicketId();

	/**
	 * @return The time the ticket was issued, in milliseconds since 1970.
	 */
	long getTimestamp();
}
