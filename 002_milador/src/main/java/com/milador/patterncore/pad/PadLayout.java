package com.milador.patterncore.pad;

/**
 * The &lt;layout&gt; of a PAD page: its background image (null if none) and its size.
 */
public class PadLayout {

	private String image;
	private int width;
	private int height;

	PadLayout(String image, int width, int height) {
		this.image = image;
		this.width = width;
		this.height = height;
	}

	public String getImage() {
		return image;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
