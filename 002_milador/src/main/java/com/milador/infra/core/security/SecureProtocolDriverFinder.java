package com.milador.infra.core.security;

import com.milador.infra.core.pensoftware.NotSupportedException;

/**
 * Finds the driver of a secure protocol version. Version 1.0 is the one known.
 */
public class SecureProtocolDriverFinder {

	private static final ApplicationServerProtocolDriver DRIVER_1_0 = new ApplicationServerProtocolDriver_1_0();

	private SecureProtocolDriverFinder() {
	}

	/**
	 * @param version The secure protocol version of a request.
	 * @return The application server driver of that version.
	 * @throws NotSupportedException If the version is not known.
	 */
	public static ApplicationServerProtocolDriver findApplicationServerProtocolDriver(SecureProtocolVersion version) throws NotSupportedException {
		if (version.getMajor() == 1 && version.getMinor() == 0) {
			return DRIVER_1_0;
		}
		throw new NotSupportedException("Secure protocol version " + version + " is not supported");
	}
}
