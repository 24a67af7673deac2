package com.milador.api.core;

import com.milador.patterncore.Pidget;
import com.milador.patterncore.pad.PadCompactPenPidget;
import com.milador.patterncore.pad.PadPidget;

/**
 * The area of a pidget (or compact pen pidget) of a page read from pen data.
 */
public class PidgetAreaImpl extends PageAreaImpl {

	private short id;

	/**
	 * @param page the page
	 * @param padParserArea a pidget area of the PAD page
	 */
	PidgetAreaImpl(PageImpl page, PadParserArea padParserArea) {
		this(page, padParserArea, pidgetId(padParserArea));
	}

	private PidgetAreaImpl(PageImpl page, PadParserArea padParserArea, short id) {
		super(page, padParserArea, Pidget.getType(id));
		this.id = id;
	}

	private static short pidgetId(PadParserArea padParserArea) {
		if (padParserArea.getPadArea() instanceof PadCompactPenPidget) {
			return (short) ((PadCompactPenPidget) padParserArea.getPadArea()).getId();
		}
		return (short) ((PadPidget) padParserArea.getPadArea()).getId();
	}

	/**
	 * @return the pidget id
	 */
	public short getId() {
		return id;
	}
}
