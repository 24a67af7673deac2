package com.milador.api.core;

import com.milador.api.stroke_format_1_0.StrokeFormatConstants_1_0;
import com.milador.api.stroke_format_1_0.StrokeFormatFactory_1_0;

import java.io.IOException;

/**
 * Finds the stroke format of a version.
 */
public class StrokeFormatFactoryFinder {

	/**
	 * @return the factory of the version's format
	 * @throws IOException if no format has that version
	 */
	public static StrokeFormatFactory findStrokeFormatFactory(StrokeFormatVersion version) throws IOException {
		if (StrokeFormatConstants_1_0.STF_HEADER.equals(version.getHeader())) {
			return new StrokeFormatFactory_1_0();
		}
		throw new IOException("No stroke format of version \"" + version + "\"");
	}
}
