package com.milador.infra.pdb;

import com.milador.infra.core.protocol.Value;
import com.milador.infra.core.protocol.WrongTypeException;

import java.io.IOException;
import java.io.StringReader;

/**
 * Abstract super class of PenProperty implementations. 
 * Used to retrieve arbitrary data from the Pen.
 * 
 */
public abstract class PenProperty implements Value {
    /**
     * The array tags must be exactly IDENTIFIER_SIZE (2) characters long, because createFromString
     * compares them against the first two characters read from the input.
     */
    protected static final String VALUE_ARRAY_IDENTIFIER = "va";
    protected static final String DATA_ARRAY_IDENTIFIER = "da";

    abstract String basicAsString();

    /**
     * Returns a PenProperty with a value of its own type.
     * @param value of this Property.
     * @return the Property.
     */
    public static PenProperty createLong(long value) {
        return new SimplePenProperty(new LongPropertyValue(value));
    }

    /**
     * Returns a PenProperty with a value of its own type.
     * @param value of this Property.
     * @return the Property.
     */
    public static PenProperty createInteger(int value) {
        return new SimplePenProperty(new IntegerPropertyValue(value));
    }

    /**
     * Returns a PenProperty with a value of its own type.
     * @param value of this Property.
     * @return the Property.
     */
    public static PenProperty createShort(short value) {
        return new SimplePenProperty(new ShortPropertyValue(value));
    }

    /**
     * Returns a PenProperty with a value of its own type.
     * @param value of this Property.
     * @return the Property.
     */
    public static PenProperty createByte(byte value) {
        return new SimplePenProperty(new BytePropertyValue(value));
    }

    /**
     * Returns a PenProperty with a value of its own type.
     * @param value of this Property.
     * @return the Property.
     */
    public static PenProperty createAscii(String value) {
        return new SimplePenProperty(new AsciiPropertyValue(value));
    }

    /**
     * Returns a PenProperty with a value of its own type.
     * @param value of this Property.
     * @return the Property.
     */
    public static PenProperty createUnicode(String value) {
        return new SimplePenProperty(new UnicodePropertyValue(value));
    }

    /**
     * Returns a PenProperty with a value of its own type.
     * @param value of this Property.
     * @return the Property.
     */    
    public static PenProperty createBoolean(boolean value) {
        return new SimplePenProperty(new BooleanPropertyValue(value));
    }

    /**
     * Returns a PenProperty with a value of its own type.
     * @param value of this Property.
     * @return the Property.
     */
    public static PenProperty createBinary(byte[] value) {
        return new SimplePenProperty(new BinaryPropertyValue(value));
    }

    /**
     * Creates and returns a property containing an array of properties.
     * This requires a bit of explanation:
     * There are two types of arrays, 'valuearray' and 'datafield'. 
     * Valuearrays contain other properties, while dataarrays contain properties
     * as well as group and channel information regarding the contained properties.
     * @param props the array of properties that are to be contained in the PenProperty.
     * @return the array Property.
     * @see getType()
     */
    public static PenProperty createValueArray(PenProperty[] props) {
        // Composite type byte 8 means value array and 9 means data array. These are the same codes
        // that createFromValue switches on.
        return new CompositePenProperty(props, (byte) 8);
    }

    /**
     * Creates and returns a data property containing an array of properties.
     * This requires a bit of explanation:
     * There are two types of arrays, 'valuearray' and 'datafield'. 
     * Valuearrays contain other properties, while dataarrays contain properties
     * as well as group and channel information regarding the contained properties.
     * @param props the array of properties that are to be contained in the PenProperty.
     * @return the array Property.
     * @see getType()
     */
    public static PenProperty createDataArray(PenProperty[] props) {
        return new CompositePenProperty(props, (byte) 9);
    }

    /**
     * Returns an empty composite PenProperty. If the range of options you 
     * have when using the static factory methods 'createValueArray(PenProperty[])' 
     * or 'createDataArray(PenProperty[])' is not sufficient for you,
     * this factory method will furnish you with a PenProperty that you can
     * fill with subproperties as you like.
     * @return the PenProperty.
     */
    public static PenProperty createValueArray() {
        return new CompositePenProperty((byte) 8);
    }

    /**
     * Returns an empty composite PenProperty. If the range of options you 
     * have when using the static factory methods 'createValueArray(PenProperty[])' 
     * or 'createDataArray(PenProperty[])' is not sufficient for you,
     * this factory method will furnish you with a PenProperty that you can
     * fill with subproperties as you like.
     * @return the PenProperty.
     */
    public static PenProperty createDataArray() {
        return new CompositePenProperty((byte) 9);
    }

    /**
     * Creates a composite property holding the given property.
     * @param prop the property to contain.
     * @param arrayType the type of array.
     * @return the composite Property.
     */
    public static PenProperty createComposite(PenProperty prop, byte arrayType) {
        return new CompositePenProperty(prop, arrayType);
    }

    /**
     * Parses the typed string form. The first IDENTIFIER_SIZE characters are the tag: "va" or "da"
     * gives a composite property, and any other tag is handed to SimplePenProperty as a simple
     * value type. The rest of the reader is consumed by the chosen constructor.
     */
    public static PenProperty createFromString(final String values) {
        PenProperty res = null;

        StringReader sr = new StringReader(values);
        char[] propType =
            new char[PenProperty.IDENTIFIER_SIZE];
        try {
            // The tag must be read before the reader is passed on, so that the constructors start
            // right after it.
            sr.read(propType);
        } catch (IOException e) {
            throw new RuntimeException(
                "Error parsing property from string '" + values + "': " + e);
        }
        if (new String(propType).equals(VALUE_ARRAY_IDENTIFIER)) {
            res = new CompositePenProperty(sr, (byte) 8);
        } else if (new String(propType).equals(DATA_ARRAY_IDENTIFIER)) {
            res = new CompositePenProperty(sr, (byte) 9);
        } else {

            res =
                new SimplePenProperty(sr, new String(propType));
        }
        // Closing happens only after the constructor has read everything it needs from the reader.
        sr.close();

        return res;
    }
   
    /**
     * Converts a protocol Value recursively using its getType() code. 0 (null) and unknown codes
     * throw. Codes 1 to 7 map to simple properties, with 6 becoming a unicode property. Codes 8
     * and 9 convert each element in turn, and an exception from any element aborts the whole
     * conversion. Example: a type 9 value holding an int 5 and a boolean becomes a data array with
     * two simple properties.
     */
    public static PenProperty createFromValue(Value value) throws Exception {
    	PenProperty res = null;
    	
    	switch (value.getType()) {
    		case 0: throw new Exception("Null not supported");
			case 1: res = PenProperty.createBoolean(value.booleanValue()); break;
			case 2: res = PenProperty.createByte(value.byteValue()); break;
			case 3: res = PenProperty.createShort(value.shortValue()); break;
			case 4: res = PenProperty.createInteger(value.intValue()); break;
			case 5: res = PenProperty.createLong(value.longValue()); break;
			case 6: res = PenProperty.createUnicode(value.unicodeValue()); break;
			case 7: res = PenProperty.createBinary(value.binaryValue()); break;
			case 8:
			case 9:
				Value[] toConvert = value.arrayValue();
				PenProperty[] converted = new PenProperty[toConvert.length]; 
				for (int i=0; i<toConvert.length; i++) {
					converted[i] = PenProperty.createFromValue(toConvert[i]);
				}
				// The source type is kept, so 8 stays a value array and 9 stays a data array.
				if (value.getType() == 8) {
					res = PenProperty.createValueArray(converted);
				} else {
					res = PenProperty.createDataArray(converted);
				}
				break;
			default: throw new Exception("Type '" + value.getType() + "' not supported");
    	}
    	
    	return res;
    }

    /**
     * The typed string form starts with a 2-character tag. Variable-length values then carry a
     * SIZE_SIZE (6) digit length field, for example unicode "abc" is "un000003abc".
     */
    static final int IDENTIFIER_SIZE = 2;
    static final int SIZE_SIZE = 6;

    PenProperty() {
    }

    /**
     * Returns the string representation of this property. The string is
     * either the same as what is expected when loading a property or a more
     * human-readable form, such as '234' for longs rather than '00234'
     * @return the string.
     */
    public String asString() {
    	// This returns the typed form from basicAsString. SimplePenProperty overrides it to return
    	// the untyped form.
    	return basicAsString();
    }

    /**
     * Returns the string representation of this property including its
     * type identifier, as used when loading the property.
     * @return the String
     */
    public abstract String asTypedString();

    public abstract String asUntypedString();

    /**
     * Returns true if this property contains other properties.
     * @return boolean
     */
    public abstract boolean isComposite();

    /**
     * Returns an array with the properties contained within 
     * this property.
     * @return the array.
     */
    public abstract PenProperty[] getContained();

    /**
     * Adds propery to the array of properties contained withing this property.
     * @throws UnsupportedOperationException if the property is not of the type 
     * that supports the adding of sub-properties.
     */
    public abstract void addProperty(PenProperty prop);

    /**
     * Adds properies to the array of properties contained withing this property.
     * @throws UnsupportedOperationException if the property is not of the type 
     * that supports the adding of sub-properties.
     */
    public abstract void addProperties(PenProperty[] props);

    public abstract String toString();
    
    public abstract boolean booleanValue() throws WrongTypeException;
    public abstract short shortValue() throws WrongTypeException;
    public abstract int intValue() throws WrongTypeException;
    public abstract long longValue() throws WrongTypeException;
    public abstract byte byteValue() throws WrongTypeException;
    public abstract String unicodeValue() throws WrongTypeException;
    public abstract Value[] arrayValue() throws WrongTypeException;
    public abstract byte[] binaryValue() throws WrongTypeException;
    
    public abstract Object asObject();
    public abstract byte getType();
}
