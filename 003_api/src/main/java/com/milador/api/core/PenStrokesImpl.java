/*
 * Holds strokes in a list in the order they were added and answers each query by walking that
 * list. Cropping casts every stroke to PenStrokeImpl and lets each stroke add its own inside
 * parts.
 */
package com.milador.api.core;

import com.milador.api.SampleIterator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Strokes kept in a list, in the order they were added.
 */
public class PenStrokesImpl implements PenStrokes {

	private List strokes = new ArrayList();

	public Iterator getIterator() {
		return strokes.iterator();
	}

	public Iterator getIterator(Bounds bounds) {
		List parts = new ArrayList();
		for (int i = 0; i < strokes.size(); i++) {
			((PenStrokeImpl) strokes.get(i)).crop(bounds, parts);
		}
		return parts.iterator();
	}

	public void addPenStroke(PenStroke penStroke) {
		if (penStroke != null) {
			strokes.add(penStroke);
		}
	}

	public void addPenStrokes(PenStrokes penStrokes) {
		for (Iterator i = penStrokes.getIterator(); i.hasNext();) {
			addPenStroke((PenStroke) i.next());
		}
	}

	public void move(int dx, int dy) {
		for (int i = 0; i < strokes.size(); i++) {
			((PenStroke) strokes.get(i)).move(dx, dy);
		}
	}

	public Bounds getBounds() {
		// Min starts at the largest float and max at its negation, so any sample replaces both;
		// with no samples, minX stays above maxX.
		float minX = Float.MAX_VALUE;
		float minY = Float.MAX_VALUE;
		float maxX = -Float.MAX_VALUE;
		float maxY = -Float.MAX_VALUE;
		for (int i = 0; i < strokes.size(); i++) {
			PenStroke stroke = (PenStroke) strokes.get(i);
			if (stroke.getSampleCount() == 0) {
				continue;
			}
			SampleIterator s = stroke.getSampleIterator();
			s.first();
			// The sample is read before hasNext is checked, so a one-sample stroke still counts
			// once.
			while (true) {
				minX = Math.min(minX, s.getX());
				minY = Math.min(minY, s.getY());
				maxX = Math.max(maxX, s.getX());
				maxY = Math.max(maxY, s.getY());
				if (!s.hasNext()) {
					break;
				}
				s.next();
			}
		}
		if (minX > maxX) {
			return null;
		}
		// Samples at (2,5) and (10,1) give x 2, y 1, width 8, height 4.
		return new BoundsImpl(minX, minY, maxX - minX, maxY - minY);
	}

	public boolean isNonDefaultColor() {
		for (int i = 0; i < strokes.size(); i++) {
			if (!PenStroke.DEFAULT_COLOR.equals(((PenStroke) strokes.get(i)).getColor())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Stroke equality compares samples only, so a recoloured copy counts as held.
	 */
	public boolean contains(PenStroke penStroke) {
		return strokes.contains(penStroke);
	}
}
