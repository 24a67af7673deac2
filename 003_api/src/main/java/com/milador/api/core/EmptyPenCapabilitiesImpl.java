package com.milador.api.core;

/**
 * The capabilities of a pen read from a file: none are known.
 */
public class EmptyPenCapabilitiesImpl implements PenCapabilities {
}
