package com.milador.api.core;

import java.util.Iterator;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The cropping rule that areas rest on.
 */
public class PenStrokesImplTest {

	/**
	 * Each run of samples inside the bounds becomes a stroke; the far edges lie outside.
	 */
	@Test
	public void testCropKeepsRunsInside() {
		PenStrokes strokes = strokes(new int[] { 15, 5, 25, 12, 30, 29 });
		Iterator parts = strokes.getIterator(BoundsFactory.create(10, 0, 20, 10));
		assertEquals(strokes(new int[] { 15 }).getIterator().next(), parts.next());
		assertEquals(strokes(new int[] { 25, 12 }).getIterator().next(), parts.next());
		assertEquals(strokes(new int[] { 29 }).getIterator().next(), parts.next());
		assertFalse(parts.hasNext());
	}

	/**
	 * @return one stroke with samples at these x, y 5 3/8
	 */
	private static PenStrokes strokes(int[] x) {
		PenStroke stroke = PenStrokeFactory.create();
		for (int i = 0; i < x.length; i++) {
			stroke.addSample(x[i], (byte) 0, 5, (byte) 3, (byte) 0, 1000 + x[i]);
		}
		PenStrokes strokes = PenStrokesFactory.create();
		strokes.addPenStroke(stroke);
		return strokes;
	}
}
