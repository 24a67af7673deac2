package com.milador.infra.value;

import java.io.IOException;
import java.io.InputStream;

public class EscapedBinaryInputStream extends InputStream {
	static final int ESC      = 0xdb;
	static final int TERM     = 0xc0;
	static final int ESC_ESC  = 0xdd;
	static final int ESC_TERM = 0xdc;

	protected InputStream in;

	public EscapedBinaryInputStream( InputStream in ) {
		this.in = in;
	}

	public int read() throws IOException {
		int b = this.in.read();

		switch( b ) {
		case ESC:
			// Any escape other than ESC_ESC yields TERM
			b = ESC_ESC == this.in.read() ? ESC : TERM;
			break;
		case TERM:
			b = -1;
			break;
		}
		return b;
	}

	public void close() throws IOException {
		// The underlying stream is left open since this is a filter stream.
	}
}
