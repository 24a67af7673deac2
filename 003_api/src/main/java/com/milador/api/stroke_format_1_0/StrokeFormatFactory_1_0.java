/*
 * Hands out STF 1.0 coders, new on each call.
 */
package com.milador.api.stroke_format_1_0;

import com.milador.api.core.StrokeFormatDecoder;
import com.milador.api.core.StrokeFormatEncoder;
import com.milador.api.core.StrokeFormatFactory;

/**
 * The decoder and encoder of STF 1.0.
 */
public class StrokeFormatFactory_1_0 implements StrokeFormatFactory {

	public StrokeFormatDecoder getStrokeFormatDecoder() {
		return new StrokeFormatDecoder_1_0();
	}

	/**
	 * Each call gets its own encoder, whose bit buffer and last positions are instance fields.
	 */
	public StrokeFormatEncoder getStrokeFormatEncoder() {
		return new StrokeFormatEncoder_1_0();
	}
}
