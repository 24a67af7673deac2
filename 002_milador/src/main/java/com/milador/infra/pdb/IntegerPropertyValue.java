/*
 * Keeps an int as the tag "in" plus its decimal text padded to 11 characters. intValue and
 * getValue parse it back, and all other typed accessors throw WrongTypeException.
 */
package com.milador.infra.pdb;

import com.milador.infra.core.protocol.Value;
import com.milador.infra.core.protocol.WrongTypeException;

import java.io.IOException;
import java.io.StringReader;

class IntegerPropertyValue extends PropertyValue {

  /**
   * Eleven characters hold the widest int text, "-2147483648".
   */
  private static final short SIZE       = 11;
  
  public IntegerPropertyValue(StringReader sr) throws IOException {
    // Passes the tag and the fixed width, so PropertyValue takes 11 characters after the tag.
    super(sr, "in", SIZE);
  }

  public IntegerPropertyValue(int value) {
  	super("in" + padWithZerosToLength(Integer.toString(value), SIZE));
  }

  public final void printOn(StringBuffer buf) {
	  buf.append(asString());
  }

  public final Object getValue() {
  	return new Integer(value.substring(2));
  }

  protected final String asUntypedString() {
  	// Drops only the 2-character tag, leaving the padded digits that Integer.parseInt and the
  	// Integer constructor read.
  	return value.substring(2);
  }

  public boolean booleanValue() throws WrongTypeException {
    throw new WrongTypeException("boolean", "int");
  }

  public short shortValue() throws WrongTypeException {
    throw new WrongTypeException("short", "int");
  }

  public int intValue() throws WrongTypeException {
    return Integer.parseInt(asUntypedString());
  }

  public long longValue() throws WrongTypeException {
    throw new WrongTypeException("long", "int");
  }

  public byte byteValue() throws WrongTypeException {
    throw new WrongTypeException("byte", "int");
  }

  public String unicodeValue() throws WrongTypeException {
    throw new WrongTypeException("unicode", "int");
  }

  public Value[] arrayValue() throws WrongTypeException {
    throw new WrongTypeException("array", "int");
  }

  public byte[] binaryValue() throws WrongTypeException {
    throw new WrongTypeException("binary", "int");
  }
  
  public byte getType() {
  	// Type code 4 marks an int value.
  	return 4;
  }

}
