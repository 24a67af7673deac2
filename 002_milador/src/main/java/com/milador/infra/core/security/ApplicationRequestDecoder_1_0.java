package com.milador.infra.core.security;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

/**
 * Secure request 1.0, after the version: u16 message type (4), i64 pen id, u8 flags (1 =
 * encrypted). Plain: the pen protocol request follows. Encrypted: i32 application key id,
 * u16 length + the symmetric key encrypted with the application's public key, u16 length +
 * ticket (length 0: no ticket), then the pen protocol request encrypted with the symmetric key.
 */
class ApplicationRequestDecoder_1_0 implements ApplicationRequestDecoder {

	static final int FLAG_ENCRYPTED = 1;

	private final long penId;
	private final boolean encrypted;
	private int applicationKeyId;
	private byte[] encryptedKey;
	private byte[] ticket;
	private final byte[] penProtocol;
	private byte[] symmetricKey;

	ApplicationRequestDecoder_1_0(InputStream in) throws IOException {
		DataInputStream dis = new DataInputStream(in);
		dis.readUnsignedShort(); // message type, which the caller has checked
		penId = dis.readLong();
		encrypted = (dis.readUnsignedByte() & FLAG_ENCRYPTED) != 0;
		if (encrypted) {
			applicationKeyId = dis.readInt();
			encryptedKey = new byte[dis.readUnsignedShort()];
			dis.readFully(encryptedKey);
			int ticketLength = dis.readUnsignedShort();
			if (ticketLength > 0) {
				ticket = new byte[ticketLength];
				dis.readFully(ticket);
			}
		}
		penProtocol = ApplicationServerProtocolDriver_1_0.readAll(dis);
	}

	public long getPenId() {
		return penId;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public int getApplicationKeyId() {
		return applicationKeyId;
	}

	public byte[] decrypt(PrivateKey privateKey) throws GeneralSecurityException {
		symmetricKey = ApplicationServerProtocolDriver_1_0.rsaDecrypt(privateKey.getKey(), encryptedKey);
		return symmetricKey;
	}

	public byte[] getTicket() {
		return ticket;
	}

	public InputStream getPenProtocolInputStream() throws GeneralSecurityException {
		if (!encrypted) {
			return new ByteArrayInputStream(penProtocol);
		}
		return new ByteArrayInputStream(ApplicationServerProtocolDriver_1_0.aes(Cipher.DECRYPT_MODE, symmetricKey, penProtocol));
	}
}
