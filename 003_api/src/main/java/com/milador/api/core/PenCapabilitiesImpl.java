package com.milador.api.core;

import com.milador.infra.core.pensoftware.PropertySet;
import com.milador.infra.core.protocol.RequestDecoder;
import com.milador.infra.core.protocol.UnknownFieldException;

/**
 * The capabilities of a pen whose request holds them (its CAPABILITIES property).
 */
public class PenCapabilitiesImpl implements PenCapabilities {

	/**
	 * @throws APIException if the request holds no CAPABILITIES property
	 */
	public PenCapabilitiesImpl(RequestDecoder reqDec) throws APIException {
		try {
			reqDec.getPropertyValue(PropertySet.CAPABILITIES.id);
		} catch (UnknownFieldException e) {
			throw new APIException("No pen capabilities in the request", e);
		}
	}
}
