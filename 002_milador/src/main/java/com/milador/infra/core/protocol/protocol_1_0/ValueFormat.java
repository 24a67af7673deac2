package com.milador.infra.core.protocol.protocol_1_0;

import com.milador.infra.core.protocol.Value;
import com.milador.infra.core.protocol.ValueImpl;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Values in protocol 1.0 have the wire format of com.milador.infra.value.Value: a type byte,
 * then the type's payload.
 */
public class ValueFormat {
	/**
	 * Reads one value.
	 *
	 * @param dis the bytes
	 * @param version the protocol version of the caller; protocol 1.0 has one value format
	 * @return the value
	 * @throws IOException when the stream ends early or holds an unknown type
	 */
	public static Value decode(DataInputStream dis, short version) throws IOException {
		return new ValueImpl(com.milador.infra.value.Value.parse(dis));
	}
}
