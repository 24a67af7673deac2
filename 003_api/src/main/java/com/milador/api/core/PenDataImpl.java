package com.milador.api.core;

import com.milador.infra.core.pensoftware.PropertySet;
import com.milador.infra.core.protocol.RequestDecoder;

/**
 * PenData read from the properties of a request.
 */
public class PenDataImpl implements PenData {

	private RequestDecoder reqDec;

	public PenDataImpl(RequestDecoder reqDec) {
		this.reqDec = reqDec;
	}

	public long getTransactionId() throws NoSuchPropertyException {
		try {
			return reqDec.getPropertyValue(PropertySet.TRANSACTION_DATA.id).arrayValue()[0].longValue();
		} catch (Exception e) {
			throw new NoSuchPropertyException("No transaction id: " + e);
		}
	}

	public long getPenId() throws NoSuchPropertyException {
		try {
			return reqDec.getPropertyValue(PropertySet.PEN_ID.id).longValue();
		} catch (Exception e) {
			throw new NoSuchPropertyException("No pen id: " + e);
		}
	}

	/**
	 * @return the pen id in hexadecimal, or null if the pen did not send it
	 */
	public String getPenSerial() {
		try {
			return Long.toHexString(getPenId());
		} catch (NoSuchPropertyException e) {
			return null;
		}
	}
}
