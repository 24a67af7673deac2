package com.milador.patterncore.pad.util;

import com.milador.patterncore.pad.PadRect;

import java.awt.Rectangle;

/**
 * SVG of a PAD rectangle. If an inner rectangle is set, the rectangle is an outline: only the band
 * between the two rectangles counts for overlaps, and both are drawn.
 */
public class SVGPadRect extends SVGViewable {

	/** Colour of rectangles rendered as errors. */
	private static final String ERROR_COLOR = "ff0000";

	protected PadRect padRect;
	protected Rectangle innerRect = null;

	public SVGPadRect(PadRect padRect) {
		this.padRect = padRect;
	}

	/**
	 * Two PAD rectangles overlap when their rectangles intersect, unless one lies inside the inner
	 * rectangle of the other. Other viewables never overlap.
	 */
	public boolean intersects(SVGViewable svgViewable) {
		if (!(svgViewable instanceof SVGPadRect)) {
			return super.intersects(svgViewable);
		}
		SVGPadRect other = (SVGPadRect) svgViewable;
		return asOuterRectangle().intersects(other.asOuterRectangle())
				&& !(innerRect != null && innerRect.contains(other.asOuterRectangle()))
				&& !(other.innerRect != null && other.innerRect.contains(asOuterRectangle()));
	}

	/**
	 * The rectangle (and the inner one, if set) in the line colour and width, filled unless dashed;
	 * red if the directive marks an error.
	 */
	protected String toSVG(SVGRenderingDirective renderingDirective) {
		String color = renderingDirective.hasDirective(SVGRenderingDirective.SVG_ERROR)
				? ERROR_COLOR : getLineColorAsRGB();
		String style = "stroke:#" + color + "; stroke-width:" + getLineWidth() + "; "
				+ (renderingDirective.hasDirective(SVGRenderingDirective.SVG_DASH)
						? "fill:none; stroke-dasharray:4,4;" : "fill:#" + color + "; fill-opacity:0.2;");
		String svg = rect(asOuterRectangle(), style);
		if (innerRect != null) {
			svg += rect(innerRect, style);
		}
		return svg;
	}

	private static String rect(Rectangle r, String style) {
		return "<rect x='" + r.x + "' y='" + r.y + "' width='" + r.width + "' height='" + r.height + "' style='" + style + "'/>\r\n";
	}

	private Rectangle asOuterRectangle() {
		return new Rectangle(padRect.getLeft(), padRect.getTop(), padRect.getWidth(), padRect.getHeight());
	}
}
