package com.milador.patterncore.pad.util;

import com.milador.patterncore.pad.PadAbstractArea;

/**
 * SVG of a PAD area: a group, with the area name as its id, of its rectangle and the name as text
 * at its top left corner.
 */
public class SVGPadArea extends SVGPadRect {

	public SVGPadArea(PadAbstractArea padArea) {
		super(padArea);
		setId(padArea.getName());
	}

	protected String toSVG(SVGRenderingDirective renderingDirective) {
		return "<g id='" + getId() + "'>\r\n" + super.toSVG(renderingDirective)
				+ new SVGText(getId(), padRect.getLeft(), padRect.getTop()).toSVG(renderingDirective) + "\r\n</g>\r\n";
	}
}
