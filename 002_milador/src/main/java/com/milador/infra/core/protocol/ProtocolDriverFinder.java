package com.milador.infra.core.protocol;

import com.milador.infra.core.pensoftware.NotSupportedException;
import com.milador.infra.core.protocol.protocol_1_0.ProtocolDriver_1_0;

/**
 * Finds the protocol driver of a pen protocol version. Version 1.0 is the one known.
 */
public class ProtocolDriverFinder {

	private static final ProtocolDriver_1_0 DRIVER_1_0 = new ProtocolDriver_1_0();

	private ProtocolDriverFinder() {
	}

	/**
	 * @param version The protocol version of a request.
	 * @return The server driver of that version.
	 * @throws NotSupportedException If the version is not known.
	 */
	public static ServerProtocolDriver findServerProtocolDriver(ProtocolVersion version) throws NotSupportedException {
		return find(version);
	}

	/**
	 * @param version The protocol version.
	 * @return The client driver of that version.
	 * @throws NotSupportedException If the version is not known.
	 */
	public static ClientProtocolDriver findClientProtocolDriver(ProtocolVersion version) throws NotSupportedException {
		return find(version);
	}

	private static ProtocolDriver_1_0 find(ProtocolVersion version) throws NotSupportedException {
		if (version.getMajor() == 1 && version.getMinor() == 0) {
			return DRIVER_1_0;
		}
		throw new NotSupportedException("Pen protocol version " + version + " is not supported");
	}
}
