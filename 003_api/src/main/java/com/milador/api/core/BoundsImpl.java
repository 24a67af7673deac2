/*
 * Holds a box as origin and size and tests points and boxes against it, with the origin edge
 * inside and the far edge outside.
 */
package com.milador.api.core;

/**
 * A box given by its origin and size.
 */
public class BoundsImpl implements Bounds {

	private float x;
	private float y;
	private float width;
	private float height;

	public BoundsImpl(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public boolean contains(float px, float py) {
		return px >= x && px < x + width && py >= y && py < y + height;
	}

	/**
	 * The other box's far edge must lie strictly inside. For x=0 and width=10, a box at 2 of width
	 * 8 ends at 10 and is not contained.
	 */
	public boolean contains(Bounds other) {
		return other.getX() >= x && other.getX() + other.getWidth() < x + width
			&& other.getY() >= y && other.getY() + other.getHeight() < y + height;
	}

	/**
	 * A box at -5 of width 5 ends at 0, so it intersects a box at 0.
	 */
	public boolean intersects(Bounds other) {
		return other.getX() < x + width && other.getX() + other.getWidth() >= x
			&& other.getY() < y + height && other.getY() + other.getHeight() >= y;
	}

	public String toString() {
		return "(" + x + ", " + y + ", " + width + " x " + height + ")";
	}
}
