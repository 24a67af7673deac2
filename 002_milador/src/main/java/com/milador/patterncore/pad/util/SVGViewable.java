package com.milador.patterncore.pad.util;

import java.awt.Color;

public abstract class SVGViewable {
 
	/**
	 * Each instance owns its own directive set. toSVG() renders with whatever directives have been
	 * added to it.
	 */
	private SVGRenderingDirective renderingDirective = new SVGRenderingDirective(SVGRenderingDirective.SVG_DEFAULT);
	
	private Color lineColor = Color.blue;  
 	private int lineWidth = 1;
    private String id = "SVGViewable";

	/**
	 * Package-private, so only classes in this package can subclass it.
	 */
	SVGViewable() {
	}

	/**
	 * Method intersects.
	 * @param svgViewable
	 */
	public boolean intersects(SVGViewable svgViewable) {
		// Base viewables never overlap anything. Subclasses override this.
		return false;
	}
	/**
	 * Add a rendering directive.
	 * @param renderingDirective
	 */
	public void addRenderingDirective(int renderingDirective) {
		this.renderingDirective.addDirective(renderingDirective);
	}
	/**
	 * Render this svg using the registered rendering directives.
	 * @return String
	 */
	public String toSVG() {
		return toSVG(renderingDirective);
	}

	/**
	 * Method toSVG.
	 * @param renderingDirective
	 * @return String
	 */
	protected abstract String toSVG(SVGRenderingDirective renderingDirective);

	
	/**
	 * sets the lineColor.
	 * @param color
	 */
	public void setLineColor(Color color) {
		lineColor = color;
	}
	
	/**
	 * returns the lineColor.
	 * @return Color
	 */
	public Color getLineColor() {
		return lineColor;		
	}
	
	/**
	 * returns the lineColor as rgb string.
	 * @return String
	 */
	public String getLineColorAsRGB() {
        // getRGB packs alpha into the top byte. Dropping the first two hex digits leaves RRGGBB,
        // so opaque blue ff0000ff becomes 0000ff.
        String s = Integer.toHexString(getLineColor().getRGB());
 		return s.substring(2);
	}

	/**
	 * sets the line width.
	 * @param width
	 */
	
	public void setLineWidth(int width) {
		lineWidth = width;
	}
	/**
	 * Returns the Line Width.
	 * @return int
	 */
	public int getLineWidth() {
		return lineWidth;
	}
    
    public void setId(String id) {
        this.id = id;
    }
    public String getId() {
        return id;
    }
}
