package com.milador.infra.core.security.common;

import com.milador.util.Log;

/**
 * Byte array helpers for keys, tickets and test data.
 */
public class Utilities {
	/**
	 * Converts hex text, two digits a byte, e.g. "00ff" gives { 0x00, 0xff }.
	 *
	 * @throws NumberFormatException when the text holds other characters
	 */
	public static byte[] hexToByte(StringBuffer hex) {
		byte[] res = new byte[hex.length() / 2];
		for (int i = 0; i < res.length; i++) {
			res[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return res;
	}

	/**
	 * Returns the title, the number of bytes and the bytes in hex, e.g.
	 * "Original data (2 bytes): 00 ff".
	 */
	public static String printByteArray(byte[] data, String title) {
		StringBuffer res = new StringBuffer(title).append(" (").append(data.length).append(" bytes):");
		for (int i = 0; i < data.length; i++) {
			res.append(' ').append(hex(data[i]));
		}
		return res.toString();
	}

	/**
	 * Traces the bytes as printByteArray prints them.
	 */
	public static void traceByteArray(Object caller, byte[] data, String title) {
		Log.trace(caller, printByteArray(data, title));
	}

	/**
	 * Returns the bytes in hex, two digits a byte, e.g. "00ff".
	 */
	public static String byteToHex(byte[] data) {
		StringBuffer res = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			res.append(hex(data[i]));
		}
		return res.toString();
	}

	private static String hex(byte b) {
		return Integer.toHexString((b & 0xFF) | 0x100).substring(1);
	}
}
