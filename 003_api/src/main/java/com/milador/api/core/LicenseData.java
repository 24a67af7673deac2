package com.milador.api.core;

import com.milador.patterncore.InvalidLicenseException;

/**
 * The licence of the PAD a pen's pages belong to.
 */
public interface LicenseData {

	/**
	 * @return the page address the licence key stands for, in its long form
	 * @throws InvalidLicenseException if the key does not decode
	 */
	long getKeyAsLong() throws InvalidLicenseException;

	/**
	 * @return true if the strokes may be persisted on commit
	 */
	boolean getPersist();
}
