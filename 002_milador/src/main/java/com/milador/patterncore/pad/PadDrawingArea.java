package com.milador.patterncore.pad;

import java.util.Map;

/**
 * A &lt;drawingarea&gt; area of a PAD page.
 */
public class PadDrawingArea extends PadAbstractArea {

	PadDrawingArea(String name, PadRect rect, Map attributes) {
		super(name, rect, attributes);
	}
}
