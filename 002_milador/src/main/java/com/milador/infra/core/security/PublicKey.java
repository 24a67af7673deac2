package com.milador.infra.core.security;

/**
 * A public key and its key id.
 */
public class PublicKey {

	private final int keyId;
	private final java.security.PublicKey key;

	public PublicKey(int keyId, java.security.PublicKey key) {
		this.keyId = keyId;
		this.key = key;
	}

	public int getKeyId() {
		return keyId;
	}

	public java.security.PublicKey getKey() {
		return key;
	}
}
