package com.milador.patterncore.pad;

import java.util.Map;

/**
 * A &lt;compactpenpidget&gt; of a PAD page, with its pidget id.
 */
public class PadCompactPenPidget extends PadAbstractArea {

	private int id;

	PadCompactPenPidget(String name, PadRect rect, Map attributes, int id) {
		super(name, rect, attributes);
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
