package com.milador.api.core;

/**
 * A box in pen units. A point (px, py) lies inside when x <= px < x + width and
 * y <= py < y + height. The argument of contains and intersects is taken as the box of points
 * from its origin to its origin plus its size, both ends included, as the bounds of strokes are.
 */
public interface Bounds {

	float getX();

	float getY();

	float getWidth();

	float getHeight();

	/**
	 * @return true if the point lies inside
	 */
	boolean contains(float px, float py);

	/**
	 * @return true if every point of the other box lies inside this one
	 */
	boolean contains(Bounds other);

	/**
	 * @return true if a point of the other box lies inside this one
	 */
	boolean intersects(Bounds other);
}
