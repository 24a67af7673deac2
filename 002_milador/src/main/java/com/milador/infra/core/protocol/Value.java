package com.milador.infra.core.protocol;

/**
 * A typed value of the pen protocol. The type codes are those of
 * com.milador.infra.value.Value: 0 null, 1 boolean, 2 byte, 3 short, 4 int, 5 long, 6 unicode,
 * 7 binary, 8 value array, 9 data array. Each accessor throws WrongTypeException when the value
 * does not hold that kind of content.
 */
public interface Value {
	byte getType();
	boolean booleanValue() throws WrongTypeException;
	byte byteValue() throws WrongTypeException;
	short shortValue() throws WrongTypeException;
	int intValue() throws WrongTypeException;
	long longValue() throws WrongTypeException;
	String unicodeValue() throws WrongTypeException;
	byte[] binaryValue() throws WrongTypeException;
	/**
	 * Returns the elements of a value array (8) or a data array (9).
	 */
	Value[] arrayValue() throws WrongTypeException;
}
