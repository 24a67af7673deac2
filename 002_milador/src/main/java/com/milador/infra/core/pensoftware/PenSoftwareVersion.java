package com.milador.infra.core.pensoftware;

import com.milador.infra.core.protocol.RequestDecoder;
import com.milador.infra.core.protocol.UnknownFieldException;
import com.milador.infra.core.protocol.WrongTypeException;

/**
 * The version of the software of a pen, as its PEN_SOFTWARE_VERSION property gives it (major byte,
 * minor byte).
 */
public class PenSoftwareVersion {

	/** The latest pen software version known here: 1.0. */
	public static final PenSoftwareVersion LATEST = new PenSoftwareVersion((short) 0x0100);

	private final short version;

	private PenSoftwareVersion(short version) {
		this.version = version;
	}

	/**
	 * @param reqDec The request of the pen.
	 * @param defaultVersion The version taken when the request has no PEN_SOFTWARE_VERSION property.
	 * @return The pen software version of the request.
	 * @throws WrongTypeException If the property is not a number.
	 */
	public static PenSoftwareVersion create(RequestDecoder reqDec, PenSoftwareVersion defaultVersion) throws WrongTypeException {
		try {
			return new PenSoftwareVersion(reqDec.getPropertyValue(PropertySet.PEN_SOFTWARE_VERSION.id).shortValue());
		} catch (UnknownFieldException e) {
			return defaultVersion;
		}
	}

	/**
	 * @return The version as "major.minor".
	 */
	public String toString() {
		return ((version >> 8) & 0xFF) + "." + (version & 0xFF);
	}
}
