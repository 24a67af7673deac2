package com.milador.api.core;

import com.milador.infra.core.security.PublicKey;
import com.milador.infra.core.security.TicketIdCache;
import com.milador.infra.core.security.common.KeyStoreHandler;
import com.milador.patterncore.MalformedPageAddressException;
import com.milador.patterncore.PageAddress;
import com.milador.patterncore.pad.PadException;
import com.milador.patterncore.pad.PadParser;

import java.io.InputStream;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Creates pens and keeps, per application name, what gives their pages a layout: the loaded PADs,
 * the PAD files registered by page address and the default PAD file; and the PLS public keys by
 * key id.
 */
public class PenHome {

	/** Application name to PadParserStorage of its loaded PAD. */
	private static HashMap padMap = new HashMap();
	/** Application name to its address map: PageAddress to PAD file path. */
	private static HashMap addressMaps = new HashMap();
	/** Application name to the path of its default PAD file. */
	private static HashMap defaultPads = new HashMap();
	/** Key id (Integer) to PLS PublicKey. */
	private static HashMap plsPublicKeys = new HashMap();

	private PenHome() {
	}

	/**
	 * Reads pen data (a PGC: protocol version and request) into a pen without an application name.
	 */
	public static Pen read(InputStream inputStream) throws PenCreationException {
		return new PenImpl(inputStream, null, null);
	}

	/**
	 * Creates the pen of a pen request posted to a servlet: a secure protocol request (plain or
	 * encrypted) or pen data as read() takes it. The answers to the pen (redirect, confirm,
	 * commit, ...) are written to the response.
	 *
	 * @param applicationName the application whose PAD the pages belong to
	 * @param keyStoreHandler the application's private keys, or null for the test keys
	 * @param ticketIdCache cache of the tickets seen, or null
	 */
	public static Pen create(HttpServletRequest request, HttpServletResponse response, String applicationName,
			KeyStoreHandler keyStoreHandler, TicketIdCache ticketIdCache) throws PenCreationException {
		return new PenImpl(request, response, padMapGet(applicationName), keyStoreHandler, null, ticketIdCache, applicationName);
	}

	/**
	 * Loads a PAD and keeps it for the application: a print-on-demand PAD numbers its pages from
	 * the push data page address, the other kinds are found by page address.
	 */
	public static synchronized void loadPad(String applicationName, InputStream padStream) throws PadException, IllegalValueException {
		PadParser padParser = new PadParser(padStream);
		PadParserStorage storage;
		if (PadParserType.classify(padParser) == PadParserType.PRINT_ON_DEMAND) {
			storage = new PadParserStorageImpl_PoD(padParser);
		} else {
			storage = new PadParserStorageImpl(padParser);
		}
		padMap.put(applicationName, storage);
	}

	public static synchronized void unloadPad(String applicationName) {
		padMap.remove(applicationName);
	}

	public static synchronized PadParserStorage padMapGet(String applicationName) {
		return (PadParserStorage) padMap.get(applicationName);
	}

	public static synchronized boolean padMapHasApplication(String applicationName) {
		return padMap.containsKey(applicationName);
	}

	/**
	 * Registers the PAD file that holds a page, for the application.
	 */
	public static synchronized void registerPad(String applicationName, String pageAddress, String padFile) throws MalformedPageAddressException {
		HashMap addressMap = (HashMap) addressMaps.get(applicationName);
		if (addressMap == null) {
			addressMap = new HashMap();
			addressMaps.put(applicationName, addressMap);
		}
		addressMap.put(new PageAddress(pageAddress), padFile);
	}

	/**
	 * Registers the PAD file that gives a layout to every page of the application that no
	 * registered PAD file holds.
	 */
	public static synchronized void registerDefaultPad(String applicationName, String padFile) {
		defaultPads.put(applicationName, padFile);
	}

	public static synchronized boolean isPadRegistered(String applicationName) {
		return addressMaps.containsKey(applicationName);
	}

	/**
	 * @return the application's map of PageAddress to PAD file path, or null
	 */
	public static synchronized HashMap getAddressMap(String applicationName) {
		return (HashMap) addressMaps.get(applicationName);
	}

	public static synchronized boolean isDefaultPadRegistered(String applicationName) {
		return defaultPads.containsKey(applicationName);
	}

	public static synchronized String getDefaultPad(String applicationName) {
		return (String) defaultPads.get(applicationName);
	}

	/**
	 * Keeps the public key of a PLS server, which signs the tickets of secure requests.
	 */
	public static synchronized void setPLSPublicKey(int keyId, PublicKey key) {
		plsPublicKeys.put(new Integer(keyId), key);
	}

	/**
	 * @return the PLS public key of the id, or null (then the test keys are used when the request was decrypted with the test application key, and the ticket is refused otherwise)
	 */
	public static synchronized PublicKey getPLSPublicKey(int keyId) {
		return (PublicKey) plsPublicKeys.get(new Integer(keyId));
	}
}
