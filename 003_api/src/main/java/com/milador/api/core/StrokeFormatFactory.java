package com.milador.api.core;

/**
 * Gives the decoder and the encoder of one stroke format.
 */
public interface StrokeFormatFactory {

	StrokeFormatDecoder getStrokeFormatDecoder();

	StrokeFormatEncoder getStrokeFormatEncoder();
}
