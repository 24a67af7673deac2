package com.milador.infra.core.security.common;

import com.milador.infra.core.security.PrivateKey;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;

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
	 * @return The private key with that id.
	 * @throws GeneralSecurityException If the store has no private key with that id, or it
	 * cannot be recovered.
	 */
	public PrivateKey getPrivateKey(int keyId) throws GeneralSecurityException {
		Key key = keyStore.getKey(String.valueOf(keyId), password);
		if (!(key instanceof java.security.PrivateKey)) {
			throw new KeyStoreException("No private key with id " + keyId);
		}
		return new PrivateKey(keyId, (java.security.PrivateKey) key);
	}
}
