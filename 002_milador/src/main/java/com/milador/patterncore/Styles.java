package com.milador.patterncore;

/**
 * Style pages: pages of this segment, which no form uses, carry the pen's style settings.
 */
public class Styles {

	/** The segment of the style pages, the last one. */
	public static final int STYLE_SEGMENT = 0xFFF;

	private Styles() {
	}
}
