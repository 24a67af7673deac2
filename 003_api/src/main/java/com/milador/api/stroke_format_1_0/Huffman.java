package com.milador.api.stroke_format_1_0;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Decodes symbols of the codes in StrokeFormatConstants_1_0, bit by bit.
 */
public class Huffman implements StrokeFormatConstants_1_0 {

	private static final Map TREES = new HashMap();

	static {
		TREES.put("gaubFFirstDecodeTree", gaubFFirstDecodeTree);
		TREES.put("gaubHeaderDecodeTree", gaubHeaderDecodeTree);
		TREES.put("gaubTimeDecodeTree", gaubTimeDecodeTree);
		TREES.put("gaubCNHeaderDecodeTree", gaubCNHeaderDecodeTree);
		TREES.put("gaubXDecodeTree", gaubXDecodeTree);
		TREES.put("gaubYDecodeTree", gaubYDecodeTree);
		TREES.put("gaubXYHeaderDecodeTree", gaubXYHeaderDecodeTree);
		TREES.put("gaubForceDecodeTree", gaubForceDecodeTree);
	}

	private BitStreamInputStream bitStream;

	/**
	 * Reads one symbol. The field size is 8 when this returns.
	 *
	 * @param bits the stream to read
	 * @param tree the name of the code in StrokeFormatConstants_1_0
	 * @return the symbol
	 * @throws IOException if the stream ends inside the code
	 */
	public byte cmHuffmanDecode(BitStreamInputStream bits, String tree) throws IOException {
		bitStream = bits;
		byte[] code = (byte[]) TREES.get(tree);
		int lengths = code[0];
		int index = 1 + lengths;
		int first = 0;
		int value = 0;
		bits.setBitFieldSize(1);
		try {
			for (int length = 1; length <= lengths; length++) {
				value |= (int) bits.readBitField();
				int count = code[length] & 0xFF;
				if (value - first < count) {
					return code[index + value - first];
				}
				index += count;
				first = (first + count) << 1;
				value <<= 1;
			}
		} finally {
			bits.setBitFieldSize(8);
		}
		// Not reached: every code is complete.
		throw new IOException("No " + tree + " code");
	}

	/**
	 * @return the stream the last decode read, to go on reading from
	 */
	public BitStreamInputStream getBitStream() {
		return bitStream;
	}
}
