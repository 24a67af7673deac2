package com.milador.api.rendering;

import com.milador.api.PenStroke;
import com.milador.api.SampleIterator;
import com.milador.api.core.PenStrokes;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.Iterator;

/**
 * Draws strokes with java.awt into a BufferedImage. Coordinates are pen units (0.3 mm) unless
 * {@link #scale(double)} changes the scale; a stroke's line width is in units of 1/50.8 inch (0.5 mm),
 * as the PDF rendering of the servlets reads it.
 */
public class StrokeRenderer {

	/** Pen units per unit of line width: 0.5 mm / 0.3 mm. */
	private static final float PEN_UNITS_PER_LINE_WIDTH = 0.5f / 0.3f;

	private BufferedImage image;
	private Graphics2D graphics;
	private boolean useStrokeColors;

	private StrokeRenderer(int width, int height, Color background, boolean useStrokeColors) {
		this.useStrokeColors = useStrokeColors;
		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		graphics = image.createGraphics();
		graphics.setColor(background);
		graphics.fillRect(0, 0, width, height);
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	}

	/**
	 * @param width width of the image in pixels
	 * @param height height of the image in pixels
	 * @param background colour the image is filled with
	 * @param useStrokeColors true to draw each stroke in its own colour, false to draw all in black
	 * @return a renderer drawing into a new image
	 */
	public static StrokeRenderer createStrokeRenderer(int width, int height, Color background, boolean useStrokeColors) {
		return new StrokeRenderer(width, height, background, useStrokeColors);
	}

	/**
	 * Draws an image over the whole of this one, scaled to its size (a background).
	 */
	public void drawImage(Image background) {
		graphics.drawImage(background, 0, 0, image.getWidth(), image.getHeight(), null);
	}

	/**
	 * Scales later drawing: one pen unit becomes factor pixels.
	 */
	public void scale(double factor) {
		graphics.scale(factor, factor);
	}

	/**
	 * Shifts later drawing by (dx, dy) pen units.
	 */
	public void translate(int dx, int dy) {
		graphics.translate(dx, dy);
	}

	/**
	 * Draws each stroke as a line through its samples.
	 */
	public void drawStrokes(PenStrokes penStrokes) {
		Iterator strokes = penStrokes.getIterator();
		while (strokes.hasNext()) {
			PenStroke stroke = (PenStroke) strokes.next();
			SampleIterator samples = stroke.getSampleIterator();
			samples.first();
			GeneralPath path = new GeneralPath();
			path.moveTo(samples.getX(), samples.getY());
			path.lineTo(samples.getX(), samples.getY());
			while (samples.hasNext()) {
				samples.next();
				path.lineTo(samples.getX(), samples.getY());
			}
			graphics.setColor(useStrokeColors ? stroke.getColor() : Color.black);
			graphics.setStroke(new BasicStroke(stroke.getLineWidth() * PEN_UNITS_PER_LINE_WIDTH,
					BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			graphics.draw(path);
		}
	}

	/**
	 * @return the image drawn so far (a BufferedImage)
	 */
	public Image getImage() {
		return image;
	}
}
