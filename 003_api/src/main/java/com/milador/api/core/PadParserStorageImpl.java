package com.milador.api.core;

import com.milador.patterncore.PageAddress;
import com.milador.patterncore.pad.PadLicense;
import com.milador.patterncore.pad.PadParser;

/**
 * A loaded PAD whose pages are found by page address: the trigger page address for a repeated
 * PAD (type 1), the page's own address for the other kinds (type 5). Its licence is the PAD's
 * first licence.
 */
public class PadParserStorageImpl implements PadParserStorage {

	private ExtendedPadParser extendedPadParser;
	private LicenseData licenseData = null;
	private int type;

	/**
	 * @throws IllegalValueException if the PAD's kind is unknown
	 */
	public PadParserStorageImpl(PadParser padParser) throws IllegalValueException {
		extendedPadParser = ExtendedPadParserFactory.create(padParser);
		type = PadParserType.classify(padParser) == PadParserType.REPEATED ? 1 : 5;
		if (!padParser.getLicenses().isEmpty()) {
			licenseData = new LicenseDataImpl((PadLicense) padParser.getLicenses().get(0));
		}
	}

	public int getType() {
		return type;
	}

	public LicenseData getLicenseData(PageAddress pageAddress) {
		return licenseData;
	}

	public ExtendedPadParser getExtendedPadParser() {
		return extendedPadParser;
	}
}
