package com.milador.api.core;

/**
 * Creates Bounds.
 */
public class BoundsFactory {

	/**
	 * @return the box with origin (x, y) and the given size
	 */
	public static Bounds create(float x, float y, float width, float height) {
		return new BoundsImpl(x, y, width, height);
	}
}
