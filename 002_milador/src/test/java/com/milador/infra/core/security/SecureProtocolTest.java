/*
 * Builds secure application requests around the pen protocol bytes from PenProtocolTest, either
 * plain or with the pen protocol AES-encrypted under a key that is itself RSA-encrypted with the
 * test application key. It checks that decoding gives back the pen id, the key id, the AES key and
 * the same pen protocol bytes, and then encodes an encrypted response with that key. It also
 * builds tickets signed with SHA256withRSA by the test server key. validate must accept a good
 * ticket and refuse a wrong pen, an age over the limit, a broken signature and an id encrypted
 * with the wrong key.
 */
package com.milador.infra.core.security;

import static org.junit.Assert.*;

import com.milador.infra.core.protocol.PenProtocolTest;
import com.milador.infra.core.security.common.testkeys.KeyFinder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Arrays;

import javax.crypto.Cipher;

import org.junit.Test;

public class SecureProtocolTest {

	static final long PEN = 0x123456789L;
	/**
	 * Sixteen bytes, so a 128-bit AES key.
	 */
	static final byte[] AES_KEY = "0123456789abcdef".getBytes();

	static byte[] rsa(PublicKey key, byte[] data) throws Exception {
		// PKCS#1-padded RSA, used both to wrap the AES key and to encrypt the ticket id.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key.getKey());
		return cipher.doFinal(data);
	}

	/** Secure request 1.0 around the pen protocol bytes, encrypted with AES_KEY if asked. */
	static byte[] request(byte[] penProtocol, boolean encrypted) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Fixed leading bytes come first, then the pen id and a byte that is 1 when the pen
		// protocol is encrypted.
		out.write(new byte[] {1, 0, 0, 4});
		out.writeLong(PEN);
		out.writeByte(encrypted ? 1 : 0);
		if (encrypted) {
			// The encrypted form adds the application key id, the length-prefixed RSA-wrapped AES
			// key and a zero short; with that short the test expects getTicket() to be null.
			out.writeInt(KeyFinder.APPLICATION_KEY_ID);
			byte[] key = rsa(KeyFinder.getApplicationEncryptionKey(), AES_KEY);
			out.writeShort(key.length);
			out.write(key);
			out.writeShort(0);
			// The pen protocol is AES-encrypted with the driver's own helper, so AES_KEY has to be
			// recovered before the pen protocol stream gives plain bytes.
			penProtocol = ApplicationServerProtocolDriver_1_0.aes(Cipher.ENCRYPT_MODE, AES_KEY, penProtocol);
		}
		out.write(penProtocol);
		return bytes.toByteArray();
	}

	static ApplicationRequestDecoder decode(byte[] request) throws Exception {
		ByteArrayInputStream in = new ByteArrayInputStream(request);
		// The secure version is read from the start of the stream, and the decoder continues on
		// the same stream.
		return SecureProtocolDriverFinder.findApplicationServerProtocolDriver(new SecureProtocolVersion(in)).createApplicationRequestDecoder(in);
	}

	@Test
	public void plainAndEncryptedRequestsGiveTheSamePenProtocolAndTheResponseIsEncryptedWithTheRequestKey() throws Exception {
		byte[] pgc = PenProtocolTest.pgc(PenProtocolTest.PAGE_A);
		ApplicationRequestDecoder plain = decode(request(pgc, false));
		assertFalse(plain.isEncrypted());
		assertEquals(PEN, plain.getPenId());
		assertTrue(Arrays.equals(pgc, ApplicationServerProtocolDriver_1_0.readAll(plain.getPenProtocolInputStream())));

		ApplicationRequestDecoder encrypted = decode(request(pgc, true));
		assertTrue(encrypted.isEncrypted());
		assertEquals(PEN, encrypted.getPenId());
		assertEquals(KeyFinder.getApplicationDecryptionKey().getKeyId(), encrypted.getApplicationKeyId());
		assertNull(encrypted.getTicket());
		// decrypt unwraps the AES key with the application decryption key; the test calls it
		// before reading the pen protocol stream.
		byte[] key = encrypted.decrypt(KeyFinder.getApplicationDecryptionKey());
		assertTrue(Arrays.equals(AES_KEY, key));
		assertTrue(Arrays.equals(pgc, ApplicationServerProtocolDriver_1_0.readAll(encrypted.getPenProtocolInputStream())));

		// The response encoder is made from the request decoder, and encrypt is given the key that
		// the request carried.
		ApplicationResponseEncoder response = new ApplicationServerProtocolDriver_1_0().createApplicationResponseEncoder(encrypted);
		response.getPenProtocolOutputStream().write(pgc);
		response.encrypt(key);
		byte[] encoded = response.encode();
		// The first byte is 1, and everything after it decrypts with AES_KEY back to the bytes
		// written.
		assertEquals(1, encoded[0]);
		byte[] content = Arrays.copyOfRange(encoded, 1, encoded.length);
		assertTrue(Arrays.equals(pgc, ApplicationServerProtocolDriver_1_0.aes(Cipher.DECRYPT_MODE, AES_KEY, content)));
	}

	/** A ticket for PEN issued at the given time, its id encrypted with idKey, signed by the test server key. */
	static TicketDecoder ticket(long timestamp, PublicKey idKey, boolean badSignature) throws Exception {
		return TicketFactory.create(null, new ByteArrayInputStream(ticketBytes(PEN, timestamp, idKey, badSignature)));
	}

	/** The bytes of a ticket for the pen, as ticket gives it. */
	public static byte[] ticketBytes(long pen, long timestamp, PublicKey idKey, boolean badSignature) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The ticket holds the server key id, the application key id, the pen id, the issue time
		// in milliseconds and the length-prefixed encrypted id, then a length-prefixed signature
		// over all the bytes before it.
		out.writeInt(KeyFinder.SERVER_KEY_ID);
		out.writeInt(KeyFinder.APPLICATION_KEY_ID);
		out.writeLong(pen);
		out.writeLong(timestamp);
		byte[] id = rsa(idKey, "ticket-1".getBytes());
		out.writeShort(id.length);
		out.write(id);
		Signature signer = Signature.getInstance("SHA256withRSA");
		signer.initSign(KeyFinder.getServerSigningKey(KeyFinder.SERVER_KEY_ID).getKey());
		signer.update(bytes.toByteArray());
		byte[] signature = signer.sign();
		// Flipping the low bit of the first signature byte makes verification fail while the
		// length and layout stay the same.
		signature[0] ^= badSignature ? 1 : 0;
		out.writeShort(signature.length);
		out.write(signature);
		return bytes.toByteArray();
	}

	static String refusal(TicketDecoder ticket, long pen) throws Exception {
		try {
			// The 600 is the maximum age in seconds, as the 601000 ms ticket below shows.
			ticket.validate(KeyFinder.getServerAuthenticationKey(ticket.getServerKeyId()), KeyFinder.getApplicationDecryptionKey(), pen, 600);
			return null;
		} catch (GeneralSecurityException e) {
			// The class name and the message are joined so that the tests can match both by
			// prefix.
			return e.getClass().getSimpleName() + ": " + e.getMessage();
		}
	}

	@Test
	public void ticketsAreValidatedAndRefused() throws Exception {
		PublicKey appKey = KeyFinder.getApplicationEncryptionKey();
		long now = System.currentTimeMillis();
		TicketDecoder valid = ticket(now, appKey, false);
		assertNull(refusal(valid, PEN));
		assertEquals("ticket-1", new String(valid.getTicketId()));
		assertEquals(now, valid.getTimestamp());

		assertTrue(refusal(valid, PEN + 1).startsWith("GeneralSecurityException: Ticket is for pen"));
		// 601000 ms is 601 seconds, one second past the limit.
		TicketDecoder old = ticket(now - 601000, appKey, false);
		assertTrue(refusal(old, PEN).startsWith("GeneralSecurityException: Ticket expired"));
		// The three-argument validate, which takes no age argument, accepts the same old ticket.
		old.validate(KeyFinder.getServerAuthenticationKey(KeyFinder.SERVER_KEY_ID), KeyFinder.getApplicationDecryptionKey(), PEN);
		assertTrue(refusal(ticket(now, appKey, true), PEN).startsWith("SignatureException"));
		try {
			// An id encrypted with the server key cannot be decrypted with the application key.
			// The ContentNotDecryptedException is expected to pass through refusal, which catches
			// only GeneralSecurityException.
			refusal(ticket(now, KeyFinder.getServerAuthenticationKey(KeyFinder.SERVER_KEY_ID), false), PEN);
			fail();
		} catch (ContentNotDecryptedException expected) {
		}
	}
}
