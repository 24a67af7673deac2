package com.milador.api.core;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * The delimiters of logical books: the strokes written on delimiter areas or pidgets of the
 * pages. Their start times split the strokes of every page: the strokes before the first
 * delimiter form book 0, those between delimiter i-1 and i form book i. The delimiter strokes
 * themselves belong to no book.
 */
public class DelimiterSet {

	/** Start times (Long) of the delimiter strokes. */
	private TreeSet times = new TreeSet();
	private PenStrokes delimiterStrokes = PenStrokesFactory.create();

	/**
	 * Adds the strokes in the page's area of the given name as delimiters.
	 */
	public void add(Page page, String areaName) throws PageAreaException, NoSuchAreaException {
		add(page.getPageArea(areaName));
	}

	/**
	 * Adds the strokes on the page's pidgets of the given id as delimiters.
	 *
	 * @throws IllegalValueException if the id is not a pidget id (16 bits)
	 */
	public void add(Page page, int pidgetId) throws PageAreaException, IllegalValueException {
		if (pidgetId != (short) pidgetId) {
			throw new IllegalValueException("Not a pidget id: " + pidgetId);
		}
		add(page, new int[] {pidgetId});
	}

	/**
	 * Adds the strokes on the page's pidgets of the given ids as delimiters.
	 */
	public void add(Page page, int[] pidgetIds) throws PageAreaException {
		Iterator areas = page.getPidgetAreas();
		while (areas.hasNext()) {
			PageArea area = (PageArea) areas.next();
			for (int i = 0; i < pidgetIds.length; i++) {
				if (area.getPidgetId() == pidgetIds[i]) {
					add(area);
				}
			}
		}
	}

	private void add(PageArea area) throws PageAreaException {
		PenStrokes strokes = area.getPenStrokes(false);
		if (strokes == null) {
			return;
		}
		Iterator it = strokes.getIterator();
		while (it.hasNext()) {
			PenStroke stroke = (PenStroke) it.next();
			times.add(new Long(stroke.getStartTime(false)));
			delimiterStrokes.addPenStroke(stroke);
		}
	}

	/**
	 * @return the number of delimiters
	 */
	public int size() {
		return times.size();
	}

	/**
	 * Splits strokes by the delimiters' times.
	 *
	 * @param penStrokes the strokes of a page, or null
	 * @return size() + 1 sets of strokes, one per logical book
	 */
	public PenStrokes[] split(PenStrokes penStrokes) {
		PenStrokes[] books = new PenStrokes[size() + 1];
		for (int i = 0; i < books.length; i++) {
			books[i] = PenStrokesFactory.create();
		}
		if (penStrokes != null) {
			Iterator it = penStrokes.getIterator();
			while (it.hasNext()) {
				PenStroke stroke = (PenStroke) it.next();
				if (!delimiterStrokes.contains(stroke)) {
					// Example: delimiters at 2000 and 5000 put a stroke of 3000 in book 1.
					books[times.headSet(new Long(stroke.getStartTime(false)), true).size()].addPenStroke(stroke);
				}
			}
		}
		return books;
	}
}
