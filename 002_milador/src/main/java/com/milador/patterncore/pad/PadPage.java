package com.milador.patterncore.pad;

import java.util.List;
import java.util.Map;

/**
 * A &lt;page&gt; of a PAD.
 */
public class PadPage {

	private String name;
	private PadLayout layout;
	private Map attributes;
	private List areas;
	private List templates;

	PadPage(String name, PadLayout layout, Map attributes, List areas, List templates) {
		this.name = name;
		this.layout = layout;
		this.attributes = attributes;
		this.areas = areas;
		this.templates = templates;
	}

	public String getName() {
		return name;
	}

	public PadLayout getLayout() {
		return layout;
	}

	/**
	 * The page's own attributes, name to value (Strings), in document order.
	 */
	public Map getAttributes() {
		return attributes;
	}

	/**
	 * The page's PadAbstractAreas in document order (the pidgets of a group are in the group).
	 */
	public List getAreas() {
		return areas;
	}

	/**
	 * The page's PadPageTemplates in document order.
	 */
	public List getTemplates() {
		return templates;
	}
}
