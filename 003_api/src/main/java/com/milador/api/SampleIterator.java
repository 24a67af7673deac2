package com.milador.api;

/**
 * Cursor over the samples of a stroke: first(), then next() while hasNext().
 */
public interface SampleIterator {

	/**
	 * Goes to the first sample.
	 */
	void first();

	/**
	 * @return true if a sample follows the current one
	 */
	boolean hasNext();

	/**
	 * Goes to the next sample.
	 */
	void next();

	/**
	 * @return x of the current sample in pen units (0.3 mm), eighths included
	 */
	float getX();

	/**
	 * @return y of the current sample in pen units (0.3 mm), eighths included
	 */
	float getY();

	/**
	 * @return the force of the current sample
	 */
	byte getForce();

	/**
	 * @return the time of the current sample (ms)
	 */
	long getTime();
}
