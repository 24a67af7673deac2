/*
 * Holds an ordered list of child properties. It serialises as the tag "va" or "da", then a
 * six-character child count, then each child's own encoding in turn, and it parses that same form
 * back from a reader, recursing into nested lists. The byte type given to each constructor is what
 * getType returns and also selects the tag, with 8 meaning "va". arrayValue hands out the children
 * as Value objects, while the scalar accessors throw WrongTypeException.
 */
package com.milador.infra.pdb;

import com.milador.infra.core.protocol.Value;
import com.milador.infra.core.protocol.WrongTypeException;
import com.milador.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

class CompositePenProperty extends PenProperty {

	CompositePenProperty(PenProperty[] props, byte arrayType) {
		super();
		type = arrayType;
		this.props.addAll(Arrays.asList(props));
	}

	CompositePenProperty(byte arrayType) {
		super();
		type = arrayType;
	}

	CompositePenProperty(PenProperty prop, byte arrayType) {
		super();
		type = arrayType;
		props.addAll(Arrays.asList(new PenProperty[] { prop }));
	}

	CompositePenProperty(StringReader sr, byte arrayType) {
		super();
		this.type = arrayType;
		try {
			char[] cbuf = new char[6];
			sr.read(cbuf);
			// The six-character count is parsed as a short, so a count above 32767 makes
			// Short.parseShort throw NumberFormatException.
			short size = Short.parseShort(new String(cbuf));
			for (short i = 0; i < size; i++) {
				char[] type = new char[2];
				sr.read(type);
				// Each child starts with a 2-character tag. "va" and "da" recurse on the same
				// reader with types 8 and 9, and any other tag is handed to SimplePenProperty.
				if (new String(type).equals("va")) {
					props.add(new CompositePenProperty(sr, (byte) 8));
				} else if (new String(type).equals("da")) {
					props.add(new CompositePenProperty(sr, (byte) 9));
				} else {
					props.add(new SimplePenProperty(sr, new String(type)));
				}
			}
		} catch (IOException e) {
			throw new RuntimeException("Error parsing properties from string: " + e);
		}
	}

	public void addProperty(PenProperty prop) {
		props.add(prop);
	}

	public void addProperties(PenProperty[] props) {
		this.props.addAll(Arrays.asList(props));
	}

	public PenProperty[] getProperties() {
		return (PenProperty[]) props.toArray(new PenProperty[0]);
	}

	protected String basicAsString() {
		ByteArrayOutputStream res = new ByteArrayOutputStream();
		PrintWriter pw = new PrintWriter(res);

		if (type == 8) {
			pw.print("va");
		} else {
			// Any type other than 8 is written as "da", so a list built with some other type reads
			// back as type 9.
			pw.print("da");
		}

		pw.print(PropertyValue.padWithZerosToLength(Integer.toString(props.size()), 6));

		for (Iterator itor = props.iterator(); itor.hasNext();) {
			pw.print(((PenProperty) itor.next()).basicAsString());
		}
		// The flush is required before reading the byte stream; without it, text still buffered in
		// the PrintWriter would be missing.
		pw.flush();

		return res.toString();
	}

	public final String asUntypedString() {
		// The untyped and typed forms both return the complete encoding, tag and count included.
		return basicAsString();
	}

	public String asTypedString() {
		return basicAsString();
	}

	public final boolean isComposite() {
		return true;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("[ ");
		for (Iterator itor = props.iterator(); itor.hasNext();) {
			buf.append(((PenProperty) itor.next()).toString());
			if (itor.hasNext()) {
				buf.append(", ");
			}
		}
		buf.append(" ]");
		return buf.toString();
	}

	public PenProperty[] getContained() {
		return (PenProperty[]) props.toArray(new PenProperty[0]);
	}

	public boolean booleanValue() throws WrongTypeException {
		throw new WrongTypeException("boolean", "array");
	}

	public short shortValue() throws WrongTypeException {
		throw new WrongTypeException("short", "array");
	}

	public int intValue() throws WrongTypeException {
		throw new WrongTypeException("int", "array");
	}

	public long longValue() throws WrongTypeException {
		throw new WrongTypeException("long", "array");
	}

	public byte byteValue() throws WrongTypeException {
		throw new WrongTypeException("byte", "array");
	}

	public String unicodeValue() throws WrongTypeException {
		throw new WrongTypeException("unicode", "array");
	}

	public Value[] arrayValue() throws WrongTypeException {
		return (Value[]) props.toArray(new Value[0]);
	}

	public byte[] binaryValue() throws WrongTypeException {
		throw new WrongTypeException("binary", "array");
	}

	public Object asObject() {
		// Returns null after logging if arrayValue throws, which the arrayValue here never does.
		Object res = null;
		try {
			res = arrayValue();
		} catch (WrongTypeException e) {
			Log.logError("CompositePenProperty has bad array data");
		}
		return res;
	}

	public byte getType() {
		return type;
	}

	private byte type;

	/**
	 * Children kept in insertion order, which is also the order in which they are written and read
	 * back.
	 */
	private Vector props = new Vector();
}
