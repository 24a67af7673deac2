/*
 * Stores a short as "sh" plus its decimal text zero-padded to six characters, and parses that text
 * back for shortValue and getValue, while every other typed accessor throws WrongTypeException.
 * Six characters fit the widest short, "-32768".
 */
package com.milador.infra.pdb;

import com.milador.infra.core.protocol.Value;
import com.milador.infra.core.protocol.WrongTypeException;

import java.io.IOException;
import java.io.StringReader;

class ShortPropertyValue extends PropertyValue {
    private static final short SIZE = 6;

    ShortPropertyValue(StringReader sr) throws IOException {
        super(sr, SHORT_IDENTIFIER, SIZE);
    }

    /**
     * For example, 42 becomes "sh000042" and -5 becomes "sh-00005"; the reading constructor then
     * takes exactly six characters after the identifier.
     */
    ShortPropertyValue(short value) {
        super(SHORT_IDENTIFIER + padWithZerosToLength(Short.toString(value), SIZE));
    }

    final void printOn(StringBuffer buf) {
        buf.append(asString());
    }

    /**
     * The Short constructor accepts the leading zeros, so "000042" decodes to 42 and "-00005" to
     * -5.
     */
    final Object getValue() {
        return new Short(value.substring(IDENTIFIER_SIZE));
    }

    protected final String asUntypedString() {
        return value.substring(IDENTIFIER_SIZE);
    }

	public boolean booleanValue() throws WrongTypeException {
		throw new WrongTypeException("boolean", "short");
	}

	public short shortValue() throws WrongTypeException {
		return Short.parseShort(asUntypedString());
	}

	public int intValue() throws WrongTypeException {
		throw new WrongTypeException("int", "short");
	}

	public long longValue() throws WrongTypeException {
		throw new WrongTypeException("long", "short");
	}

	public byte byteValue() throws WrongTypeException {
		throw new WrongTypeException("byte", "short");
	}

	public String unicodeValue() throws WrongTypeException {
		throw new WrongTypeException("unicode", "short");
	}

	public Value[] arrayValue() throws WrongTypeException {
		throw new WrongTypeException("array", "short");
	}

	public byte[] binaryValue() throws WrongTypeException {
		throw new WrongTypeException("binary", "short");
	}

    public byte getType() {
        return 3;
    }
}
