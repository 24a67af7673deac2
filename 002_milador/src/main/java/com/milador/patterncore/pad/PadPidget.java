package com.milador.patterncore.pad;

import java.util.Map;

/**
 * A &lt;pidget&gt; of a PAD page, with its pidget id.
 */
public class PadPidget extends PadAbstractArea {

	private int id;

	PadPidget(String name, PadRect rect, Map attributes, int id) {
		super(name, rect, attributes);
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
