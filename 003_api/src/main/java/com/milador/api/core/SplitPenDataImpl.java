package com.milador.api.core;

import com.milador.infra.core.protocol.ProtocolPage;
import com.milador.infra.core.protocol.ProtocolVersion;
import com.milador.infra.core.protocol.RequestDecoder;
import com.milador.infra.core.protocol.UnknownFieldException;
import com.milador.infra.core.protocol.Value;
import com.milador.infra.core.protocol.ValueImpl;
import com.milador.patterncore.PidgetAddress;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The request data of a pen made from parts of others (split, merged, filtered): the protocol
 * pages and properties chosen, and the trigger pidget. It serves the new pen as its
 * RequestDecoder and encodes the data as a PGC that PenHome.read reads back.
 */
public class SplitPenDataImpl implements RequestDecoder {

	/** The request version written in the header. */
	private static final int REQUEST_VERSION = 0x0100;

	private ProtocolVersion protocolVersion;
	private ArrayList pages = new ArrayList();
	private Map properties = new LinkedHashMap();
	private PidgetAddress triggerPidgetAddress = null;

	/**
	 * @param protocolVersion the pen protocol version of the pen the data comes from
	 */
	public SplitPenDataImpl(ProtocolVersion protocolVersion) {
		this.protocolVersion = protocolVersion;
	}

	public void addPage(ProtocolPage page) {
		pages.add(page);
	}

	public boolean hasPages() {
		return !pages.isEmpty();
	}

	/**
	 * Adds every property of the map (Short id to Value).
	 */
	public void addProperties(Map props) {
		properties.putAll(props);
	}

	public void addProperty(short id, Value value) {
		properties.put(new Short(id), value);
	}

	public void setTriggerPidgetAddress(PidgetAddress triggerPidgetAddress) {
		this.triggerPidgetAddress = triggerPidgetAddress;
	}

	public Iterator getPages() {
		return pages.iterator();
	}

	public Map getProperties() {
		return properties;
	}

	public Value getPropertyValue(short id) throws UnknownFieldException {
		Value value = (Value) properties.get(new Short(id));
		if (value == null) {
			throw new UnknownFieldException("No property " + id);
		}
		return value;
	}

	public PidgetAddress getTriggerPidgetAddress() {
		return triggerPidgetAddress;
	}

	/**
	 * Encodes the data as a PGC: the protocol version, the request header with
	 * the trigger page address, the pages with their pidget records, then the properties.
	 *
	 * @return the PGC bytes
	 */
	public byte[] encode() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		protocolVersion.write(out);
		out.writeShort(REQUEST_VERSION);
		out.writeLong(triggerPidgetAddress.getPageAddress().longValue());
		// bitmask and 4 reserved fields
		for (int i = 0; i < 5; i++) {
			out.writeShort(0);
		}
		out.writeShort(pages.size());
		out.writeShort(properties.size());
		for (int i = 0; i < pages.size(); i++) {
			ProtocolPage page = (ProtocolPage) pages.get(i);
			byte[] strokesData = page.getStrokesData();
			out.writeLong(page.getPageAddress().longValue());
			out.writeInt(strokesData.length);
			out.writeByte(page.getFlags());
			out.writeShort(page.getPidgetCount());
			out.write(strokesData);
			for (int j = 0; j < page.getPidgetCount(); j++) {
				out.writeShort(page.getPidgetId(j));
				((ValueImpl) page.getPidgetValue(j)).getValue().serialize(out);
			}
		}
		Iterator it = properties.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			out.writeShort(((Short) entry.getKey()).shortValue());
			((ValueImpl) entry.getValue()).getValue().serialize(out);
		}
		out.flush();
		return bytes.toByteArray();
	}
}
