package com.milador.api.core;

import java.awt.Color;

/**
 * A pen stroke as the implementation builds it: samples of x and y (pen units and eighths),
 * force and time, with the stroke's cap counter, colour and line width. Two strokes are equal
 * when their samples are.
 */
public interface PenStroke extends com.milador.api.PenStroke {

	/** Colour of a stroke that no style has coloured. */
	Color DEFAULT_COLOR = Color.black;

	/** Line width of a stroke that no style has set. */
	float DEFAULT_LINE_WIDTH = 1f;

	/**
	 * Appends a sample.
	 *
	 * @param x x in pen units
	 * @param xEighths eighths of a pen unit added to x (0..7)
	 * @param y y in pen units
	 * @param yEighths eighths of a pen unit added to y (0..7)
	 * @param force the force
	 * @param time the time (ms)
	 */
	void addSample(int x, byte xEighths, int y, byte yEighths, byte force, long time);

	/**
	 * @return the number of samples
	 */
	int getSampleCount();

	void setCapCounter(int capCounter);

	int getCapCounter();

	/**
	 * @param timeDiff the page's time difference (DAS diff) that getStartTime/getEndTime(true) add
	 */
	void setTimeDiff(long timeDiff);

	/**
	 * @param das true to add the page's time difference (DAS diff)
	 * @return the time of the first sample
	 */
	long getStartTime(boolean das);

	/**
	 * @param das true to add the page's time difference (DAS diff)
	 * @return the time of the last sample
	 */
	long getEndTime(boolean das);

	void setColor(Color color);

	void setLineWidth(float lineWidth);

	/**
	 * Moves every sample by whole pen units.
	 */
	void move(int dx, int dy);
}
