package com.milador.patterncore.pad;

/**
 * Thrown for a malformed PAD. The message names the element or attribute, e.g.
 * "bad &lt;pad/page/pidget/@left&gt; value: x".
 */
public class PadException extends Exception {

	public PadException(String message) {
		super(message);
	}

	public PadException(String message, Throwable cause) {
		super(message, cause);
	}
}
