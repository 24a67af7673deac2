package com.milador.api.core;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a page's stroke data.
 */
public interface StrokeFormatDecoder {

	/**
	 * @param in the stroke data, from its header on
	 * @return the strokes
	 */
	PenStrokes decode(InputStream in) throws IOException;
}
