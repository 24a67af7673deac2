package com.milador.java.io;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

public class MidpPipeTest {
	/** J5: bytes written to a piped output stream come out of its input stream, across buffers. */
	@Test
	public void pipeCarriesBytes() throws IOException {
		MidpPipedInputStream in = new MidpPipedInputStream();
		MidpPipedOutputStream out = new MidpPipedOutputStream(in);
		byte[] data = new byte[600];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		out.write(data);
		assertEquals(600, in.available());
		assertEquals(0, in.read());
		byte[] rest = new byte[599];
		assertEquals(599, in.read(rest));
		assertEquals((byte) 599, rest[598]);
		assertEquals(0, in.available());
		try {
			in.connect(out);
			fail();
		} catch (IOException e) {
		}
	}

	/** J5: lines end at CR, LF or CRLF; a last line needs no end; lines may span pipe buffers. */
	@Test
	public void readerReadsLines() throws IOException {
		StringBuffer longLine = new StringBuffer();
		while (longLine.length() < 700) {
			longLine.append("abcdefghij");
		}
		String text = "one\r\ntwo\nthree\r" + longLine + "\n\nlast";
		MidpBufferedReader r = new MidpBufferedReader(new ByteArrayInputStream(text.getBytes("US-ASCII")));
		assertEquals("one", r.readLine());
		assertEquals("two", r.readLine());
		assertEquals("three", r.readLine());
		assertEquals(longLine.toString(), r.readLine());
		assertEquals("", r.readLine());
		assertEquals("last", r.readLine());
		assertNull(r.readLine());
	}
}
