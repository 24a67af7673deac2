package com.milador.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the servlets: the directory of background images and
 * file copies.
 */
public class PadUpload {

	/**
	 * System property naming the directory of background images.
	 */
	public static final String KEY_BACKGROUNDS = "milador.backgrounds";

	/**
	 * Background directory used when the system property is not set, relative
	 * to the working directory.
	 */
	public static final String BACKGROUNDS_DEFAULT = "backgrounds";

	/**
	 * @return the directory of background images
	 */
	public static File getBackgrounds() {
		return new File(System.getProperty(KEY_BACKGROUNDS, BACKGROUNDS_DEFAULT));
	}

	/**
	 * Copies a file.
	 *
	 * @param from the file to copy
	 * @param to the copy, replaced if it exists
	 * @throws IOException
	 */
	public static void copyFile(File from, File to) throws IOException {
		copyFile(new FileInputStream(from), new FileOutputStream(to));
	}

	/**
	 * Copies a stream to another and closes both.
	 *
	 * @param in where the bytes come from
	 * @param out where they go
	 * @throws IOException
	 */
	public static void copyFile(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
