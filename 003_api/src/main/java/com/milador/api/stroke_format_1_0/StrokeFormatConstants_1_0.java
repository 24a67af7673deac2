package com.milador.api.stroke_format_1_0;

/**
 * The header and the Huffman codes of STF 1.0.
 * <p>
 * Each code is a canonical Huffman code, given as one byte array: first the longest code length
 * L, then for each length 1..L the number of codes of that length (read unsigned), then the
 * symbols in code order. The codes of one length are consecutive numbers, the first code of a
 * length being (first code + count of the length before) * 2, starting at 0; so the symbols
 * listed first get the shortest codes. Every code here is complete: each bit string leads to a
 * symbol.
 */
public interface StrokeFormatConstants_1_0 {

	/** The header text that starts the stream. */
	String STF_HEADER = "Milador STF v1.0";

	/** The version byte after the header text (the decoder does not use it). */
	byte STF_VERSION = 0x10;

	/**
	 * Kind of a sample after the first of a segment: 0 ("0") Huffman-coded position residuals,
	 * 1 ("10") a raw or absolute position, 2 ("11") escape to a wider time field.
	 */
	byte[] gaubHeaderDecodeTree = { 2, 1, 2, 0, 1, 2 };

	/**
	 * Time delta in ticks, 0..8 (0 ends the segment): 1 in one bit, 2 and 0 in three, 3 and 4
	 * in four, 5..8 in five.
	 */
	byte[] gaubTimeDecodeTree = { 5, 1, 0, 2, 2, 4, 1, 2, 0, 3, 4, 5, 6, 7, 8 };

	/**
	 * Width of an escaped time delta: 0 ("0") 8 bits, 1 ("10") 16 bits, 3 ("11") 32 bits
	 * signed.
	 */
	byte[] gaubCNHeaderDecodeTree = { 2, 1, 2, 0, 1, 3 };

	/**
	 * Residual of x against the predicted move, -16..16: 0 in two bits, +-1 in three, +-2 in
	 * four, +-3 and +-4 in five, +-5..8 in six, +-9..16 in seven.
	 */
	byte[] gaubXDecodeTree = { 7, 0, 1, 2, 2, 4, 8, 16,
		0, 1, -1, 2, -2, 3, -3, 4, -4, 5, -5, 6, -6, 7, -7, 8, -8,
		9, -9, 10, -10, 11, -11, 12, -12, 13, -13, 14, -14, 15, -15, 16, -16 };

	/** Residual of y: the code of x. */
	byte[] gaubYDecodeTree = gaubXDecodeTree;

	/** Position after a raw header: 0 ("0") two signed 8-bit residuals, 1 ("1") absolute x and y in 16 bits. */
	byte[] gaubXYHeaderDecodeTree = { 1, 2, 0, 1 };

	/**
	 * Force change in steps of 2, -64..63 (enough for every change of a byte force): 0 in two
	 * bits, +-1 in three, +-2 in four, +-3 and +-4 in five, +-5..8 and 9 in eight, the rest in
	 * nine.
	 */
	byte[] gaubForceDecodeTree = { 9, 0, 1, 2, 2, 4, 0, 0, 9, 110,
		0, 1, -1, 2, -2, 3, -3, 4, -4, 5, -5, 6, -6, 7, -7, 8, -8, 9, -9, 10, -10, 11, -11, 12, -12,
		13, -13, 14, -14, 15, -15, 16, -16, 17, -17, 18, -18, 19, -19, 20, -20, 21, -21, 22, -22,
		23, -23, 24, -24, 25, -25, 26, -26, 27, -27, 28, -28, 29, -29, 30, -30, 31, -31, 32, -32,
		33, -33, 34, -34, 35, -35, 36, -36, 37, -37, 38, -38, 39, -39, 40, -40, 41, -41, 42, -42,
		43, -43, 44, -44, 45, -45, 46, -46, 47, -47, 48, -48, 49, -49, 50, -50, 51, -51, 52, -52,
		53, -53, 54, -54, 55, -55, 56, -56, 57, -57, 58, -58, 59, -59, 60, -60, 61, -61, 62, -62,
		63, -63, -64 };

	/** First force of a segment, in steps of 2: the force code, as a change from 0. */
	byte[] gaubFFirstDecodeTree = gaubForceDecodeTree;
}
