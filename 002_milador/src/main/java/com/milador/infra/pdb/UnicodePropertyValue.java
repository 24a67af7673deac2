/*
 * Stores a string as "un", a six-digit zero-padded length and the characters themselves, and
 * returns those characters for unicodeValue, getValue and asUntypedString. The other typed
 * accessors throw WrongTypeException. The length field tells the reading constructor where the
 * string ends inside a longer encoded input.
 */
package com.milador.infra.pdb;

import com.milador.infra.core.protocol.Value;
import com.milador.infra.core.protocol.WrongTypeException;

import java.io.IOException;
import java.io.StringReader;

class UnicodePropertyValue extends PropertyValue {
    public UnicodePropertyValue(StringReader sr) throws IOException {
        super(sr, UNICODE_IDENTIFIER);
    }

    /**
     * For example, "hi" becomes "un000002hi", and an empty string gives "un000000", which reads
     * back as an empty string.
     */
    public UnicodePropertyValue(String value) {
        super(
            UNICODE_IDENTIFIER
                + PropertyValue.padWithZerosToLength(
                    Integer.toString(value.length()),
                    PenProperty.SIZE_SIZE)
                + value);
    }

    public final void printOn(StringBuffer buf) {
        buf.append(asString());
    }

    /**
     * Skips the identifier and the length field: for "un000002hi", the substring from index 8 is
     * "hi".
     */
    public final Object getValue() {
        return value.substring(IDENTIFIER_SIZE+PenProperty.SIZE_SIZE);
    }

    protected final String asUntypedString() {
        return value.substring(IDENTIFIER_SIZE+PenProperty.SIZE_SIZE);
    }

	public boolean booleanValue() throws WrongTypeException {
		throw new WrongTypeException("boolean", "unicode");
	}

	public short shortValue() throws WrongTypeException {
		throw new WrongTypeException("short", "unicode");
	}

	public int intValue() throws WrongTypeException {
		throw new WrongTypeException("int", "unicode");
	}

	public long longValue() throws WrongTypeException {
		throw new WrongTypeException("long", "unicode");
	}

	public byte byteValue() throws WrongTypeException {
		throw new WrongTypeException("byte", "unicode");
	}

	public String unicodeValue() throws WrongTypeException {
		return asUntypedString();
	}

	public Value[] arrayValue() throws WrongTypeException {
		throw new WrongTypeException("array", "unicode");
	}

	public byte[] binaryValue() throws WrongTypeException {
		throw new WrongTypeException("binary", "unicode");
	}

    public byte getType() {
        return 6;
    }
}
