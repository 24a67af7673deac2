/*
 * Wraps a pidget as an SVG area. Its bounds become a Rectangle used for overlap tests against
 * other pidgets, and a bad name adds a text-warning directive. isValid checks ICR pidget sizes
 * against a character width encoded in the id.
 */
package com.milador.patterncore.pad.util;

import com.milador.patterncore.pad.PadPidget;
import com.milador.patterncore.pad.PadPidgetGroup;

import java.awt.Rectangle;

public class SVGPidget extends SVGPadArea {
	private static int ICR  = 0x0300;
	private static int TYPE_MASK = 0xFF00;
	private static short WIDTH_MASK = 0x0060;
   
	private Rectangle rectangle;

	public SVGPidget(PadPidget padPidget, PadPidgetGroup padPidgetGroup) {
		super(padPidget);
		rectangle =
			new Rectangle(
				padPidget.getLeft(),
				padPidget.getTop(),
				padPidget.getWidth(),
				padPidget.getHeight());
		String nameProblem = PidgetNameChecker.checkName(padPidget,padPidgetGroup);
		if (nameProblem != null) {
			addRenderingDirective(SVGRenderingDirective.SVG_TEXT_WARNING);
			System.out.println("  Pidget name '" + padPidget.getName() + "' not valid: " + nameProblem + ".");
		}
	}
	
	/**
	 * Checks that an ICR pidget's size fits its character width.
	 * @return false if the height or width doesn't match the character width
	 */
	public boolean isValid() {
		if (padRect instanceof PadPidget) {
			PadPidget padPidget  = (PadPidget)padRect;
			
			// The high byte of the id gives the pidget type. Only ICR (0x0300) pidgets are
			// size-checked; all others pass.
			if ((padPidget.getId() & TYPE_MASK) == ICR) {
				int charWidth = 0;
				
				// The mask yields only 0, 0x20, 0x40 or 0x60, so charWidth is always set; for
				// example, id 0x0320 gives 20.
				switch (padPidget.getId() & WIDTH_MASK) {
					case 0:
						charWidth = 14;
						break;
					case 0x0020:
						charWidth = 20;
						break;
					case 0x0040:
						charWidth = 28;
						break;
					case 0x0060:
						charWidth = 40;
						break;
				}
				
				// Height must be 6 plus 1.5 character widths: for charWidth 20, (36-6)*2 = 60 =
				// 20*3.
				if (((padPidget.getHeight()-6)*2) != (charWidth*3)) {
					return false;
				}
				
				// Width less 6 must hold whole characters, e.g. 106 holds five of width 20.
				if (((padPidget.getWidth()-6)%charWidth) != 0) {
					return false;
				}
			}
		}
	
		return true;
	}

	public boolean intersects(SVGViewable svgViewable) {
		if (!(svgViewable instanceof SVGPidget)) {
			return super.intersects(svgViewable);
		} else {
			SVGPidget svgPidget = (SVGPidget) svgViewable;
			return rectangle.intersects(svgPidget.asRectangle())
				|| svgPidget.asRectangle().intersects(rectangle);
		}
	}

	protected Rectangle asRectangle() {
		return rectangle;
	}
}
