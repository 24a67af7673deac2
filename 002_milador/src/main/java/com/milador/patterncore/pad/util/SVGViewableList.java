package com.milador.patterncore.pad.util;

import java.util.ArrayList;
import java.util.Iterator;

public class SVGViewableList {

	private ArrayList svgList;

	/**
	 * Constructor for SVGViewableList
	 */
	public SVGViewableList() {
		super();
		svgList = new ArrayList();
	}
	
	/**
	 * Returns the iterator for the Viewable list
	 * @return Iterator
	 */
	public Iterator iterator() {
		return svgList.iterator();
	}
	/**
	 * Method add.
	 * @param svgViewable
	 */
	public void add(SVGViewable svgViewable) {
		// Only the newly added SVGPadRect is flagged with SVG_ERROR when it overlaps an earlier
		// entry. The earlier entry is left unmarked, so insertion order decides which one is
		// flagged.
		if (!svgList.isEmpty()) {
			if (svgViewable instanceof SVGPadRect && intersects((SVGPadRect) svgViewable)) {
				svgViewable.addRenderingDirective(SVGRenderingDirective.SVG_ERROR);
			}
		}
		svgList.add(svgViewable);
	}
	/**
	 * Method intersects.
	 * @param padRect
	 * @return boolean
	 */
	private boolean intersects(SVGPadRect padRect) {
		// Every entry is compared, including ones that are not rectangles. The first overlap ends
		// the search.
		Iterator svgIterator = svgList.iterator();
		while (svgIterator.hasNext()) {
			SVGViewable compareViewable = (SVGViewable) svgIterator.next();
			if (padRect.intersects(compareViewable)) {
				return true;
			}
		}
		return false;
	}
}
