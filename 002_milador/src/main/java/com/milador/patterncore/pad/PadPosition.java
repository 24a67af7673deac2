package com.milador.patterncore.pad;

/**
 * Where an area lies on a page: its left and top edges and the x offset its width leaves out.
 */
public class PadPosition {

	private int left;
	private int top;
	private int xOffset;

	public PadPosition(int left, int top, int xOffset) {
		this.left = left;
		this.top = top;
		this.xOffset = xOffset;
	}

	public int getLeft() {
		return left;
	}

	public int getTop() {
		return top;
	}

	public int getXOffset() {
		return xOffset;
	}

	public String toString() {
		return "left = " + left + ", top = " + top + ", xOffset = " + xOffset;
	}
}
