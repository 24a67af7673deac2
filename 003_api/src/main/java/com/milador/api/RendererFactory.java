package com.milador.api;

import com.milador.api.core.Bounds;
import com.milador.api.core.PageAreaException;
import com.milador.api.core.PenStrokes;
import com.milador.api.core.Renderable;
import com.milador.api.rendering.StrokeRenderer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Makes Renderers for page areas.
 */
public class RendererFactory {

	/** Millimetres per pen unit. */
	private static final double PEN_UNIT_MM = 0.3;

	private RendererFactory() {
	}

	/**
	 * @param area an area of a page read from pen data
	 * @return a Renderer for the area's strokes
	 */
	public static Renderer create(PageArea area) {
		return new AreaRenderer((Renderable) area);
	}

	/**
	 * Renders an area at a resolution over an optional background image: the image spans the
	 * area's bounds.
	 */
	private static class AreaRenderer implements Renderer {

		private Renderable area;
		private String background = null;

		AreaRenderer(Renderable area) {
			this.area = area;
		}

		public void setBackground(String imagePath) {
			background = imagePath;
		}

		public void renderToFile(String filePath, double dpi) throws RenderException, IOException {
			PenStrokes strokes;
			try {
				strokes = area.getPenStrokes(false);
			} catch (PageAreaException e) {
				throw new RenderException("Cannot read the strokes of the area", e);
			}
			Bounds bounds = area.getBounds();
			// Example: at 85 dpi a pen unit is 0.3 / 25.4 * 85, about 1 pixel.
			double scale = dpi * PEN_UNIT_MM / 25.4;
			int width = (int) Math.round(bounds.getWidth() * scale);
			int height = (int) Math.round(bounds.getHeight() * scale);
			StrokeRenderer renderer = StrokeRenderer.createStrokeRenderer(width, height, Color.white,
					strokes != null && strokes.isNonDefaultColor());
			if (background != null) {
				renderer.drawImage(ImageIO.read(new File(background)));
			}
			renderer.scale(scale);
			renderer.translate((int) -bounds.getX(), (int) -bounds.getY());
			if (strokes != null) {
				renderer.drawStrokes(strokes);
			}
			ImageIO.write((BufferedImage) renderer.getImage(), "png", new File(filePath));
		}
	}
}
