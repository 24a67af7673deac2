package com.milador.infra.core.security;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The secure protocol version: the two leading bytes of a secure request and of its response
 * (major, minor), e.g. 01 00 for version 1.0.
 */
public class SecureProtocolVersion {

	private final int major;
	private final int minor;

	/**
	 * Reads the version from the start of a secure request.
	 *
	 * @param in The request stream; the two version bytes are consumed.
	 * @throws IOException If the stream ends before the two bytes.
	 */
	public SecureProtocolVersion(InputStream in) throws IOException {
		DataInputStream dis = new DataInputStream(in);
		major = dis.readUnsignedByte();
		minor = dis.readUnsignedByte();
	}

	/**
	 * Writes the two version bytes.
	 *
	 * @param out The stream to write to.
	 * @throws IOException If the stream fails.
	 */
	public void write(OutputStream out) throws IOException {
		out.write(major);
		out.write(minor);
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	/**
	 * @return The version as "major.minor".
	 */
	public String toString() {
		return major + "." + minor;
	}
}
