package com.milador.api.core;

import com.milador.infra.core.pensoftware.PropertySet;
import com.milador.infra.core.protocol.RequestDecoder;

/**
 * The capabilities a pen sent with its request.
 */
public class PenCapabilitiesImpl implements PenCapabilities {

	private int capabilities;

	/**
	 * @throws APIException if the request holds no readable CAPABILITIES property
	 */
	public PenCapabilitiesImpl(RequestDecoder reqDec) throws APIException {
		try {
			capabilities = reqDec.getPropertyValue(PropertySet.CAPABILITIES.id).intValue();
		} catch (Exception e) {
			throw new APIException("No pen capabilities in the request", e);
		}
	}

	public int getCapabilities() {
		return capabilities;
	}
}
