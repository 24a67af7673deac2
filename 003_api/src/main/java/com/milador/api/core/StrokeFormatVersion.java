package com.milador.api.core;

import java.io.IOException;
import java.io.InputStream;

/**
 * The version of a page's stroke data: the header text at its start (16 characters, such as
 * "Milador STF v1.0"). The header is read with mark/reset, so the stream still starts with it
 * for the decoder.
 */
public class StrokeFormatVersion {

	/** Length of the header text. */
	public static final int HEADER_LENGTH = 16;

	private String header;

	/**
	 * Reads the header text from the start of the stream and resets the stream to it. A shorter
	 * stream gives the text it holds.
	 *
	 * @param in a stream that supports mark/reset
	 */
	public StrokeFormatVersion(InputStream in) throws IOException {
		byte[] text = new byte[HEADER_LENGTH];
		int length = 0;
		in.mark(HEADER_LENGTH);
		while (length < HEADER_LENGTH) {
			int read = in.read(text, length, HEADER_LENGTH - length);
			if (read < 0) {
				break;
			}
			length += read;
		}
		in.reset();
		header = new String(text, 0, length, "ISO-8859-1");
	}

	/**
	 * @return the header text
	 */
	public String getHeader() {
		return header;
	}

	public boolean equals(Object o) {
		return o instanceof StrokeFormatVersion && header.equals(((StrokeFormatVersion) o).header);
	}

	public int hashCode() {
		return header.hashCode();
	}

	public String toString() {
		return header;
	}
}
