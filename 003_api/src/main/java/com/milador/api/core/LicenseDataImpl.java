package com.milador.api.core;

import com.milador.patterncore.InvalidLicenseException;
import com.milador.patterncore.LicenseManager;
import com.milador.patterncore.pad.PadLicense;

/**
 * LicenseData of a PAD licence. The key is decoded by LicenseManager, which refuses every key, so
 * a licence key never yields a page address.
 */
public class LicenseDataImpl implements LicenseData {

	private String key;
	private boolean persist;

	public LicenseDataImpl(PadLicense license) {
		key = license.getKey();
		persist = license.getPersist();
	}

	public long getKeyAsLong() throws InvalidLicenseException {
		return LicenseManager.licenseToPageAddress(key).longValue();
	}

	public boolean getPersist() {
		return persist;
	}
}
