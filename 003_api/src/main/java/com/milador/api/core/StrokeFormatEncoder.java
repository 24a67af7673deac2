package com.milador.api.core;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a page's stroke data.
 */
public interface StrokeFormatEncoder {

	/**
	 * Writes the strokes as stroke data, header included, that the format's decoder reads back.
	 */
	void encode(OutputStream out, PenStrokes penStrokes) throws IOException;
}
