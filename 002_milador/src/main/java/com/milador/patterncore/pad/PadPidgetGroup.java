package com.milador.patterncore.pad;

import java.util.List;
import java.util.Map;

/**
 * A &lt;pidgetgroup&gt; of a PAD page and the pidgets it holds.
 */
public class PadPidgetGroup extends PadAbstractArea {

	private List pidgets;

	PadPidgetGroup(String name, PadRect rect, Map attributes, List pidgets) {
		super(name, rect, attributes);
		this.pidgets = pidgets;
	}

	/**
	 * The group's PadPidgets in document order.
	 */
	public List getPidgets() {
		return pidgets;
	}
}
