package com.milador.infra.core.protocol;

import com.milador.patterncore.PidgetAddress;

import java.util.Iterator;
import java.util.Map;

/**
 * A decoded pen request: its pages, its properties and the pidget that triggered it.
 */
public interface RequestDecoder {

	/**
	 * @return Iterator over the ProtocolPages of the request, in request order.
	 */
	Iterator getPages();

	/**
	 * @return The properties of the request: Short property id to Value.
	 */
	Map getProperties();

	/**
	 * @param id The property id.
	 * @return The value of the property.
	 * @throws UnknownFieldException If the request does not hold the property.
	 */
	Value getPropertyValue(short id) throws UnknownFieldException;

	/**
	 * @return The address of the pidget that triggered the request.
	 */
	PidgetAddress getTriggerPidgetAddress();
}
