package com.milador.patterncore.pad;

import org.w3c.dom.Node;

/**
 * The &lt;plscertificate&gt; element of a service licence: its attributes.
 */
public class PadPlsCertificate extends PadElementAttributes {

	private PadPlsCertificate(Node node) {
		super(node);
	}

	/**
	 * Reads a &lt;plscertificate&gt; element.
	 */
	public static PadPlsCertificate read(Node node) throws PadException {
		return new PadPlsCertificate(node);
	}
}
