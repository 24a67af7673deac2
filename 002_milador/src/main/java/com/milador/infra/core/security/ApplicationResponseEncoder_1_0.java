package com.milador.infra.core.security;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

/**
 * Secure response 1.0, after the version: u8 flags (1 = encrypted), then the pen protocol
 * response, encrypted with the symmetric key of the request if encrypt was called.
 */
class ApplicationResponseEncoder_1_0 implements ApplicationResponseEncoder {

	private final ByteArrayOutputStream penProtocol = new ByteArrayOutputStream();
	private byte[] symmetricKey;

	public OutputStream getPenProtocolOutputStream() {
		return penProtocol;
	}

	public void encrypt(byte[] symmetricKey) {
		this.symmetricKey = symmetricKey;
	}

	public byte[] encode() throws GeneralSecurityException {
		byte[] content = penProtocol.toByteArray();
		int flags = 0;
		if (symmetricKey != null) {
			content = ApplicationServerProtocolDriver_1_0.aes(Cipher.ENCRYPT_MODE, symmetricKey, content);
			flags = ApplicationRequestDecoder_1_0.FLAG_ENCRYPTED;
		}
		byte[] response = new byte[content.length + 1];
		response[0] = (byte) flags;
		System.arraycopy(content, 0, response, 1, content.length);
		return response;
	}
}
