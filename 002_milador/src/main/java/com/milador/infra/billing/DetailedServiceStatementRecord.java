/*
 * Holds one row of the detailed statement: pen, transaction, box id, page address, success flag
 * and time. Values are set only in the constructor and read through getters, and
 * DetailedServiceStatement joins them into one semicolon-separated line.
 */
package com.milador.infra.billing;

import java.sql.Timestamp;

public final class DetailedServiceStatementRecord {

	private String myPenId;
	private String myTransactionId;
	private String myMagicBoxId;
	private String myMagicBoxPageAddress;
	private boolean myStatusOk;
	private Timestamp myTimestamp;

	/**
	 * Arguments are stored as given, without checks.
	 */
	public DetailedServiceStatementRecord(final String thePenId, final String theTransactionId, final String theMagicBoxId, final String theMagicBoxPageAddress, final boolean theStatusOk, final Timestamp theTimestamp) {
		myPenId = thePenId;
		myTransactionId = theTransactionId;
		myMagicBoxId = theMagicBoxId;
		myMagicBoxPageAddress = theMagicBoxPageAddress;
		myStatusOk = theStatusOk;
		myTimestamp = theTimestamp;
	}

	public String getPenId() {
		return myPenId;
	}

	public String getTransactionId() {
		return myTransactionId;
	}

	public String getMagicBoxId() {
		return myMagicBoxId;
	}

	public String getMagicBoxPageAddress() {
		return myMagicBoxPageAddress;
	}

	public boolean getStatusOk() {
		return myStatusOk;
	}

	public Timestamp getTimestamp() {
		return myTimestamp;
	}
}
