package com.milador.api.core;

import com.milador.api.stroke_format_1_0.StrokeFormatFactory_1_0;
import com.milador.infra.value.Value;
import com.milador.patterncore.PageAddress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Builds PGC data for tests: pages with STF 1.0 strokes and pidget records, and
 * properties. Page addresses are given in text form.
 */
public class PgcTestData {

	public static final long PEN_ID = 0x1234567L;

	private ByteArrayOutputStream pages = new ByteArrayOutputStream();
	private ByteArrayOutputStream properties = new ByteArrayOutputStream();
	private int pageCount = 0;
	private int propertyCount = 0;
	private String trigger;

	/**
	 * @param trigger the page address of the trigger pidget (the header's page address)
	 */
	public PgcTestData(String trigger) {
		this.trigger = trigger;
	}

	/**
	 * A stroke whose samples (x, y pairs, pen units) follow each other 10 ms apart from time on.
	 */
	public static PenStroke stroke(long time, int... xy) {
		PenStroke stroke = PenStrokeFactory.create();
		for (int i = 0; i < xy.length; i += 2) {
			stroke.addSample(xy[i], (byte) 0, xy[i + 1], (byte) 0, (byte) 20, time + i * 5);
		}
		return stroke;
	}

	/**
	 * @return the strokes as STF 1.0 stroke data
	 */
	public static byte[] stf(PenStroke... strokes) throws IOException {
		PenStrokes penStrokes = PenStrokesFactory.create();
		for (int i = 0; i < strokes.length; i++) {
			penStrokes.addPenStroke(strokes[i]);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new StrokeFormatFactory_1_0().getStrokeFormatEncoder().encode(out, penStrokes);
		return out.toByteArray();
	}

	/**
	 * Adds a page with the strokes and no pidget records.
	 */
	public PgcTestData page(String address, PenStroke... strokes) throws Exception {
		return page(address, stf(strokes), new int[0], new Value[0]);
	}

	/**
	 * Adds a page with the stroke data and the pidget records (id, value).
	 */
	public PgcTestData page(String address, byte[] strokesData, int[] pidgetIds, Value[] pidgetValues) throws Exception {
		DataOutputStream out = new DataOutputStream(pages);
		out.writeLong(new PageAddress(address).longValue());
		out.writeInt(strokesData.length);
		out.writeByte(1);
		out.writeShort(pidgetIds.length);
		out.write(strokesData);
		for (int i = 0; i < pidgetIds.length; i++) {
			out.writeShort(pidgetIds[i]);
			pidgetValues[i].serialize(out);
		}
		pageCount++;
		return this;
	}

	public PgcTestData property(int id, Value value) throws IOException {
		DataOutputStream out = new DataOutputStream(properties);
		out.writeShort(id);
		value.serialize(out);
		propertyCount++;
		return this;
	}

	/**
	 * Adds PEN_ID (PEN_ID), SYSTEM_TIME (the time given) and PGC_VERSION (1.1).
	 */
	public PgcTestData penProperties(long systemTime) throws IOException {
		return property(0, Value.createLong(PEN_ID)).property(33, Value.createLong(systemTime)).property(34, Value.createShort(0x0101));
	}

	public byte[] toBytes() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(0x0100);
		out.writeShort(0x0100);
		out.writeLong(new PageAddress(trigger).longValue());
		out.write(new byte[10]);
		out.writeShort(pageCount);
		out.writeShort(propertyCount);
		pages.writeTo(out);
		properties.writeTo(out);
		return bytes.toByteArray();
	}

	public InputStream stream() throws Exception {
		return new ByteArrayInputStream(toBytes());
	}
}
