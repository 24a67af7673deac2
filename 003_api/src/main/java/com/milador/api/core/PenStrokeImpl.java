package com.milador.api.core;

import com.milador.api.SampleIterator;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * A stroke that holds its samples in a list. Positions are kept as eighths of a pen unit.
 */
class PenStrokeImpl implements PenStroke {

	private List samples = new ArrayList();
	private int capCounter;
	private long timeDiff;
	private Color color = DEFAULT_COLOR;
	private float lineWidth = DEFAULT_LINE_WIDTH;

	/**
	 * One sample; x and y count eighths of a pen unit.
	 */
	private static class Sample {
		int x;
		int y;
		byte force;
		long time;

		Sample(int x, int y, byte force, long time) {
			this.x = x;
			this.y = y;
			this.force = force;
			this.time = time;
		}

		public boolean equals(Object o) {
			Sample s = (Sample) o;
			return x == s.x && y == s.y && force == s.force && time == s.time;
		}

		public int hashCode() {
			return (x * 31 + y) * 31 + force + (int) time;
		}
	}

	/**
	 * @return a stroke with the same samples and settings, sharing nothing with this one
	 */
	PenStrokeImpl copy() {
		PenStrokeImpl copy = copySettings();
		for (int i = 0; i < samples.size(); i++) {
			copy.add((Sample) samples.get(i));
		}
		return copy;
	}

	/**
	 * @return a stroke without samples, with the cap counter, time difference, colour and line
	 *         width of this one
	 */
	PenStrokeImpl copySettings() {
		PenStrokeImpl copy = new PenStrokeImpl();
		copy.capCounter = capCounter;
		copy.timeDiff = timeDiff;
		copy.color = color;
		copy.lineWidth = lineWidth;
		return copy;
	}

	/**
	 * Adds the parts of this stroke inside the bounds to the list, one stroke per run of samples
	 * inside them.
	 */
	void crop(Bounds bounds, List parts) {
		PenStrokeImpl part = null;
		for (int i = 0; i < samples.size(); i++) {
			Sample s = (Sample) samples.get(i);
			if (bounds.contains(s.x / 8f, s.y / 8f)) {
				if (part == null) {
					part = copySettings();
					parts.add(part);
				}
				part.add(s);
			} else {
				part = null;
			}
		}
	}

	private void add(Sample s) {
		samples.add(new Sample(s.x, s.y, s.force, s.time));
	}

	public void addSample(int x, byte xEighths, int y, byte yEighths, byte force, long time) {
		samples.add(new Sample((x << 3) + (xEighths & 7), (y << 3) + (yEighths & 7), force, time));
	}

	public int getSampleCount() {
		return samples.size();
	}

	public void setCapCounter(int capCounter) {
		this.capCounter = capCounter;
	}

	public int getCapCounter() {
		return capCounter;
	}

	public void setTimeDiff(long timeDiff) {
		this.timeDiff = timeDiff;
	}

	public long getStartTime(boolean das) {
		return ((Sample) samples.get(0)).time + (das ? timeDiff : 0);
	}

	public long getEndTime(boolean das) {
		return ((Sample) samples.get(samples.size() - 1)).time + (das ? timeDiff : 0);
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public void move(int dx, int dy) {
		for (int i = 0; i < samples.size(); i++) {
			Sample s = (Sample) samples.get(i);
			s.x += dx << 3;
			s.y += dy << 3;
		}
	}

	public SampleIterator getSampleIterator() {
		return new SampleIterator() {
			private int index;

			public void first() {
				index = 0;
			}

			public boolean hasNext() {
				return index + 1 < samples.size();
			}

			public void next() {
				index++;
			}

			public float getX() {
				return sample().x / 8f;
			}

			public float getY() {
				return sample().y / 8f;
			}

			public byte getForce() {
				return sample().force;
			}

			public long getTime() {
				return sample().time;
			}

			private Sample sample() {
				return (Sample) samples.get(index);
			}
		};
	}

	/**
	 * Strokes are equal when their samples are.
	 */
	public boolean equals(Object o) {
		return o instanceof PenStrokeImpl && samples.equals(((PenStrokeImpl) o).samples);
	}

	public int hashCode() {
		return samples.hashCode();
	}
}
