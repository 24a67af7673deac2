package com.milador.java.io;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

public class MidpPipeTest {
	/** Bytes written to a piped output stream come out of its input stream, across buffers; peek looks ahead of the read position. */
	@Test
	public void pipeCarriesBytes() throws IOException {
		MidpPipe pipe = new MidpPipe();
		MidpPipedInputStream in = new MidpPipedInputStream(pipe);
		MidpPipedOutputStream out = new MidpPipedOutputStream(in);
		byte[] data = new byte[600];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		out.write(data);
		assertEquals(600, in.available());
		assertEquals(5, pipe.peek(5));
		assertEquals(-1, pipe.peek(600));
		assertEquals(0, in.read());
		assertEquals(1, pipe.peek(0));
		assertEquals(0, pipe.peek(255));
		assertEquals(343 & 0xff, pipe.peek(342));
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

	/** Lines end at CR, LF or CRLF; a last line needs no end; lines may span pipe buffers; characters are read until -1. */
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

		// Bytes read as ISO-8859-1 characters; -1 at the end of the stream.
		r = new MidpBufferedReader(new ByteArrayInputStream("caf\u00e9".getBytes("ISO-8859-1")));
		char[] chars = new char[8];
		assertEquals(4, r.read(chars, 0, 8));
		assertEquals("caf\u00e9", new String(chars, 0, 4));
		assertEquals(-1, r.read(chars, 0, 8));
	}
}
