/*
 * Holds a rectangle as left and top edges plus width and height, with no setters; PadParser builds
 * it from four required integer attributes.
 */
package com.milador.patterncore.pad;

/**
 * A rectangle of a PAD, in pen units.
 */
public class PadRect {

	private int left;
	private int top;
	private int width;
	private int height;

	public PadRect(int left, int top, int width, int height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}

	public int getLeft() {
		return left;
	}

	public int getTop() {
		return top;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * E.g. left 10, top 20, width 30, height 40 gives "(10, 20, 30 x 40)".
	 */
	public String toString() {
		return "(" + left + ", " + top + ", " + width + " x " + height + ")";
	}
}
