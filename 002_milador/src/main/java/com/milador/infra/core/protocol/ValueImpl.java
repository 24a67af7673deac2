package com.milador.infra.core.protocol;

import com.milador.infra.core.security.common.Utilities;

/**
 * Protocol value over a com.milador.infra.value.Value, which holds the content and its wire
 * format. An accessor the wrapped value refuses (NumberFormatException) throws
 * WrongTypeException.
 */
public class ValueImpl implements Value {
	private com.milador.infra.value.Value value;

	public ValueImpl(com.milador.infra.value.Value v) {
		this.value = v;
	}

	/**
	 * @return the wrapped value, e.g. to serialize it
	 */
	public com.milador.infra.value.Value getValue() {
		return value;
	}

	public byte getType() {
		return (byte) value.getType();
	}

	public boolean booleanValue() throws WrongTypeException {
		try {
			return value.booleanValue();
		} catch (NumberFormatException e) {
			throw new WrongTypeException("boolean", value.getName());
		}
	}

	public byte byteValue() throws WrongTypeException {
		try {
			return value.byteValue();
		} catch (NumberFormatException e) {
			throw new WrongTypeException("byte", value.getName());
		}
	}

	public short shortValue() throws WrongTypeException {
		try {
			return value.shortValue();
		} catch (NumberFormatException e) {
			throw new WrongTypeException("short", value.getName());
		}
	}

	public int intValue() throws WrongTypeException {
		try {
			return value.intValue();
		} catch (NumberFormatException e) {
			throw new WrongTypeException("int", value.getName());
		}
	}

	public long longValue() throws WrongTypeException {
		try {
			return value.longValue();
		} catch (NumberFormatException e) {
			throw new WrongTypeException("long", value.getName());
		}
	}

	public String unicodeValue() throws WrongTypeException {
		try {
			return value.unicodeValue();
		} catch (NumberFormatException e) {
			throw new WrongTypeException("unicode", value.getName());
		}
	}

	public byte[] binaryValue() throws WrongTypeException {
		try {
			return value.binaryValue();
		} catch (NumberFormatException e) {
			throw new WrongTypeException("binary", value.getName());
		}
	}

	/**
	 * Wraps the items of any array value (value, data or term array).
	 */
	public Value[] arrayValue() throws WrongTypeException {
		// itemCount is -1 for values that are not arrays
		int count = value.itemCount();
		if (count < 0) {
			throw new WrongTypeException("array", value.getName());
		}
		Value[] res = new Value[count];
		for (int i = 0; i < count; i++) {
			res[i] = new ValueImpl(value.getItem(i));
		}
		return res;
	}

	/**
	 * Numbers print as "0x" and their hex digits, a LONG signed (-500 gives "0x-1f4") so that
	 * Long.parseLong(text after "0x", 16) gives it back (PenImpl parses DAS_DIFF so), text as the text,
	 * binary data as "0x" and two hex digits a byte, arrays as their items in "[ ... ]", null as "".
	 */
	public String toString() {
		switch (value.getType()) {
			case com.milador.infra.value.Value.NULL: return "";
			case com.milador.infra.value.Value.BOOLEAN: return String.valueOf(value.booleanValue());
			case com.milador.infra.value.Value.BYTE: return "0x" + Integer.toHexString(value.byteValue() & 0xFF);
			case com.milador.infra.value.Value.SHORT: return "0x" + Integer.toHexString(value.shortValue() & 0xFFFF);
			case com.milador.infra.value.Value.INT: return "0x" + Integer.toHexString(value.intValue());
			case com.milador.infra.value.Value.LONG: return "0x" + Long.toString(value.longValue(), 16);
			case com.milador.infra.value.Value.BINARY:
			case com.milador.infra.value.Value.ESCAPED_BINARY:
				return "0x" + Utilities.byteToHex(value.binaryValue());
		}
		if (value.itemCount() < 0) {
			// unicode and file references
			return value.unicodeValue();
		}
		StringBuffer buf = new StringBuffer("[ ");
		for (int i = 0; i < value.itemCount(); i++) {
			if (i > 0) {
				buf.append(", ");
			}
			buf.append(new ValueImpl(value.getItem(i)).toString());
		}
		return buf.append(" ]").toString();
	}
}
