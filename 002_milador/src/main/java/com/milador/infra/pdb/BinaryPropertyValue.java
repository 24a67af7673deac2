/*
 * Stores a byte array as the tag "bi", a six-character length field and then two hex digits per
 * byte. binaryValue and getValue decode the digits back into bytes, and every other typed accessor
 * throws WrongTypeException.
 */
package com.milador.infra.pdb;

import com.milador.infra.core.protocol.Value;
import com.milador.infra.core.protocol.WrongTypeException;

import java.io.IOException;
import java.io.StringReader;

class BinaryPropertyValue extends PropertyValue {
  
  private static final short HEX_BYTE_SIZE   = 2;

  BinaryPropertyValue(StringReader sr) throws IOException {
  	super(sr, "bi");
  }

  BinaryPropertyValue(byte[] value) {
	  StringBuffer res = new StringBuffer();
	  
    String encoded = hexEncode(value);
	  
	  res.append("bi");
		// The length field counts hex characters, not bytes, so a 3-byte array records a length of
		// 6.
		res.append(padWithZerosToLength(Integer.toString(encoded.length()), 6));
		res.append(encoded);
		this.value = res.toString();
  }  

  private static final String hexEncode(byte[] val) {
    StringBuffer res = new StringBuffer();
    for (int i = 0; i < val.length; i++) {
      // Integer.toHexString sign-extends a negative byte, so -1 gives "ffffffff" and keeping only
      // the last two characters leaves "ff". A short result such as "a" for 10 is kept whole and
      // then zero-padded to "0a".
      String hex = Integer.toHexString(val[i]);
      int hexSize = hex.length() - HEX_BYTE_SIZE;
      hex = hex.substring(hexSize > 0 ? hexSize : 0);
			res.append(padWithZerosToLength(hex, HEX_BYTE_SIZE));
    }
    return res.toString();
  }

  private static final byte[] hexDecode(String val) {
    // Reads two characters per byte. parseInt yields 0..255 and the byte cast folds anything above
    // 127, so "ff" becomes -1.
    byte[] res = new byte[val.length() / HEX_BYTE_SIZE];
    try {
      StringReader sr = new StringReader(val);
      char[] hexByte = new char[HEX_BYTE_SIZE];
      int idx = 0;
      while (sr.read(hexByte) != -1) {
        String temp = new String(hexByte);
        res[idx++] = (byte) Integer.parseInt(temp, 16);
      }
    } catch (IOException e) {
      // An IOException from a StringReader is rethrown unchecked, so callers need not declare it.
      throw new RuntimeException("Unable to hexDecode '" + val + "': " + e);
    }
    return res;
  }

  final void printOn(StringBuffer buf) {
	  buf.append(asString());
  }

  final Object getValue() {
  	return hexDecode(value.substring(8));
  }

  protected final String asUntypedString() {
  	return value.substring(8);
  }
  
  public String toString() {
  	// Shows the raw hex digits in braces, without the tag or the length field.
  	return "{"+asUntypedString()+"}";
  }

  public boolean booleanValue() throws WrongTypeException {
    throw new WrongTypeException("boolean", "binary");
  }

  public short shortValue() throws WrongTypeException {
    throw new WrongTypeException("short", "binary");
  }

  public int intValue() throws WrongTypeException {
    throw new WrongTypeException("int", "binary");
  }

  public long longValue() throws WrongTypeException {
    throw new WrongTypeException("long", "binary");
  }

  public byte byteValue() throws WrongTypeException {
    throw new WrongTypeException("byte", "binary");
  }

  public String unicodeValue() throws WrongTypeException {
    throw new WrongTypeException("unicode", "binary");
  }

  public Value[] arrayValue() throws WrongTypeException {
    throw new WrongTypeException("array", "binary");
  }

  public byte[] binaryValue() throws WrongTypeException {
    return hexDecode(asUntypedString());
  }
  
  public byte getType() {
  	return 7;
  }

}
