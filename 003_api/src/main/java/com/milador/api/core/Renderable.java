package com.milador.api.core;

/**
 * Something whose strokes can be drawn: an area of a page with strokes. The renderers of
 * {@link com.milador.api.RendererFactory} work through it.
 */
public interface Renderable {

	/**
	 * @return the bounds of the area, in page coordinates (pen units)
	 */
	Bounds getBounds();

	/**
	 * @param translate true for strokes moved to the origin of the area, false for page coordinates
	 * @return the strokes of the area, or null if it has none
	 * @throws PageAreaException if the strokes cannot be read
	 */
	PenStrokes getPenStrokes(boolean translate) throws PageAreaException;
}
