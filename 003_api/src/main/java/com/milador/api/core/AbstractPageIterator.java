package com.milador.api.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the logical pages of a logical book: page i is made from the strokes given for
 * it and the physical page getParent(i) (Page.createLogicalPage).
 */
public abstract class AbstractPageIterator implements Iterator {

	private PenStrokes[] penStrokes;
	private int index = 0;

	/**
	 * @param penStrokes the strokes of each logical page, one entry per physical page
	 */
	public AbstractPageIterator(PenStrokes[] penStrokes) {
		this.penStrokes = penStrokes;
	}

	/**
	 * @return the physical page that logical page index belongs to
	 */
	public abstract Page getParent(int index);

	public boolean hasNext() {
		return index < penStrokes.length;
	}

	/**
	 * @return the next logical Page
	 */
	public Object next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		try {
			Page page = getParent(index).createLogicalPage(penStrokes[index]);
			index++;
			return page;
		} catch (com.milador.api.APIException e) {
			throw new IllegalStateException("Cannot create logical page " + index + ": " + e, e);
		}
	}
}
