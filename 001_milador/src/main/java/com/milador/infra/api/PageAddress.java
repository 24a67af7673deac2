/*
 * Packs a four-part dotted page address into one long and unpacks it. From high to low, the parts
 * sit at bit 40 (12 bits), bit 24 (16 bits), bit 12 (12 bits) and bit 0 (12 bits).
 */
package com.milador.infra.api;

public class PageAddress {

	public static int getSegment(long address) {
		return ((int)(address >> 40)) & 0xFFF;
	}

	public static String toString(long address) {
		return ""+((address>>40) & 0xFFFL) + "." + ((address >>24) & 0xFFFFL) + "." + ((address >> 12) & 0xFFFL) + "." + ((address >> 0) & 0xFFFL);
	}
	public static long valueOf(String str) {
	    final int dot0 = str.indexOf(".");
		long ret = Long.parseLong(str.substring(0, dot0)) << 40;

		str = str.substring(dot0 + 1);
		final int dot1 = str.indexOf(".");
		ret |= Long.parseLong(str.substring(0, dot1)) << 24;

		str = str.substring(dot1 + 1);
		final int dot2 = str.indexOf(".");
		ret |= Long.parseLong(str.substring(0, dot2)) << 12;

		str = str.substring(dot2 + 1);
		ret |= Long.parseLong(str.substring(0));

		return ret;
	}
}
