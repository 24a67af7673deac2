package com.milador.infra.core.security;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Arrays;

/**
 * Ticket 1.0: i32 server key id, i32 application key id, i64 pen id, i64 timestamp (ms),
 * u16 length + ticket id encrypted with the application's public key, u16 length + SHA256withRSA
 * signature by the server key over all the bytes before it.
 */
class TicketDecoder_1_0 implements TicketDecoder {

	private final int serverKeyId;
	private final int applicationKeyId;
	private final long penId;
	private final long timestamp;
	private final byte[] encryptedTicketId;
	private final byte[] signed;
	private final byte[] signature;
	private byte[] ticketId;

	TicketDecoder_1_0(InputStream in) throws IOException {
		byte[] ticket = ApplicationServerProtocolDriver_1_0.readAll(in);
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(ticket));
		serverKeyId = dis.readInt();
		applicationKeyId = dis.readInt();
		penId = dis.readLong();
		timestamp = dis.readLong();
		encryptedTicketId = new byte[dis.readUnsignedShort()];
		dis.readFully(encryptedTicketId);
		signed = Arrays.copyOf(ticket, 26 + encryptedTicketId.length);
		signature = new byte[dis.readUnsignedShort()];
		dis.readFully(signature);
	}

	public int getServerKeyId() {
		return serverKeyId;
	}

	public int getApplicationKeyId() {
		return applicationKeyId;
	}

	public void validate(PublicKey serverKey, PrivateKey applicationKey, long penId, int lifetime) throws ContentNotDecryptedException, GeneralSecurityException {
		validate(serverKey, applicationKey, penId, lifetime * 1000L);
	}

	public void validate(PublicKey serverKey, PrivateKey applicationKey, long penId) throws ContentNotDecryptedException, GeneralSecurityException {
		validate(serverKey, applicationKey, penId, Long.MAX_VALUE);
	}

	private void validate(PublicKey serverKey, PrivateKey applicationKey, long penId, long lifetimeMillis) throws ContentNotDecryptedException, GeneralSecurityException {
		Signature verifier = Signature.getInstance("SHA256withRSA");
		verifier.initVerify(serverKey.getKey());
		verifier.update(signed);
		if (!verifier.verify(signature)) {
			throw new SignatureException("Bad ticket signature");
		}
		if (penId != this.penId) {
			throw new GeneralSecurityException("Ticket is for pen " + this.penId + ", not for pen " + penId);
		}
		if (System.currentTimeMillis() - timestamp > lifetimeMillis) {
			throw new GeneralSecurityException("Ticket expired: issued at " + timestamp);
		}
		try {
			ticketId = ApplicationServerProtocolDriver_1_0.rsaDecrypt(applicationKey.getKey(), encryptedTicketId);
		} catch (GeneralSecurityException e) {
			throw new ContentNotDecryptedException("The application key " + applicationKey.getKeyId() + " does not decrypt the ticket id", e);
		}
	}

	public byte[] getTicketId() {
		return ticketId;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
