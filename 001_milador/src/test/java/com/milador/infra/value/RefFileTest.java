/*
 * Puts MicroEmulator's JSR-75 file root inside a temporary home and writes a 20-byte file through
 * a FileConnection. It then checks RefFile's plain and embedded serialize forms, and deleteFile.
 * user.home is swapped for the test and restored in finally, because the emulator's folder is
 * resolved under it.
 */
package com.milador.infra.value;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RefFileTest {
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	/** A device file (MicroEmulator's JSR-75 file system under user.home) is referred to, embedded and deleted. */
	@Test
	public void refersEmbedsAndDeletes() throws Exception {
		String userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.getRoot().getPath());
		try {
			File root = new File(home.getRoot(), ".microemulator/filesystem/root");
			// The folder must exist before the connection creates img.bin. The later File checks
			// look for the file here.
			assertTrue(root.mkdirs());
			FileConnection fc = (FileConnection) Connector.open("file:///root/img.bin", Connector.READ_WRITE);
			fc.create();
			OutputStream os = fc.openOutputStream();
			os.write(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 });
			os.close();
			fc.close();

			RefFile ref = new RefFile("file:///root/img.bin");
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bo);
			// the plain form is the reference
			ref.serialize(out);
			Value back = Value.parse(bo.toByteArray());
			assertEquals(Value.REF_FILE, back.getType());
			assertEquals("file:///root/img.bin", back.refFileValue());

			// embedded: a header array (path, last modified, size), then the file's bytes
			bo.reset();
			// In the UNICODE form the stream is parsed as the header array, and the returned total
			// must be the stream's byte count plus the file's 20 bytes.
			int total = ref.serialize(out, Value.UNICODE);
			Value header = Value.parse(bo.toByteArray());
			assertEquals("file:///root/img.bin", header.getItem(0).unicodeValue());
			assertEquals(new File(root, "img.bin").lastModified(), header.getItem(1).longValue());
			assertEquals(20, header.getItem(2).intValue());
			assertEquals(total, bo.size() + 20);
			bo.reset();
			// In the REF_FILE form the file's own bytes are written. The return is 20, and byte 19
			// is the file's last byte, 20.
			assertEquals(20, ref.serialize(out, Value.REF_FILE));
			assertEquals(20, bo.toByteArray()[19]);

			ref.deleteFile();
			assertFalse(new File(root, "img.bin").exists());
		} finally {
			// This runs even when an assert fails, so later tests see the real home directory.
			System.setProperty("user.home", userHome);
		}
	}
}
