package com.milador.api.core;

/**
 * What a pen can do, as it tells in its CAPABILITIES property.
 */
public interface PenCapabilities {
}
