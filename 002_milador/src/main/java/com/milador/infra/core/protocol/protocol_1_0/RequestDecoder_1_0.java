package com.milador.infra.core.protocol.protocol_1_0;

import com.milador.infra.core.protocol.ProtocolPage;
import com.milador.infra.core.protocol.RequestDecoder;
import com.milador.infra.core.protocol.UnknownFieldException;
import com.milador.infra.core.protocol.Value;
import com.milador.infra.core.protocol.ValueImpl;
import com.milador.infra.protocol.pgc.PgcObservable;
import com.milador.infra.protocol.pgc.PgcObserver;
import com.milador.patterncore.PageAddress;
import com.milador.patterncore.PidgetAddress;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Pen protocol 1.0 request (the PGC after its protocol version), parsed by a PgcObservable with
 * this decoder as its observer: it keeps the pages with their stroke data and pidget records,
 * and the properties.
 */
class RequestDecoder_1_0 implements RequestDecoder, PgcObserver {

	private final ArrayList pages = new ArrayList();
	private final Map properties = new LinkedHashMap();
	private long triggerPageAddress;
	private ProtocolPage_1_0 currentPage;
	private IOException exception;

	/**
	 * Parses the request.
	 *
	 * @param in The request, positioned after the protocol version.
	 * @throws IOException If the request is cut short or malformed.
	 */
	RequestDecoder_1_0(InputStream in) throws IOException {
		new PgcObservable(new DataInputStream(in), this) {
		}.run();
		if (exception != null) {
			throw exception;
		}
	}

	public void notifyPgcHeader(PgcObservable poa, long pageAddress, int bitmask, int pageCount, int propertyCount) {
		triggerPageAddress = pageAddress;
	}

	/**
	 * Reads the page's stroke data itself.
	 */
	public boolean notifyPgcPageHeader(PgcObservable poa, DataInputStream dis, long pageAddress, int strokesLength, int pageFlags, int pidgetCount) throws IOException {
		byte[] strokesData = new byte[strokesLength];
		dis.readFully(strokesData);
		currentPage = new ProtocolPage_1_0(new PageAddress(pageAddress), (byte) pageFlags, strokesData);
		pages.add(currentPage);
		return true;
	}

	public void notifyPgcPidget(PgcObservable poa, int pidgetType, com.milador.infra.value.Value params) {
		currentPage.addPidget((short) pidgetType, new ValueImpl(params));
	}

	public void notifyPgcEnd(PgcObservable poa) {
	}

	public void notifyPgcProperty(PgcObservable poa, int propertyId, com.milador.infra.value.Value value) {
		properties.put(new Short((short) propertyId), new ValueImpl(value));
	}

	public void notifyPgcException(PgcObservable poa, IOException e) {
		exception = e;
	}

	public Iterator getPages() {
		return Collections.unmodifiableList(pages).iterator();
	}

	public Map getProperties() {
		return Collections.unmodifiableMap(properties);
	}

	public Value getPropertyValue(short id) throws UnknownFieldException {
		Value value = (Value) properties.get(new Short(id));
		if (value == null) {
			throw new UnknownFieldException("No property " + id + " in the request");
		}
		return value;
	}

	/**
	 * The header's page address with the id of the last pidget record of the page at that
	 * address, -1 if there is none.
	 */
	public PidgetAddress getTriggerPidgetAddress() {
		PageAddress pageAddress = new PageAddress(triggerPageAddress);
		short pidgetId = -1;
		for (int i = 0; i < pages.size(); i++) {
			ProtocolPage page = (ProtocolPage) pages.get(i);
			if (page.getPageAddress().equals(pageAddress) && page.getPidgetCount() > 0) {
				pidgetId = page.getPidgetId(page.getPidgetCount() - 1);
			}
		}
		return new PidgetAddress(pageAddress, pidgetId);
	}

	public String toString() {
		return "PGC 1.0 request: " + pages.size() + " pages, " + properties.size() + " properties, trigger page " + new PageAddress(triggerPageAddress);
	}
}
