package com.milador.patterncore.pad;

import java.util.Map;

/**
 * An area of a PAD page: a named rectangle with its attributes.
 */
public abstract class PadAbstractArea extends PadRect {

	private String name;
	private Map attributes;

	protected PadAbstractArea(String name, PadRect rect, Map attributes) {
		super(rect.getLeft(), rect.getTop(), rect.getWidth(), rect.getHeight());
		this.name = name;
		this.attributes = attributes;
	}

	public String getName() {
		return name;
	}

	/**
	 * The area's attributes, name to value (Strings), in document order.
	 */
	public Map getAttributes() {
		return attributes;
	}

	public String toString() {
		return name + " " + super.toString();
	}
}
