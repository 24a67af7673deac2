package com.milador.api;

import java.io.IOException;

/**
 * Renders the strokes of a page area to an image file.
 */
public interface Renderer {

	/**
	 * @param imagePath path of an image drawn under the strokes, scaled to the area
	 */
	void setBackground(String imagePath);

	/**
	 * Writes the area as a PNG file.
	 *
	 * @param filePath the file to write
	 * @param dpi the resolution; the image spans the area at that resolution
	 * @throws RenderException if the area cannot be rendered
	 * @throws IOException if an image cannot be read or written
	 */
	void renderToFile(String filePath, double dpi) throws RenderException, IOException;
}
