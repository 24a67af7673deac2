/*
 * Keeps a long as the tag "lo" plus its decimal text padded to 21 characters. longValue and
 * getValue parse it back, and all other typed accessors throw WrongTypeException.
 */
package com.milador.infra.pdb;

import com.milador.infra.core.protocol.Value;
import com.milador.infra.core.protocol.WrongTypeException;

import java.io.IOException;
import java.io.StringReader;

class LongPropertyValue extends PropertyValue {
  
  /**
   * Twenty-one characters leave room for the widest long text, "-9223372036854775808", which is 20
   * characters.
   */
  private static final short SIZE       = 21;
  
  public LongPropertyValue(StringReader sr) throws IOException {
    // Passes the tag and the fixed width, so PropertyValue takes 21 characters after the tag.
    super(sr, "lo", SIZE);
  }

  public LongPropertyValue(long value) {
  	super("lo" + padWithZerosToLength(Long.toString(value), SIZE));
  }

  public final void printOn(StringBuffer buf) {
	  buf.append(asString());
  }

  public final Object getValue() {
  	return new Long(value.substring(2));
  }

  protected final String asUntypedString() {
  	// Drops only the 2-character tag, leaving the padded digits that Long.parseLong and the Long
  	// constructor read.
  	return value.substring(2);
  }

  public boolean booleanValue() throws WrongTypeException {
    throw new WrongTypeException("boolean", "long");
  }

  public short shortValue() throws WrongTypeException {
    throw new WrongTypeException("short", "long");
  }

  public int intValue() throws WrongTypeException {
    throw new WrongTypeException("int", "long");
  }

  public long longValue() throws WrongTypeException {
    return Long.parseLong(asUntypedString());
  }

  public byte byteValue() throws WrongTypeException {
    throw new WrongTypeException("byte", "long");
  }

  public String unicodeValue() throws WrongTypeException {
    throw new WrongTypeException("unicode", "long");
  }

  public Value[] arrayValue() throws WrongTypeException {
    throw new WrongTypeException("array", "long");
  }

  public byte[] binaryValue() throws WrongTypeException {
    throw new WrongTypeException("binary", "long");
  }
  
  public byte getType() {
  	// Type code 5 marks a long value.
  	return 5;
  }

}
