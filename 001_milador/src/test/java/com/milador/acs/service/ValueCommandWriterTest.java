/*
 * Checks that ValueCommandWriter queues commands and writes them as one Value that parses back: a
 * version item, then an array with one entry per command, each entry led by its command id.
 */
package com.milador.acs.service;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

import com.milador.infra.value.Value;

public class ValueCommandWriterTest {
	/** Commands are written as a term array: version, then one array per command (id, parameters). */
	@Test
	public void writesCommands() throws IOException {
		ValueCommandWriter w = new ValueCommandWriter();
		w.init();
		w.setProperty(0x2003, "v");
		// The fourteen arguments come back as fourteen items in the same order. The null at index
		// 4 survives as a NULL item, and the last, 9, reads back as a long.
		w.setActivity("http://h/", 5L, "name", "b", null, "m", Integer.valueOf(1), "i", "a", "p", "c", "d", null, Long.valueOf(9));
		w.noOp();
		assertEquals(3, w.size());
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		w.writeResponse(bo);

		Value res = Value.parse(bo.toByteArray());
		assertEquals(ValueCommandWriter.VERSION, res.getItem(0).shortValue());
		Value commands = res.getItem(1);
		assertEquals(3, commands.itemCount());
		assertEquals(ValueCommandWriter.CMD_SET_PROPERTY, commands.getItem(0).getItem(0).intValue());
		assertEquals("v", commands.getItem(0).getItem(1).getItem(1).unicodeValue());
		Value activity = commands.getItem(1).getItem(1);
		assertEquals(14, activity.itemCount());
		assertEquals(Value.NULL, activity.getItem(4).getType());
		assertEquals(9L, activity.getItem(13).longValue());
		// The noOp entry carries only its command id, with no parameter array.
		assertEquals(1, commands.getItem(2).itemCount());
	}
}
