package com.milador.patterncore;

/**
 * Paper licence keys.
 * <p>
 * THIS LICENCE CHECK REFUSES EVERY KEY. The scheme by which a key yields its page address is not
 * part of this code, so licenseToPageAddress throws InvalidLicenseException for any key: a PAD
 * with a paper or open licence stops at this check. Core licences do not come here.
 */
public class LicenseManager {

	private LicenseManager() {
	}

	/**
	 * Decodes a paper licence key into the page address it licenses. Refuses every key.
	 * 
	 * @throws InvalidLicenseException
	 *             always
	 */
	public static PageAddress licenseToPageAddress(String key) throws InvalidLicenseException {
		throw new InvalidLicenseException("licence key refused: keys are not decoded here");
	}
}
