package com.milador.api.core;

/**
 * What the pen tells of its owner.
 */
public interface PenOwnerData {

	/**
	 * @return true if the pen sent none of the owner properties
	 */
	boolean isEmpty();
}
