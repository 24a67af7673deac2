package com.milador.javax.servlet.http;

import com.milador.utility.PadUpload;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * A request whose body, plain or sent with chunked transfer encoding, is read
 * whole when the request is made, so that it can be read more than once: as
 * the content buffer, and through getInputStream by commons-fileupload or the
 * PGC parser.
 */
public class ChunkedRequest extends HttpServletRequestWrapper {

	/**
	 * The body.
	 */
	private byte[] content;

	/**
	 * @param request the container's request
	 * @param buffered the servlets always pass true; the body is read whole in any case
	 * @throws IOException if the body cannot be read
	 */
	public ChunkedRequest(HttpServletRequest request, boolean buffered) throws IOException {
		super(request);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PadUpload.copyFile(request.getInputStream(), baos);
		content = baos.toByteArray();
	}

	/**
	 * @return the bytes of the body
	 */
	public byte[] getContentBuffer() {
		return content;
	}

	/**
	 * @return the number of bytes of the body
	 */
	@Override
	public int getContentLength() {
		return content.length;
	}

	/**
	 * Each call gives a fresh stream over the whole body; its available() is
	 * the number of bytes left.
	 */
	@Override
	public ServletInputStream getInputStream() throws IOException {
		final ByteArrayInputStream in = new ByteArrayInputStream(content);
		return new ServletInputStream() {
			public int read() {
				return in.read();
			}

			public int read(byte[] b, int off, int len) {
				return in.read(b, off, len);
			}

			public int available() {
				return in.available();
			}

			public boolean isFinished() {
				return in.available() == 0;
			}

			public boolean isReady() {
				return true;
			}

			public void setReadListener(ReadListener readListener) {
				throw new IllegalStateException("The body is already read");
			}
		};
	}
}
