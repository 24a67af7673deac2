/*
 * Renders a pidget group as an SVG area, adding nothing to SVGPadArea.
 */
package com.milador.patterncore.pad.util;

import com.milador.patterncore.pad.PadAbstractArea;

public class SVGPidgetGroup extends SVGPadArea {

	public SVGPidgetGroup(PadAbstractArea padArea) {
		super(padArea);
	}
}
