package com.milador.api;

import java.awt.Color;

/**
 * One pen stroke: its samples, its colour and its line width.
 */
public interface PenStroke {

	/**
	 * @return the colour the stroke is drawn in
	 */
	Color getColor();

	/**
	 * @return the line width, in units of 1/50.8 inch (0.5 mm)
	 */
	float getLineWidth();

	/**
	 * @return a cursor over the samples of this stroke, on the first sample
	 */
	SampleIterator getSampleIterator();
}
