package com.milador.api.core;

import java.util.Iterator;

/**
 * Creates and copies sets of strokes.
 */
public class PenStrokesFactory {

	/**
	 * @return a new empty set
	 */
	public static PenStrokes create() {
		return new PenStrokesImpl();
	}

	/**
	 * @return a copy of the set and of each of its strokes, sharing nothing with it
	 */
	public static PenStrokes copy(PenStrokes penStrokes) {
		PenStrokes copy = new PenStrokesImpl();
		for (Iterator i = penStrokes.getIterator(); i.hasNext();) {
			copy.addPenStroke(PenStrokeFactory.copy((PenStroke) i.next()));
		}
		return copy;
	}
}
