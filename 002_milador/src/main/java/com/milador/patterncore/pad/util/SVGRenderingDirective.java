package com.milador.patterncore.pad.util;

/**
 * defines some rendering directives that the toSVG method must take into account
 *
 *
 */
public class SVGRenderingDirective {
	/**
	 * Bit set of the SVG_ constants below. Each constant is a distinct power of two, so they can
	 * be combined.
	 */
	private int directive = 0;
	/** default, no special directives */
	public static final int SVG_DEFAULT = 0;
	/** the rendering is dashed, ie. not filled. */
	public static final int SVG_DASH = 1;
	/**
	 * input to toSVG that suggests that the code must use xPos and yPos when
	 * defining positional text.
	 */
	public static final int SVG_TEXT_POS = 2;
	/**
	 * The rendering is an error (and this indicator is mostly used for debug
	 * purposes, ie. it won't show up in non-debug renderings)
	 */
	public static final int SVG_ERROR = 4;
	/**
	 * toSVG shall generate the objects text in an error color.
	 */
	public static final int SVG_TEXT_ERROR = 8;
	/**
	 * toSVG shall generate the object text in a warning color.
	 */
	public static final int SVG_TEXT_WARNING = 16;
	/**
	 * Constructor for SVGRenderingDirective
	 */
	public SVGRenderingDirective(int directive) {
		this.directive = directive;
	}

	/**
	 * adds a rendering directive.
	 *
	 * @param directive
	 *            directive to add
	 */
	public void addDirective(int directive) {
		// Bits are only ever added. There is no way to clear one.
		this.directive |= directive;
	}

	/**
	 * Performs a 'logical and' of the current rendering directives and Input,
	 * and returns true if this results in some bits being set.
	 *
	 * @param directive
	 *            the directive to test for
	 * @return true if directive is defined.
	 */
	public boolean hasDirective(int directive) {
		// With a mask of several flags this is true if any one of them is set. SVG_DEFAULT (0)
		// always tests false.
		return (this.directive & directive) != 0;
	}
}
