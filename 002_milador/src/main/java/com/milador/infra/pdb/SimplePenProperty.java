/*
 * Adapts one PropertyValue to the PenProperty interface, passing conversions, string forms and the
 * type code through to it. It refuses the composite operations: getContained returns null, and
 * addProperty and addProperties throw UnsupportedOperationException. Instances come from
 * PenProperty's factory methods, either wrapping a value they built or parsing one from a reader
 * after the identifier has been read.
 */
package com.milador.infra.pdb;

import com.milador.infra.core.protocol.Value;
import com.milador.infra.core.protocol.WrongTypeException;

import java.io.StringReader;

class SimplePenProperty extends PenProperty {
    SimplePenProperty(PropertyValue value) {
        this.value = value;
    }

    /**
     * propType is the identifier already consumed by PenProperty.createFromString, and the value
     * reads the rest of its characters from sr.
     */
    SimplePenProperty(StringReader sr, String propType) {
        this.value = PropertyValue.createPropertyValue(sr, propType);
    }

    /**
     * Overrides PenProperty.asString, which would give the typed form, so callers get the payload
     * without identifier, e.g. "000042" for a short 42.
     */
    public String asString() {
        return value.asUntypedString();
    }

    protected String basicAsString() {
    	return value.asString();
    }
    
    public String asTypedString() {
        return value.asString();
    }

    public String asUntypedString() {
        return value.asUntypedString();
    }

    public final boolean isComposite() {
        return false;
    }

    public String toString() {
        return value.toString();
    }

    /**
     * Returns null rather than an empty array, so code that iterates should check isComposite
     * first.
     */
    public PenProperty[] getContained() {
        return null;
    }

    public void addProperty(PenProperty prop) {
        throw new UnsupportedOperationException(
            "addProperty() is only supported for composite properties.");
    }

    public void addProperties(PenProperty[] props) {
        throw new UnsupportedOperationException(
            "addProperties() is only supported for composite properties.");
    }

    public Object getValue() {
        return this.value.getValue();
    }

    private PropertyValue value = null;

	public boolean booleanValue() throws WrongTypeException {
		return this.value.booleanValue();
	}

	public short shortValue() throws WrongTypeException {
		return this.value.shortValue();
	}

	public int intValue() throws WrongTypeException {
		return this.value.intValue();
	}

	public long longValue() throws WrongTypeException {
		return this.value.longValue();
	}

	public byte byteValue() throws WrongTypeException {
		return this.value.byteValue();
	}

	public String unicodeValue() throws WrongTypeException {
		return this.value.unicodeValue();
	}

	/**
	 * Throws here without delegating; the wrapped value's arrayValue would throw as well.
	 */
	public Value[] arrayValue() throws WrongTypeException {
		throw new WrongTypeException("Array", "Simple");
	}

	public byte[] binaryValue() throws WrongTypeException {
		return this.value.binaryValue();
	}
	
	public Object asObject() {
		return this.value.getValue();
	}

    /**
     * The type code comes from the wrapped value, e.g. 3 for a short or 6 for unicode, the same
     * codes PenProperty.createFromValue switches on.
     */
    public byte getType() {
        return this.value.getType();
    }
}
