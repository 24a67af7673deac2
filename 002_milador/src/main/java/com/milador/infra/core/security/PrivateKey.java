package com.milador.infra.core.security;

/**
 * A private key and its key id.
 */
public class PrivateKey {

	private final int keyId;
	private final java.security.PrivateKey key;

	public PrivateKey(int keyId, java.security.PrivateKey key) {
		this.keyId = keyId;
		this.key = key;
	}

	public int getKeyId() {
		return keyId;
	}

	public java.security.PrivateKey getKey() {
		return key;
	}
}
