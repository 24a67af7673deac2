/*
 * Draws a page template's outline through SVGPadRect and appends a label with the template's name,
 * id and state.
 */
package com.milador.patterncore.pad.util;

import com.milador.patterncore.pad.PadPageTemplate;
import com.milador.patterncore.pad.PadRect;

import java.awt.Rectangle;

public class SVGTemplateOutline extends SVGPadRect{

    private static final int INNER_MARGIN = 20; 
    
    private PadPageTemplate padPageTemplate;
    
	public SVGTemplateOutline(PadPageTemplate padPageTemplate) {
		super(padPageTemplate.getRect());
		this.padPageTemplate = padPageTemplate;
	    PadRect padRect = padPageTemplate.getRect();
	    // The inner rectangle sits 20 units inside each edge, so a 400-wide template gives a
	    // 360-wide inner area.
	    innerRect = new Rectangle(
	            padRect.getLeft() + INNER_MARGIN,
	            padRect.getTop() + INNER_MARGIN,
	            padRect.getWidth() - 2 * INNER_MARGIN,
	            padRect.getHeight() - 2 * INNER_MARGIN);		
	}

	public String toSVG(SVGRenderingDirective renderingDirective) {
		// The label goes at fixed coordinates (6, 24), after whatever SVG the superclass produces.
		return 
			super.toSVG(renderingDirective) + 
			"<text id='templateLabel'>" + 
			"<tspan x='6' y='24' "+
				"style='&st_txtfont; font-size:18; &st_txtcolor;'>" +
				padPageTemplate.getName() + " (" + padPageTemplate.getId() + ") " + padPageTemplate.getState() + "</tspan>" +
			"</text>\r\n";
	}
}
