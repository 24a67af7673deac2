package com.milador.util;

import org.apache.log4j.Logger;

/**
 * Logging through log4j. Traces go to the logger of the caller's class at TRACE level, errors to
 * the "com.milador" logger at ERROR level. None of the methods throws.
 */
public class Log {
	private static final Logger LOG = Logger.getLogger("com.milador");

	/**
	 * @param caller the object that traces; a String caller is taken as the start of the message
	 * @param message the message
	 */
	public static void trace(Object caller, String message) {
		if (caller == null || caller instanceof String) {
			LOG.trace(caller == null ? message : caller + message);
		} else {
			Logger.getLogger(caller.getClass()).trace(message);
		}
	}

	/**
	 * Traces the message followed by the detail.
	 */
	public static void trace(Object caller, String message, String detail) {
		trace(caller, message + detail);
	}

	public static void logError(String message) {
		LOG.error(message);
	}

	public static void logError(String message, Throwable t) {
		LOG.error(message, t);
	}
}
