package com.milador.infra.core.pensoftware;

/**
 * The software of a pen, for which responses are made.
 */
public class PenSoftware {

	private final PenSoftwareVersion version;

	private PenSoftware(PenSoftwareVersion version) {
		this.version = version;
	}

	/**
	 * @param version The pen software version of a request.
	 * @return The pen software of that version.
	 */
	public static PenSoftware get(PenSoftwareVersion version) {
		return new PenSoftware(version);
	}

	public PenSoftwareVersion getVersion() {
		return version;
	}
}
