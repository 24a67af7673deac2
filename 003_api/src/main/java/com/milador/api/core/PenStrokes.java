package com.milador.api.core;

import java.util.Iterator;

/**
 * The strokes of a page or an area, in order.
 */
public interface PenStrokes extends com.milador.api.PenStrokes {

	/**
	 * @param bounds the bounds to keep
	 * @return an iterator over the parts of the strokes that lie inside the bounds: every run of
	 *         samples inside them becomes a stroke of its own
	 */
	Iterator getIterator(Bounds bounds);

	/**
	 * Appends a stroke; null is ignored.
	 */
	void addPenStroke(PenStroke penStroke);

	/**
	 * Appends the strokes of another set.
	 */
	void addPenStrokes(PenStrokes penStrokes);

	/**
	 * Moves every sample of every stroke by whole pen units.
	 */
	void move(int dx, int dy);

	/**
	 * @return the box from the smallest to the largest x and y of the samples, or null if there
	 *         are none
	 */
	Bounds getBounds();

	/**
	 * @return true if a stroke has another colour than PenStroke.DEFAULT_COLOR
	 */
	boolean isNonDefaultColor();

	/**
	 * @return true if a stroke with the same samples is held
	 */
	boolean contains(PenStroke penStroke);
}
