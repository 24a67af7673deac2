package com.milador.api.stroke_format_1_0;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads fields of a set number of bits (8 at first), high bit first, from a stream. A byte of
 * the stream is read only when a bit of it is needed, so the stream's available() tells what is
 * left after the bits read so far.
 */
public class BitStreamInputStream {

	private InputStream in;
	private int bitFieldSize = 8;
	private int current;
	private int bitsLeft;

	public BitStreamInputStream(InputStream in) {
		this.in = in;
	}

	/**
	 * @param size the number of bits readBitField reads (1..64)
	 */
	public void setBitFieldSize(int size) {
		bitFieldSize = size;
	}

	/**
	 * @return the next field, unsigned
	 * @throws EOFException if the stream ends inside the field
	 */
	public long readBitField() throws IOException {
		long field = 0;
		for (int i = 0; i < bitFieldSize; i++) {
			if (bitsLeft == 0) {
				current = in.read();
				if (current < 0) {
					throw new EOFException("End of stroke data");
				}
				bitsLeft = 8;
			}
			bitsLeft--;
			field = (field << 1) | ((current >> bitsLeft) & 1);
		}
		return field;
	}

	/**
	 * Drops the bits left of the byte being read, so the next field starts at a byte.
	 */
	public void skipBits() {
		bitsLeft = 0;
	}
}
