package com.milador.api.core;

/**
 * The data that identifies a pen and its transaction, read from the pen's properties.
 */
public interface PenData extends com.milador.api.PenData {

	/**
	 * @return the transaction id (the first item of the TRANSACTION_DATA property)
	 * @throws NoSuchPropertyException if the pen did not send it
	 */
	long getTransactionId() throws NoSuchPropertyException;

	/**
	 * @return the pen id (the PEN_ID property)
	 * @throws NoSuchPropertyException if the pen did not send it
	 */
	long getPenId() throws NoSuchPropertyException;
}
