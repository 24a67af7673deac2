package com.milador.patterncore.pad;

import java.io.Serializable;
import java.util.LinkedHashMap;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The attributes of an element of a licence, kept by name.
 */
public abstract class PadElementAttributes implements Serializable {

	private LinkedHashMap attributes = new LinkedHashMap();

	/**
	 * Takes the attributes of the element.
	 */
	PadElementAttributes(Node node) {
		NamedNodeMap attributeMap = node.getAttributes();
		for (int i = 0; i < attributeMap.getLength(); i++) {
			Node attribute = attributeMap.item(i);
			attributes.put(attribute.getNodeName(), attribute.getNodeValue());
		}
	}

	public String toString() {
		return attributes.toString();
	}
}
