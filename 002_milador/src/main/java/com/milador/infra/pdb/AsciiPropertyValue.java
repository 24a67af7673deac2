/*
 * Holds a text property value as a string made of the tag "as", a six-character length field and
 * then the text itself. Only unicodeValue succeeds; every other typed accessor throws
 * WrongTypeException naming the requested type and "unicode".
 */
package com.milador.infra.pdb;

import com.milador.infra.core.protocol.Value;
import com.milador.infra.core.protocol.WrongTypeException;

import java.io.IOException;
import java.io.StringReader;

class AsciiPropertyValue extends PropertyValue {

  public AsciiPropertyValue(StringReader sr) throws IOException {
	  super(sr, "as");
  }
  
  public AsciiPropertyValue(String value) {
	  // The length field counts the characters of the text. Whatever the text, it starts at index
	  // 8, after the 2-character tag and the 6-character length, which is why getValue and
	  // asUntypedString take substring(8).
	  super("as" + padWithZerosToLength(Integer.toString(value.length()), 6) + value);
  }

  public final void printOn(StringBuffer buf) {
	  buf.append(asString());
  }

  public final Object getValue() {
  	return value.substring(8);
  }

  protected final String asUntypedString() {
  	return value.substring(8);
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
