package com.milador.infra.core.protocol;

import java.io.IOException;

/**
 * Builds a response to the pen: a response code, a service name and the fields of that response.
 */
public interface ResponseEncoder {

	/**
	 * Starts the response, dropping the fields of an earlier one.
	 *
	 * @param responseCode The kind of response.
	 * @param serviceName The service name, or null.
	 */
	void setResponse(short responseCode, String serviceName);

	/**
	 * Appends a field to the response.
	 *
	 * @param field The field.
	 */
	void addField(com.milador.infra.value.Value field);

	/**
	 * @return The encoded response.
	 * @throws IOException If the response cannot be encoded.
	 */
	byte[] encode() throws IOException;
}
