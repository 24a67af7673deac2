/*
 * Presents one page of a parsed PAD as PadParserAreas. Attribute lookups go to the PadPage, except
 * the attributes shared by all pages, which come from the parser. Each area iterator walks the
 * page's areas and wraps every match in a new PadParserAreaImpl.
 */
package com.milador.api.core;

import com.milador.patterncore.pad.PadAbstractArea;
import com.milador.patterncore.pad.PadCompactPenPidget;
import com.milador.patterncore.pad.PadDrawingArea;
import com.milador.patterncore.pad.PadPage;
import com.milador.patterncore.pad.PadParser;
import com.milador.patterncore.pad.PadPidget;
import com.milador.patterncore.pad.PadPidgetGroup;
import com.milador.patterncore.pad.PadUserArea;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A PadParserPage over a page of a parsed PAD.
 */
public class PadParserPageImpl implements PadParserPage {

	/**
	 * Used only for the attributes common to the PAD's pages.
	 */
	private PadParser padParser;
	private PadPage padPage;

	/**
	 * @param padParser the parsed PAD
	 * @param padPage one of its pages
	 */
	public PadParserPageImpl(PadParser padParser, PadPage padPage) {
		this.padParser = padParser;
		this.padPage = padPage;
	}

	public String getAttribute(String key) {
		return (String) padPage.getAttributes().get(key);
	}

	public Map getPageAttributes() {
		return padPage.getAttributes();
	}

	public Map getPagesAttributes() {
		return padParser.getAttributes();
	}

	public PadPage getPadPage() {
		return padPage;
	}

	public Iterator getDrawingAreas() {
		return areas(PadDrawingArea.class);
	}

	public Iterator getUserAreas() {
		return areas(PadUserArea.class);
	}

	public Iterator getPidgetGroups() {
		return areas(PadPidgetGroup.class);
	}

	/**
	 * Pidgets and compact pen pidgets at the page's top level are taken in document order. A
	 * pidget group contributes its members at its own place in that order, but not the group
	 * itself.
	 */
	public Iterator getPidgets() {
		List list = new ArrayList();
		for (Iterator i = padPage.getAreas().iterator(); i.hasNext();) {
			PadAbstractArea area = (PadAbstractArea) i.next();
			if (area instanceof PadPidget || area instanceof PadCompactPenPidget) {
				list.add(new PadParserAreaImpl(area));
			} else if (area instanceof PadPidgetGroup) {
				for (Iterator j = ((PadPidgetGroup) area).getPidgets().iterator(); j.hasNext();) {
					list.add(new PadParserAreaImpl((PadAbstractArea) j.next()));
				}
			}
		}
		return list.iterator();
	}

	/**
	 * The page's areas of one class, in document order, as PadParserAreas.
	 */
	private Iterator areas(Class kind) {
		// Each call rescans and rewraps the areas, so callers get new wrapper objects every time.
		// The list is complete before its Iterator is returned.
		List list = new ArrayList();
		for (Iterator i = padPage.getAreas().iterator(); i.hasNext();) {
			Object area = i.next();
			if (kind.isInstance(area)) {
				list.add(new PadParserAreaImpl((PadAbstractArea) area));
			}
		}
		return list.iterator();
	}
}
