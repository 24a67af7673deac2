package com.milador.infra.core.protocol.protocol_1_0;

import com.milador.infra.core.protocol.ResponseEncoder;
import com.milador.infra.value.Value;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Pen protocol 1.0 response: one term array holding the response code (short), the service
 * name (unicode, null when there is none) and the fields.
 */
class ResponseEncoder_1_0 implements ResponseEncoder {

	private Value response = Value.createTermArray();

	public void setResponse(short responseCode, String serviceName) {
		response = Value.createTermArray();
		response.addItem(Value.createShort(responseCode));
		response.addItem(Value.createUnicode(serviceName));
	}

	public void addField(Value field) {
		response.addItem(field);
	}

	public byte[] encode() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		response.serialize(new DataOutputStream(out));
		return out.toByteArray();
	}
}
