/*
 * Holds one page template read by PadParser: its integer id, name, state text and rectangle, each
 * taken from a required attribute of the element.
 */
package com.milador.patterncore.pad;

/**
 * A &lt;template&gt; of a PAD page.
 */
public class PadPageTemplate {

	private int id;
	private String name;
	private String state;
	private PadRect rect;

	PadPageTemplate(int id, String name, String state, PadRect rect) {
		this.id = id;
		this.name = name;
		this.state = state;
		this.rect = rect;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getState() {
		return state;
	}

	public PadRect getRect() {
		return rect;
	}
}
