package com.milador.infra.core.protocol;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The pen protocol version: the two leading bytes of a pen request (major, minor),
 * e.g. 01 00 for version 1.0.
 */
public class ProtocolVersion {

	private final int major;
	private final int minor;

	private ProtocolVersion(int major, int minor) {
		this.major = major;
		this.minor = minor;
	}

	/**
	 * Reads the version from the start of a request.
	 *
	 * @param in The request stream; the two version bytes are consumed.
	 * @return The version read.
	 * @throws IOException If the stream ends before the two bytes.
	 */
	public static ProtocolVersion create(InputStream in) throws IOException {
		DataInputStream dis = new DataInputStream(in);
		int major = dis.readUnsignedByte();
		int minor = dis.readUnsignedByte();
		return new ProtocolVersion(major, minor);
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
	 * Compares by major, then minor version; 0 means the same version.
	 */
	public int compareTo(ProtocolVersion other) {
		return ((major << 8) | minor) - ((other.major << 8) | other.minor);
	}

	/**
	 * @return The version as "major.minor", e.g. "1.0".
	 */
	public String toString() {
		return major + "." + minor;
	}
}
