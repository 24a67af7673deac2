package com.milador.api.stroke_format_1_0;

import com.milador.api.SampleIterator;
import com.milador.api.core.PenStroke;
import com.milador.api.core.PenStrokes;
import com.milador.api.core.StrokeFormatEncoder;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Writes strokes as STF 1.0, which StrokeFormatDecoder_1_0 reads back to the same samples. The
 * encoder follows the decoder's state (positions, predicted moves, force, times) sample by
 * sample and writes what makes the decoder arrive at each sample.
 * <p>
 * The stream: the header text, the version byte, the time unit (ticks per second), then per
 * stroke a header byte (cap counter change, start time change) and one or more segments, then
 * a byte with the high bit set. A segment starts with an absolute position and force; every
 * further sample gives its time delta in ticks and its position and force change; a time delta
 * of 0 ends the segment at a byte boundary. Two samples of the same time are put in two
 * segments of the stroke, the second one continuing the stroke (a header that keeps the time).
 * <p>
 * Sample times are the stroke's start time plus ticks * 1000 / unit, so the encoder takes the
 * largest unit (255 down to 1) that gives every sample time exactly, or 255 if none does (the
 * times then come back up to 3 ms later). Forces come back even (they are coded in steps of 2);
 * a segment's first position must lie in 0..8191 pen units. As the decoder starts a new stroke
 * when the start time changes, a stroke must start at another time than the stroke before it.
 */
public class StrokeFormatEncoder_1_0 implements StrokeFormatEncoder, StrokeFormatConstants_1_0 {

	private OutputStream out;
	private int bits;
	private int bitCount;
	// The decoder's last_x and last_y, which run on over segments and strokes
	private int lastX;
	private int lastY;

	/**
	 * The samples of a stroke, positions in eighths of a pen unit.
	 */
	private static class Samples {
		int capCounter;
		int[] x;
		int[] y;
		byte[] force;
		long[] time;

		Samples(PenStroke stroke) {
			int n = stroke.getSampleCount();
			capCounter = stroke.getCapCounter();
			x = new int[n];
			y = new int[n];
			force = new byte[n];
			time = new long[n];
			SampleIterator s = stroke.getSampleIterator();
			s.first();
			for (int i = 0; i < n; i++) {
				if (i > 0) {
					s.next();
				}
				x[i] = Math.round(s.getX() * 8);
				y[i] = Math.round(s.getY() * 8);
				force[i] = s.getForce();
				time[i] = s.getTime();
			}
		}

		/**
		 * @return the ticks since the start for each sample
		 */
		long[] ticks(int unit) {
			long[] ticks = new long[time.length];
			for (int i = 0; i < time.length; i++) {
				ticks[i] = StrokeFormatEncoder_1_0.ticks(time[i] - time[0], unit);
			}
			return ticks;
		}
	}

	public void encode(OutputStream out, PenStrokes penStrokes) throws IOException {
		this.out = out;
		bits = 0;
		bitCount = 0;
		lastX = 0;
		lastY = 0;
		List strokes = new ArrayList();
		for (Iterator i = penStrokes.getIterator(); i.hasNext();) {
			PenStroke stroke = (PenStroke) i.next();
			if (stroke.getSampleCount() > 0) {
				strokes.add(new Samples(stroke));
			}
		}
		int unit = timeUnit(strokes);
		out.write(STF_HEADER.getBytes("ISO-8859-1"));
		out.write(STF_VERSION);
		out.write(unit);

		// The decoder's cap counter and stroke time, and the shift it adds to the next stroke time
		int capCounter = 0;
		long strokeTime = 0;
		long shift = 0;
		for (int s = 0; s < strokes.size(); s++) {
			Samples samples = (Samples) strokes.get(s);
			int change = samples.capCounter - capCounter;
			long start = samples.time[0] - shift;
			long delta = start - strokeTime;
			int header = (change == 0 ? 0 : change == (byte) change ? 32 : change == (short) change ? 64 : 96)
				| (delta == (byte) delta ? 0 : delta == (short) delta ? 8 : delta == (int) delta ? 16 : 24);
			writeBits(header, 8);
			switch (header & 0x60) {
				case 32: writeBits(change, 8); break;
				case 64: writeBits(change, 16); break;
				case 96: writeBits(samples.capCounter, 32); break;
			}
			switch (header & 0x18) {
				case 0: writeBits(delta, 8); break;
				case 8: writeBits(delta, 16); break;
				case 16: writeBits(delta, 32); break;
				case 24: writeBits(start >>> 32, 32); writeBits(start, 32); break;
			}
			capCounter = samples.capCounter;
			strokeTime = samples.time[0];

			// A segment ends before a sample of the same ticks
			long[] ticks = samples.ticks(unit);
			int first = 0;
			int last = 0;
			for (int i = 1; i <= ticks.length; i++) {
				if (i == ticks.length || ticks[i] == ticks[i - 1]) {
					if (first > 0) {
						// Continues the stroke: cap counter kept, time delta 0
						writeBits(0, 16);
					}
					writeSegment(samples, ticks, first, i);
					last = first;
					first = i;
				}
			}
			// The decoder shifts the next stroke time by the ticks before the last segment
			shift = (ticks[last] * 1000L) / unit;
		}
		writeBits(0x80, 8);
	}

	/**
	 * Writes samples from..to-1 as one segment, ending with a time delta of 0.
	 */
	private void writeSegment(Samples samples, long[] ticks, int from, int to) throws IOException {
		int x = samples.x[from];
		int y = samples.y[from];
		writeBits(x, 16);
		writeBits(y, 16);
		int force = samples.force[from] >> 1;
		writeCode(gaubFFirstDecodeTree, force);
		force = (byte) (force << 1);
		// Predicted moves in 1/256 eighths per tick
		int dx = 0;
		int dy = 0;
		for (int i = from + 1; i < to; i++) {
			int dt = (int) (ticks[i] - ticks[i - 1]);
			int ex = samples.x[i] - x;
			int ey = samples.y[i] - y;
			int rx = ex - ((dx * dt) >> 8);
			int ry = ey - ((dy * dt) >> 8);
			boolean codedTime = dt > 0 && find(gaubTimeDecodeTree, dt) >= 0;
			if (codedTime && find(gaubXDecodeTree, rx) >= 0 && find(gaubYDecodeTree, ry) >= 0) {
				writeCode(gaubHeaderDecodeTree, 0);
				writeCode(gaubTimeDecodeTree, dt);
				writeCode(gaubXDecodeTree, rx);
				writeCode(gaubYDecodeTree, ry);
			} else {
				if (codedTime) {
					writeCode(gaubHeaderDecodeTree, 1);
					writeCode(gaubTimeDecodeTree, dt);
				} else {
					writeCode(gaubHeaderDecodeTree, 2);
					if (dt > 0 && dt <= 0xFF) {
						writeCode(gaubCNHeaderDecodeTree, 0);
						writeBits(dt, 8);
					} else if (dt > 0 && dt <= 0xFFFF) {
						writeCode(gaubCNHeaderDecodeTree, 1);
						writeBits(dt, 16);
					} else {
						writeCode(gaubCNHeaderDecodeTree, 3);
						writeBits(dt, 32);
					}
					lastX = x;
					lastY = y;
				}
				if (rx == (byte) rx && ry == (byte) ry) {
					writeCode(gaubXYHeaderDecodeTree, 0);
					writeBits(rx, 8);
					writeBits(ry, 8);
				} else {
					writeCode(gaubXYHeaderDecodeTree, 1);
					writeBits(samples.x[i], 16);
					writeBits(samples.y[i], 16);
					// The decoder takes the move from its last position
					ex = samples.x[i] - lastX;
					ey = samples.y[i] - lastY;
				}
			}
			dx = (ex << 8) / dt;
			dy = (ey << 8) / dt;
			x = samples.x[i];
			y = samples.y[i];
			lastX = x;
			lastY = y;
			// The force change modulo 256, in steps of 2
			int change = ((samples.force[i] - force) >> 1) & 127;
			if (change >= 64) {
				change -= 128;
			}
			writeCode(gaubForceDecodeTree, change);
			force += change << 1;
		}
		writeCode(gaubHeaderDecodeTree, 0);
		writeCode(gaubTimeDecodeTree, 0);
		if (bitCount > 0) {
			writeBits(0, 8 - bitCount);
		}
	}

	/**
	 * @return the largest unit that gives every sample time exactly, or 255
	 */
	private static int timeUnit(List strokes) {
		for (int unit = 255; unit > 0; unit--) {
			boolean exact = true;
			for (int s = 0; exact && s < strokes.size(); s++) {
				long[] time = ((Samples) strokes.get(s)).time;
				for (int i = 1; exact && i < time.length; i++) {
					long offset = time[i] - time[0];
					exact = (ticks(offset, unit) * 1000L) / unit == offset;
				}
			}
			if (exact) {
				return unit;
			}
		}
		return 255;
	}

	/**
	 * @return the fewest ticks of the unit whose time, as the decoder computes it (rounded
	 *         toward 0), reaches the offset
	 */
	static long ticks(long offset, int unit) {
		long ticks = (Math.abs(offset) * unit + 999) / 1000;
		return offset < 0 ? -ticks : ticks;
	}

	/**
	 * @return the index of the symbol among the code's symbols, or -1
	 */
	private static int find(byte[] code, int symbol) {
		for (int i = 1 + code[0]; i < code.length; i++) {
			if (code[i] == symbol) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Writes the code of the symbol, as Huffman.cmHuffmanDecode reads it.
	 */
	private void writeCode(byte[] code, int symbol) throws IOException {
		int index = 1 + code[0];
		int first = 0;
		for (int length = 1; length <= code[0]; length++) {
			int count = code[length] & 0xFF;
			for (int k = 0; k < count; k++) {
				if (code[index + k] == symbol) {
					writeBits(first + k, length);
					return;
				}
			}
			index += count;
			first = (first + count) << 1;
		}
		throw new IllegalArgumentException("No code for " + symbol);
	}

	/**
	 * Writes the low bits of the value, high bit first.
	 */
	private void writeBits(long value, int count) throws IOException {
		for (int i = count - 1; i >= 0; i--) {
			bits = (bits << 1) | (int) ((value >>> i) & 1);
			if (++bitCount == 8) {
				out.write(bits);
				bits = 0;
				bitCount = 0;
			}
		}
	}
}
