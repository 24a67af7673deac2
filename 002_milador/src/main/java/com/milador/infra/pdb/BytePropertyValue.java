/*
 * Keeps a byte as the tag "by" followed by its decimal text padded to four characters. byteValue
 * and getValue parse it back, and every other typed accessor throws WrongTypeException.
 */
package com.milador.infra.pdb;

import com.milador.infra.core.protocol.Value;
import com.milador.infra.core.protocol.WrongTypeException;

import java.io.IOException;
import java.io.StringReader;

class BytePropertyValue extends PropertyValue {

  /**
   * Four characters fit the widest byte text, "-128".
   */
  private static final short SIZE       = 4;
  
  public BytePropertyValue(StringReader sr) throws IOException {
    // Passes the tag and the fixed width SIZE, so PropertyValue reads four value characters after
    // the tag.
    super(sr, "by", SIZE);
  }
  
  public BytePropertyValue(byte value) {
  	super("by" + padWithZerosToLength(Byte.toString(value), SIZE));
  }

  public final void printOn(StringBuffer buf) {
	  buf.append(asString());
  }

  public final Object getValue() {
  	return new Byte(value.substring(2));
  }

  protected final String asUntypedString() {
  	// Drops only the 2-character tag; the padded decimal text that remains is what byteValue and
  	// getValue parse.
  	return value.substring(2);
  }

  public boolean booleanValue() throws WrongTypeException {
    throw new WrongTypeException("boolean", "byte");
  }

  public short shortValue() throws WrongTypeException {
    throw new WrongTypeException("short", "byte");
  }

  public int intValue() throws WrongTypeException {
    throw new WrongTypeException("int", "byte");
  }

  public long longValue() throws WrongTypeException {
    throw new WrongTypeException("long", "byte");
  }

  public byte byteValue() throws WrongTypeException {
    return Byte.parseByte(asUntypedString());
  }

  public String unicodeValue() throws WrongTypeException {
    throw new WrongTypeException("unicode", "byte");
  }

  public Value[] arrayValue() throws WrongTypeException {
    throw new WrongTypeException("array", "byte");
  }

  public byte[] binaryValue() throws WrongTypeException {
    throw new WrongTypeException("binary", "byte");
  }
  
  public byte getType() {
  	return 2;
  }

}
