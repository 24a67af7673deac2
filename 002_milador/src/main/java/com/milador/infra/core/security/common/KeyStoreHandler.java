package com.milador.infra.core.security.common;

import com.milador.infra.core.security.PrivateKey;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

/**
 * Gives the private keys of a Java KeyStore by key id: the key with id n is the private key
 * entry with the alias "n".
 */
public class KeyStoreHandler {

	private final KeyStore keyStore;
	private final char[] password;

	/**
	 * @param keyStore The loaded key store.
	 * @param password The password of its private key entries.
	 */
	public KeyStoreHandler(KeyStore keyStore, char[] password) {
		this.keyStore = keyStore;
		this.password = password;
	}

	/**
	 * @param keyId A key id.
	 * @return The private key with that id (holding null if the store has none).
	 * @throws GeneralSecurityException If the key cannot be recovered.
	 */
	public PrivateKey getPrivateKey(int keyId) throws GeneralSecurityException {
		return new PrivateKey(keyId, (java.security.PrivateKey) keyStore.getKey(String.valueOf(keyId), password));
	}
}
