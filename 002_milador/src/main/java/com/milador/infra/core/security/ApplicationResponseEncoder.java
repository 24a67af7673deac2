package com.milador.infra.core.security;

import java.io.OutputStream;
import java.security.GeneralSecurityException;

/**
 * A secure response: the pen protocol response, plain or encrypted with the symmetric key of
 * the request.
 */
public interface ApplicationResponseEncoder {

	/**
	 * @return The stream the pen protocol response is written into.
	 */
	OutputStream getPenProtocolOutputStream();

	/**
	 * Makes the response encrypted.
	 *
	 * @param symmetricKey The symmetric key of the request.
	 */
	void encrypt(byte[] symmetricKey);

	/**
	 * @return The response after the secure protocol version.
	 * @throws GeneralSecurityException If the response cannot be encrypted.
	 */
	byte[] encode() throws GeneralSecurityException;
}
