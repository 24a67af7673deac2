package com.milador.api.core;

import com.milador.api.SampleIterator;

/**
 * An area of a page read from pen data: a drawing area, a user area or a pidget group. A stroke
 * belongs to the area when one of its samples lies inside the area's bounds.
 */
public class PageAreaImpl extends AreaImpl implements PageArea {

	/**
	 * @param page the page
	 * @param padParserArea the area of the PAD page
	 * @param type the area type (0 drawing area, 256 user area, 512 pidget group)
	 */
	PageAreaImpl(PageImpl page, PadParserArea padParserArea, int type) {
		super(page, padParserArea.getPadArea(), padParserArea.getOffsetArea(), padParserArea.getPadPosition(), type);
	}

	boolean penStrokeInArea(PenStroke penStroke) {
		SampleIterator samples = penStroke.getSampleIterator();
		samples.first();
		while (true) {
			if (bounds.contains(samples.getX(), samples.getY())) {
				return true;
			}
			if (!samples.hasNext()) {
				return false;
			}
			samples.next();
		}
	}
}
