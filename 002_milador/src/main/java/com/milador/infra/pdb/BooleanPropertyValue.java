/*
 * Keeps a boolean as the tag "bo" followed by one character, TRUE or FALSE. It is read back
 * through booleanValue or getValue, and all other typed accessors throw WrongTypeException.
 */
package com.milador.infra.pdb;

import com.milador.infra.core.protocol.Value;
import com.milador.infra.core.protocol.WrongTypeException;

import java.io.IOException;
import java.io.StringReader;

class BooleanPropertyValue extends PropertyValue {
	public static final String TRUE = "T";
	public static final String FALSE = "F";

  private static final short SIZE       = 1;

  public BooleanPropertyValue(StringReader sr) throws IOException {
    // SIZE makes PropertyValue take exactly one character after the tag from the reader.
    super(sr, "bo", SIZE);
  }

  public BooleanPropertyValue(boolean value) {
  	super("bo"+(value ? TRUE : FALSE));
  }

  public final void printOn(StringBuffer buf) {
	  buf.append(asString());
  }

  public final Object getValue() {
  	return new Boolean(value.substring(2).equals(BooleanPropertyValue.TRUE));
  }

  protected final String asUntypedString() {
  	return value.substring(2);
  }

  public boolean booleanValue() throws WrongTypeException {
    // Only the exact character "T" counts as true, so any other stored character, not just "F",
    // gives false. getValue applies the same test.
    return asUntypedString().equals(TRUE);
  }

  public short shortValue() throws WrongTypeException {
    throw new WrongTypeException("short", "boolean");
  }

  public int intValue() throws WrongTypeException {
    throw new WrongTypeException("int", "boolean");
  }

  public long longValue() throws WrongTypeException {
    throw new WrongTypeException("long", "boolean");
  }

  public byte byteValue() throws WrongTypeException {
    throw new WrongTypeException("byte", "boolean");
  }

  public String unicodeValue() throws WrongTypeException {
    throw new WrongTypeException("unicode", "boolean");
  }

  public Value[] arrayValue() throws WrongTypeException {
    throw new WrongTypeException("array", "boolean");
  }

  public byte[] binaryValue() throws WrongTypeException {
    throw new WrongTypeException("binary", "boolean");
  }
  
  public byte getType() {
  	// Type code 1 marks booleans; the sibling classes use 2 for byte, 4 for int, 5 for long, 6 for
  	// text and 7 for binary.
  	return 1;
  }

}
