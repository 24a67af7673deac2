package com.milador.infra.core.pensoftware;

/**
 * The software of a pen, for which responses are made.
 */
public class PenSoftware {

	private PenSoftware() {
	}

	/**
	 * @param version The pen software version of a request.
	 * @return The pen software of that version; pen protocol 1.0 answers every version alike.
	 */
	public static PenSoftware get(PenSoftwareVersion version) {
		return new PenSoftware();
	}
}
