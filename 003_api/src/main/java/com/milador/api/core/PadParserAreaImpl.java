package com.milador.api.core;

import com.milador.patterncore.pad.PadAbstractArea;
import com.milador.patterncore.pad.PadPosition;

import java.util.Map;

/**
 * A PadParserArea over an area of a PAD page. PAD coordinates are those of the page, so the
 * position is the area's own left and top with no x offset, and the area is its own offset area.
 */
public class PadParserAreaImpl implements PadParserArea {

	private PadAbstractArea padArea;

	/**
	 * @param padArea an area of a PAD page
	 */
	public PadParserAreaImpl(PadAbstractArea padArea) {
		this.padArea = padArea;
	}

	public PadAbstractArea getPadArea() {
		return padArea;
	}

	public String getAttribute(String key) {
		return (String) padArea.getAttributes().get(key);
	}

	public Map getAttributes() {
		return padArea.getAttributes();
	}

	public Bounds getBounds() {
		return BoundsFactory.create(padArea.getLeft(), padArea.getTop(), padArea.getWidth(), padArea.getHeight());
	}

	public PadPosition getPadPosition() {
		return new PadPosition(padArea.getLeft(), padArea.getTop(), 0);
	}

	public PadAbstractArea getOffsetArea() {
		return padArea;
	}
}
