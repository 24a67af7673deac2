package com.milador.patterncore.pad.util;

public class SVGText extends SVGViewable {
	private String text;
	/**
	 * Without a position, the text is placed at 0,0.
	 */
	private int xPos = 0;
	private int yPos = 0;

	/**
	 * Constructor for SVGText
	 */
	public SVGText(String text) {
		this.text = text;
	}
	/**
	 * Constructor for SVGText with a position.
	 */
	public SVGText(String text, int xPos, int yPos) {
		this.text = text;
		this.xPos = xPos;
		this.yPos = yPos;
	}
	
	/**
	 * Returns the text.
	 * @return String
	 */
	public String getText() {		
		return text;
	}

	/**
	 * Returns the xPos.
	 * @return int
	 */
	public int getXPos() {
		return xPos;
	}

	/**
	 * Returns the yPos.
	 * @return int
	 */
	public int getYPos() {
		return yPos;
	}

	/**
	 * Method toSVG.
	 * @param renderingDirective
	 * @return String
	 */
	public String toSVG(SVGRenderingDirective renderingDirective) {
		// These entity names lack their closing semicolon. It is appended after textColor below.
		String textColor = "&st_txtcolor";
		if (renderingDirective.hasDirective(SVGRenderingDirective.SVG_TEXT_WARNING)) {
			textColor = "&st_txtwarncolor";
		}
		// This is checked after the warning, so the error colour wins when both are set.
		if (renderingDirective.hasDirective(SVGRenderingDirective.SVG_TEXT_ERROR)) {
			textColor = "&st_txterrcolor";
		}
		StringBuffer retBuffer = new StringBuffer();
		retBuffer.append("<text id='title'>");
		retBuffer.append(
			"<tspan x='"
				+ xPos
				+ "' y='"
				+ yPos
				+ "' style='&st_txtfont; &st_txtsmall; "
				+ textColor
				+ ";'>"
				+ getText());
		// SVG_TEXT_POS appends the coordinates to the visible text.
		if (renderingDirective.hasDirective(SVGRenderingDirective.SVG_TEXT_POS)) {
			retBuffer.append(" " + getXPos() + "," + getYPos());
		}
		retBuffer.append("</tspan>");
		retBuffer.append("</text>");
		return retBuffer.toString();
	}
}
