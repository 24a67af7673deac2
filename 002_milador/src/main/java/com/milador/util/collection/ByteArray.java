package com.milador.util.collection;

import java.io.ByteArrayOutputStream;

/**
 * A byte buffer that grows as bytes are appended.
 */
public class ByteArray {

	private ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	/**
	 * Appends all the given bytes.
	 */
	public void append(byte[] data) {
		bytes.write(data, 0, data.length);
	}

	/**
	 * @return a new array holding all bytes appended so far
	 */
	public byte[] toArray() {
		return bytes.toByteArray();
	}
}
