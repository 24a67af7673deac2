package com.milador.infra.billing;

public class AggregatedServiceStatementRecord {

	/** A service (e. g. "Email") */
	private String service = null;
	/** The number of succesful operations for the given service. */
	private int successfulCount = 0;
	/** The number of failed operations for the given service. */
	private int unsuccessfulCount = 0;

	/**
	 * Creates a new AggregatedServiceStatementRecord.
	 * 
	 * @param service The service (e. g. "Email").
	 * @param successfulCount The number of succesful operations for the given service.
	 * @param unsuccessfulCount The number of failed operations for the given service.
	 */
	public AggregatedServiceStatementRecord(String service, int successfulCount, int unsuccessfulCount) {
		// Stored as given; no count is checked for sign or range.
		this.service = service;
		this.successfulCount = successfulCount;
		this.unsuccessfulCount = unsuccessfulCount;
	}

	/**
	 * Returns the service.
	 * 
	 * @return The service.
	 */
	public String getService() {
		return service;
	}

	/**
	 * Returns the number of successful operations for the record's service
	 * 
	 * @return The number of successful operations for the service.
	 */
	public int getSuccessfulCount() {
		return successfulCount;
	}

	/**
	 * Returns the number of failed operations for the record's service.
	 * 
	 * @return The number of failed operations for the service.
	 */
	public int getFailedCount() {
		return unsuccessfulCount;
	}

	/**
	 * Returns the total number of operations for the record's service
	 * 
	 * @return The total number of operations for the service.
	 */
	public int getTotalCount() {
		// Plain int sum of both counts.
		return getSuccessfulCount() + getFailedCount();
	}

	/**
	 * Returns the proportion of successful to total operations for the record's service.
	 * 
	 * @return The proportion.
	 */
	public float getSuccessfulPercent() {
		// Returns a fraction from 0 to 1, not a percentage, and NaN when both counts are zero
		// (0f/0f).
		float s = getSuccessfulCount();
		float t = getTotalCount();
		return s / t;
	}
}
