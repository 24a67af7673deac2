package com.milador.infra.core.security;

import java.io.InputStream;
import java.security.GeneralSecurityException;

/**
 * A secure request: the pen id, and the pen protocol request, plain or encrypted with a
 * symmetric key that is itself encrypted with the application's public key.
 */
public interface ApplicationRequestDecoder {

	long getPenId();

	boolean isEncrypted();

	/**
	 * @return The id of the application key the symmetric key is encrypted with (encrypted
	 * requests only).
	 */
	int getApplicationKeyId();

	/**
	 * Decrypts the symmetric key, which then decrypts the pen protocol request.
	 *
	 * @param privateKey The application's private key.
	 * @return The symmetric key.
	 * @throws GeneralSecurityException If the key does not decrypt it.
	 */
	byte[] decrypt(PrivateKey privateKey) throws GeneralSecurityException;

	/**
	 * @return The ticket of the request, or null if it has none.
	 */
	byte[] getTicket();

	/**
	 * @return The pen protocol request, decrypted if it was encrypted.
	 * @throws GeneralSecurityException If the request was encrypted and cannot be decrypted.
	 */
	InputStream getPenProtocolInputStream() throws GeneralSecurityException;
}
