package com.milador.api.core;

/**
 * Creates and copies strokes.
 */
public class PenStrokeFactory {

	/**
	 * @return a new stroke without samples
	 */
	public static PenStroke create() {
		return new PenStrokeImpl();
	}

	/**
	 * @return a copy of the stroke, sharing nothing with it
	 */
	public static PenStroke copy(PenStroke penStroke) {
		return ((PenStrokeImpl) penStroke).copy();
	}
}
