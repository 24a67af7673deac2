/*
 * Holds one simple value as a single encoded string: a two-character type identifier followed by
 * the value's text. It also turns such strings back into typed value objects. createPropertyValue
 * looks the identifier up in a static table to pick a subclass, and that subclass reads its
 * payload from the shared StringReader, either as a fixed number of characters or as a six-digit
 * length followed by that many characters. Subclasses decode the stored string for getValue, the
 * typed accessors and asUntypedString, while asString returns it whole. The reader must already
 * sit just past the identifier when a reading constructor runs.
 */
package com.milador.infra.pdb;

import com.milador.infra.core.protocol.Value;
import com.milador.infra.core.protocol.WrongTypeException;

import java.io.IOException;
import java.io.StringReader;
import java.util.Hashtable;

/**
 * Abstract super class of PropertyValue implementations. Used by
 * SimplePenProperty to hold different types of values.
 * 
 */
abstract class PropertyValue {
    /**
     * Maps the two-letter identifier to a type code, then hands the reader to the matching
     * subclass constructor, which consumes that value's characters. An identifier missing from the
     * table makes get return null, and the unboxing then throws NullPointerException rather than
     * reaching the "Unknown property type" branch. Read errors are wrapped in RuntimeException.
     */
    final static PropertyValue createPropertyValue(StringReader sr, String propType) {
        PropertyValue res = null;
        try {
            int pType = ((Integer) propertyTypes.get(propType))
                .intValue();

            switch (pType) {
                case LONG_TYPE:
                    res = new LongPropertyValue(sr);
                    break;
                case INTEGER_TYPE:
                    res = new IntegerPropertyValue(sr);
                    break;
                case SHORT_TYPE:
                    res = new ShortPropertyValue(sr);
                    break;
                case BYTE_TYPE:
                    res = new BytePropertyValue(sr);
                    break;
                case ASCII_TYPE:
                    res = new AsciiPropertyValue(sr);
                    break;
                case UNICODE_TYPE:
                    res = new UnicodePropertyValue(sr);
                    break;
                case BINARY_TYPE:
                    res = new BinaryPropertyValue(sr);
                    break;
                case BOOLEAN_TYPE:
                    res = new BooleanPropertyValue(sr);
                    break;
                default:
                    throw new RuntimeException("Unknown property type");
            }
            return res;
        } catch (IOException e) {
            throw new RuntimeException(
                "Unable to create property value: " + e);
        }
    }

    /**
     * Left-pads a number's text with '0' to the given width and keeps a leading minus sign in
     * front: "-42" padded to 6 gives "-" + "000" + "42" = "-00042", the same width as "000042".
     * Text already at or over the width gets no zeros; an empty toPad makes charAt(0) throw.
     */
    protected final static String padWithZerosToLength(String toPad, int length) {
        if (length < toPad.length()) {
            return toPad;
        }
        char[] zeros = new char[length - toPad.length()];
        for (int i = 0; i < zeros.length; i++) {
            zeros[i] = '0';
        }
        String res;

        if (toPad.charAt(0) == '-') {
            res =
                '-'
                    + new String(zeros)
                    + toPad.substring(1);
        } else {
            res = new String(zeros) + toPad;
        }

        return res;
    }

    protected PropertyValue(String value) {
        this.value = value;
    }

    protected PropertyValue() {
    }

    /**
     * Reads the length-prefixed form: six characters giving a decimal count, then that many
     * characters. The stored value keeps identifier, length field and payload together, e.g. "un"
     * + "000005" + "hello", so asString reproduces the input exactly. A non-numeric length field
     * throws NumberFormatException.
     */
    protected PropertyValue(StringReader sr, String type) {
        try {
            char[] strSize =
                new char[PenProperty
                    .SIZE_SIZE];
            sr.read(strSize);
            char[] theString =
                new char[Integer.parseInt(new String(strSize))];
            sr.read(theString);
            this.value = type + new String(strSize) + new String(theString);

            return;
        } catch (IOException e) {
            throw new RuntimeException("Unable to create property value from string: " + e);
        }
    }

    /**
     * Reads a fixed-width payload of length characters and prefixes the identifier; used by types
     * whose text always has the same width.
     */
    protected PropertyValue(StringReader sr, String type, int length) throws IOException {
        char[] cbuf = new char[length];
        sr.read(cbuf);
        this.value = (type + new String(cbuf));
    }
    
    public static final int IDENTIFIER_SIZE = 2;
    protected final static String LONG_IDENTIFIER = "lo";
    protected final static String INTEGER_IDENTIFIER = "in";
    protected final static String SHORT_IDENTIFIER = "sh";
    protected final static String BYTE_IDENTIFIER = "by";
    protected final static String ASCII_IDENTIFIER = "as";
    protected final static String UNICODE_IDENTIFIER = "un";
    protected final static String BINARY_IDENTIFIER = "bi";
    protected final static String BOOLEAN_IDENTIFIER = "bo";

    protected final static int LONG_TYPE = 1;
    protected final static int INTEGER_TYPE = 2;
    protected final static int SHORT_TYPE  = 3;
    protected final static int BYTE_TYPE  = 4;
    protected final static int ASCII_TYPE  = 5;
    protected final static int UNICODE_TYPE  = 6;
    protected final static int BINARY_TYPE  = 7;
    protected final static int BOOLEAN_TYPE  = 8;

    /**
     * Identifier-to-type-code lookup, filled once by the static block below and read only by
     * createPropertyValue.
     */
    private static Hashtable propertyTypes = new Hashtable();

    static {
        propertyTypes.put(
            LONG_IDENTIFIER,
            new Integer(LONG_TYPE));
        propertyTypes.put(
            INTEGER_IDENTIFIER,
            new Integer(INTEGER_TYPE));
        propertyTypes.put(
            SHORT_IDENTIFIER,
            new Integer(SHORT_TYPE));
        propertyTypes.put(
            BYTE_IDENTIFIER,
            new Integer(BYTE_TYPE));
        propertyTypes.put(
                ASCII_IDENTIFIER,
                new Integer(ASCII_TYPE));
        propertyTypes.put(
                    UNICODE_IDENTIFIER, 
                    new Integer(UNICODE_TYPE));
        propertyTypes.put(
                    BINARY_IDENTIFIER, 
                    new Integer(BINARY_TYPE));
        propertyTypes.put(
                    BOOLEAN_IDENTIFIER,
                    new Integer(BOOLEAN_TYPE));
    }

    /**
     * Full encoded form, identifier first; subclasses strip the identifier, and any length field,
     * with substring before decoding.
     */
    protected String value;

    abstract Object getValue();

    abstract void printOn(StringBuffer buf);

    abstract String asUntypedString();

    /**
     * Typed encoded form, returned by SimplePenProperty.asTypedString.
     */
    String asString() {
        return this.value;
    }

    public String toString() {
        return getValue().toString();
    }

    public abstract boolean booleanValue() throws WrongTypeException;
    public abstract short shortValue() throws WrongTypeException;
    public abstract int intValue() throws WrongTypeException;
    public abstract long longValue() throws WrongTypeException;
    public abstract byte byteValue() throws WrongTypeException;
    public abstract String unicodeValue() throws WrongTypeException;
    /**
     * Default that throws, since a simple value holds no array.
     */
    public Value[] arrayValue() throws WrongTypeException {
    	throw new WrongTypeException("array", "simple");
    }
    public abstract byte[] binaryValue() throws WrongTypeException;
    
    public Object asObject() {
    	return getValue();
    }
    public abstract byte getType();
}
