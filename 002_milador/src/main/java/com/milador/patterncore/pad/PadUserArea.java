package com.milador.patterncore.pad;

import java.util.Map;

/**
 * A &lt;userarea&gt; area of a PAD page.
 */
public class PadUserArea extends PadAbstractArea {

	PadUserArea(String name, PadRect rect, Map attributes) {
		super(name, rect, attributes);
	}
}
