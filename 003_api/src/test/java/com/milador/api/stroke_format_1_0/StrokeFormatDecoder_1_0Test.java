package com.milador.api.stroke_format_1_0;

import com.milador.api.SampleIterator;
import com.milador.api.core.PenStroke;
import com.milador.api.core.PenStrokeFactory;
import com.milador.api.core.PenStrokes;
import com.milador.api.core.PenStrokesFactory;
import com.milador.api.core.StrokeFormatFactoryFinder;
import com.milador.api.core.StrokeFormatVersion;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Iterator;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

/**
 * STF 1.0 streams, written by the encoder and by hand, read by the decoder.
 */
public class StrokeFormatDecoder_1_0Test {

	// Codes of StrokeFormatConstants_1_0 used below
	private static final String HUFFMAN = "0", RAW = "10", ESCAPE = "11";
	private static final String T1 = "0", T2 = "100", END = "0" + "101";
	private static final String CN8 = "0", CN16 = "10", CN32 = "11", XY_RAW = "0", XY_ABS = "1";
	private static final String X0 = "00", X1 = "010", F0 = "00", F1 = "010", FM1 = "011";
	private static final String F5 = "11000000", F10 = "110010011";

	/**
	 * Strokes written with the encoder come back equal, through the version and the factory as
	 * PenImpl reads them; eighths, forces, times (on a 75 Hz grid, with long gaps and a repeated
	 * time), small, medium and large jumps, cap counters and a start time earlier than the
	 * stroke before.
	 */
	@Test
	public void testEncodedStrokesDecodeEqual() throws Exception {
		PenStrokes strokes = PenStrokesFactory.create();
		int[][] moves = { { 3, -2 }, { 1, 1 }, { 40, -90 }, { 700, 30 }, { -5000, 2000 }, { 0, 0 }, { 2, 2 } };
		long[] ticks = { 1, 1, 3, 300, 70000, 0, 2 };
		long start = 1000000;
		for (int s = 0; s < 3; s++) {
			PenStroke stroke = PenStrokeFactory.create();
			stroke.setCapCounter(s * 1000 - 7);
			int x = 8000 + s * 5, y = 3000;
			long t = 0;
			for (int i = 0; i <= moves.length; i++) {
				stroke.addSample(x >> 3, (byte) (x & 7), y >> 3, (byte) (y & 7), (byte) (i * 38 - 100), start + t * 1000 / 75);
				if (i < moves.length) {
					x += moves[i][0];
					y += moves[i][1];
					t += ticks[i];
				}
			}
			strokes.addPenStroke(stroke);
			start += s == 0 ? -5000 : 1L << 33;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new StrokeFormatEncoder_1_0().encode(out, strokes);
		InputStream in = new ByteArrayInputStream(out.toByteArray());
		PenStrokes back = StrokeFormatFactoryFinder.findStrokeFormatFactory(new StrokeFormatVersion(in))
			.getStrokeFormatDecoder().decode(in);
		assertEquals(text(strokes), text(back));
	}

	/**
	 * Each form of the stroke header: cap counter kept, changed by 8 or 16 bits or set from 32;
	 * start time changed by 8, 16 or 32 bits or set from two 32-bit halves (the low half not
	 * sign-extended). 291 eighths give 36 and 3/8. A first stroke may start at time 0.
	 */
	@Test
	public void testStrokeHeaders() throws Exception {
		String sample = segment(bits(291, 16) + bits(80, 16) + F0);
		String stream = bits(0x20, 8) + bits(5, 8) + bits(100, 8) + sample
			+ bits(0x48, 8) + bits(-300, 16) + bits(1000, 16) + sample
			+ bits(0x70, 8) + bits(70000, 32) + bits(100000, 32) + sample
			+ bits(0x18, 8) + bits(2, 32) + bits(0xFFFFFFFFL, 32) + sample + bits(0x80, 8);
		assertEquals("5: 36.375/10.0/0@100\n-295: 36.375/10.0/0@1100\n70000: 36.375/10.0/0@101100\n"
			+ "70000: 36.375/10.0/0@12884901887\n", text(decode(100, stream)));
		assertEquals("0: 36.375/10.0/0@0\n", text(decode(100, bits(0, 16) + sample + bits(0x80, 8))));
	}

	/**
	 * Every kind of sample: Huffman residuals against the predicted move, raw residuals, absolute
	 * positions after escapes to 8, 16 and 32-bit time deltas; a segment that ends and one that
	 * continues the stroke at the same time; the next stroke's time shifted by the ticks before
	 * the last segment.
	 */
	@Test
	public void testSegments() throws Exception {
		String stream = bits(0, 8) + bits(100, 8)
			+ segment(bits(800, 16) + bits(800, 16) + F10
			+ ESCAPE + CN32 + bits(70000, 32) + XY_ABS + bits(1608, 16) + bits(16, 16) + F0
			+ HUFFMAN + T1 + X1 + X0 + F1
			+ RAW + T2 + XY_RAW + bits(-3, 8) + bits(4, 8) + FM1
			+ ESCAPE + CN8 + bits(10, 8) + XY_RAW + bits(0, 16) + F0
			+ ESCAPE + CN16 + bits(300, 16) + XY_ABS + bits(80, 16) + bits(88, 16) + F0)
			+ bits(0, 16) + segment(bits(96, 16) + bits(96, 16) + F5)
			+ bits(0, 8) + bits(1, 8) + segment(bits(8, 16) + bits(8, 16) + F0) + bits(0x80, 8);
		assertEquals("0: 100.0/100.0/20@100 201.0/2.0/20@700100 201.125/1.875/22@700110 201.0/2.125/20@700130 "
			+ "200.375/3.375/20@700230 10.0/11.0/20@703230 12.0/12.0/10@703230\n0: 1.0/1.0/0@703231\n",
			text(decode(100, stream)));
	}

	/**
	 * Another header gives no strokes; a byte after the end byte is corruption.
	 */
	@Test
	public void testHeaderAndTrailingBytes() throws Exception {
		byte[] other = "Milador STF v2.0\u0010\u0064\u0080".getBytes("ISO-8859-1");
		assertFalse(new StrokeFormatDecoder_1_0().decode(new ByteArrayInputStream(other)).getIterator().hasNext());
		try {
			decode(100, bits(0x80, 8) + bits(0, 8));
			fail("bytes after the end byte");
		} catch (IllegalArgumentException e) {
			// corrupt
		}
	}

	private static PenStrokes decode(int unit, String bits) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write("Milador STF v1.0".getBytes("ISO-8859-1"));
		out.write(0x10);
		out.write(unit);
		for (int i = 0; i < bits.length(); i += 8) {
			out.write(Integer.parseInt(bits.substring(i, i + 8), 2));
		}
		return new StrokeFormatDecoder_1_0().decode(new ByteArrayInputStream(out.toByteArray()));
	}

	/**
	 * @return the samples, the code that ends the segment, and zeros up to a byte
	 */
	private static String segment(String samples) {
		String s = samples + END;
		return s + "0000000".substring(0, (8 - s.length() % 8) % 8);
	}

	private static String bits(long value, int count) {
		StringBuffer s = new StringBuffer();
		for (int i = count - 1; i >= 0; i--) {
			s.append((value >>> i) & 1);
		}
		return s.toString();
	}

	/**
	 * @return per stroke "cap counter: x/y/force@time ..."
	 */
	private static String text(PenStrokes strokes) {
		StringBuffer s = new StringBuffer();
		for (Iterator i = strokes.getIterator(); i.hasNext();) {
			PenStroke stroke = (PenStroke) i.next();
			s.append(stroke.getCapCounter()).append(':');
			SampleIterator samples = stroke.getSampleIterator();
			for (samples.first(); ; samples.next()) {
				s.append(' ').append(samples.getX()).append('/').append(samples.getY()).append('/')
					.append(samples.getForce()).append('@').append(samples.getTime());
				if (!samples.hasNext()) {
					break;
				}
			}
			s.append('\n');
		}
		return s.toString();
	}
}
