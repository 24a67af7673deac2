package com.milador.patterncore.pad;

import org.w3c.dom.Node;

/**
 * The &lt;propertyaccess&gt; element of a service licence: its attributes.
 */
public class PadPropertyAccess extends PadElementAttributes {

	private PadPropertyAccess(Node node) {
		super(node);
	}

	/**
	 * Reads a &lt;propertyaccess&gt; element.
	 */
	public static PadPropertyAccess read(Node node) throws PadException {
		return new PadPropertyAccess(node);
	}
}
