package com.milador.api;

import java.io.InputStream;

/**
 * Entry point of the servlets: reads pens and loads PADs. Forwards to
 * {@link com.milador.api.core.PenHome}.
 */
public class PenHome {

	private PenHome() {
	}

	/**
	 * Reads pen data (a PGC stream) into a Pen.
	 *
	 * @param inputStream the PGC bytes
	 * @return the pen
	 * @throws PenCreationException if the data cannot be read
	 */
	public static Pen read(InputStream inputStream) throws PenCreationException {
		return com.milador.api.core.PenHome.read(inputStream);
	}

	/**
	 * Loads a PAD and registers it under an application name.
	 *
	 * @param applicationName the name
	 * @param padStream the PAD
	 * @throws Exception if the PAD cannot be read
	 */
	public static void loadPad(String applicationName, InputStream padStream) throws Exception {
		com.milador.api.core.PenHome.loadPad(applicationName, padStream);
	}

	/**
	 * Forgets the PAD loaded under an application name.
	 *
	 * @param applicationName the name
	 */
	public static void unloadPad(String applicationName) {
		com.milador.api.core.PenHome.unloadPad(applicationName);
	}
}
