package com.milador.patterncore;

import java.io.Serializable;

/**
 * A page address. The long form holds, from the top, the section (bits 52 to 63), the segment (bits
 * 40 to 51), the shelf (bits 24 to 39), the book (bits 12 to 23) and the page (bits 0 to 11); the
 * lower four parts and their text form "segment.shelf.book.page" are those of
 * {@link com.milador.infra.api.PageAddress}. A section other than 0 is written in front:
 * "section.segment.shelf.book.page".
 * <p>
 * A superset address stands for a whole book, shelf or segment: its lower parts are all ones and
 * are written "*", e.g. "1.2.3.*" (a book), "1.2.*.*" (a shelf), "1.*.*.*" (a segment). So the
 * highest page, book and shelf numbers are taken by these wildcards.
 */
public class PageAddress implements Serializable {

	/** Magnitudes returned by getMagnitude. */
	public static final int MAGNITUDE_PAGE = 0;
	public static final int MAGNITUDE_BOOK = 1;
	public static final int MAGNITUDE_SHELF = 2;
	public static final int MAGNITUDE_SEGMENT = 3;

	/** Bits below the kept parts, by magnitude: all ones in a superset address. */
	private static final long[] WILDCARD_MASKS = {0L, 0xFFFL, 0xFFFFFFL, 0xFFFFFFFFFFL};
	/** Text of each lower part, from the segment down, when it is all ones. */
	private static final String[] MAXIMA = {"4095", "65535", "4095", "4095"};
	private static final String WILDCARD = "*";

	private final long address;

	public PageAddress(long address) {
		this.address = address;
	}

	public PageAddress(int section, int segment, int shelf, int book, int page) {
		this.address = ((long) section << 52)
				| com.milador.infra.api.PageAddress.valueOf(segment + "." + shelf + "." + book + "." + page);
	}

	/**
	 * Parses the text form. It must be the form toString writes for the same address (no leading
	 * zeros, "*" only for whole trailing parts), except that a section of 0 may be written.
	 */
	public PageAddress(String text) throws MalformedPageAddressException {
		String[] parts = text.split("\\.", -1);
		int first = parts.length - 4;
		if (first != 0 && first != 1) {
			throw new MalformedPageAddressException("Malformed Page Address: " + text);
		}
		StringBuffer lower = new StringBuffer();
		for (int i = 0; i < 4; i++) {
			String part = parts[first + i];
			lower.append(i > 0 ? "." : "").append(part.equals(WILDCARD) ? MAXIMA[i] : part);
		}
		long value;
		try {
			value = com.milador.infra.api.PageAddress.valueOf(lower.toString());
			if (first == 1) {
				value |= Long.parseLong(parts[0]) << 52;
			}
		} catch (NumberFormatException e) {
			throw new MalformedPageAddressException("Malformed Page Address: " + text);
		}
		address = value;
		// Parts out of range, signs, leading zeros and inner wildcards all give another text back.
		if (!text.equals((first == 1 ? getSection() + "." : "") + lowerText())) {
			throw new MalformedPageAddressException("Malformed Page Address: " + text);
		}
	}

	/**
	 * Tells what the address stands for: a page, or a whole book, shelf or segment (the MAGNITUDE_
	 * constants).
	 */
	public int getMagnitude() {
		for (int m = MAGNITUDE_SEGMENT; m > MAGNITUDE_PAGE; m--) {
			if ((address & WILDCARD_MASKS[m]) == WILDCARD_MASKS[m]) {
				return m;
			}
		}
		return MAGNITUDE_PAGE;
	}

	public long longValue() {
		return address;
	}

	public int getSection() {
		return (int) (address >>> 52);
	}

	public int getSegment() {
		return com.milador.infra.api.PageAddress.getSegment(address);
	}

	public int getShelf() {
		return (int) (address >> 24) & 0xFFFF;
	}

	public int getBook() {
		return (int) (address >> 12) & 0xFFF;
	}

	public int getPage() {
		return (int) address & 0xFFF;
	}

	/**
	 * True if this address is a page, book or shelf inside the book, shelf or segment the given long
	 * form stands for.
	 */
	public boolean isSubsetOf(long superset) {
		return new PageAddress(superset).isSupersetOf(this);
	}

	/**
	 * True if this is a book, shelf or segment address that holds the given smaller address.
	 */
	public boolean isSupersetOf(PageAddress other) {
		int magnitude = getMagnitude();
		return magnitude > other.getMagnitude()
				&& (other.address | WILDCARD_MASKS[magnitude]) == address;
	}

	public boolean equals(Object other) {
		return other instanceof PageAddress && ((PageAddress) other).address == address;
	}

	public int hashCode() {
		return (int) (address ^ (address >>> 32));
	}

	public String toString() {
		int section = getSection();
		return (section != 0 ? section + "." : "") + lowerText();
	}

	/**
	 * The four lower parts as text, the wildcard parts as "*".
	 */
	private String lowerText() {
		String[] parts = com.milador.infra.api.PageAddress.toString(address).split("\\.");
		int magnitude = getMagnitude();
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < 4; i++) {
			text.append(i > 0 ? "." : "").append(i >= 4 - magnitude ? WILDCARD : parts[i]);
		}
		return text.toString();
	}
}
