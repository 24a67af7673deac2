package com.milador.api;

import java.util.Iterator;

/**
 * The strokes of a page or an area, in the order they were written.
 */
public interface PenStrokes {

	/**
	 * @return an iterator over the strokes (PenStroke)
	 */
	Iterator getIterator();
}
