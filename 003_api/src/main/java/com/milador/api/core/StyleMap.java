package com.milador.api.core;

import com.milador.infra.core.protocol.ProtocolPage;
import com.milador.infra.core.protocol.Value;
import com.milador.infra.core.protocol.WrongTypeException;

import java.awt.Color;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The pen's style settings, read from its style pages (segment Styles.STYLE_SEGMENT). Each pidget
 * record of a style page is a value array (LONG time, INT colour 0xRRGGBB, INT line width): that
 * style holds from that time (pen time, ms) on. A stroke takes the style in force at its start;
 * strokes before the first setting keep the default style.
 */
public class StyleMap {

	/** Time (Long) to Style, in time order. */
	private TreeMap styles = new TreeMap();

	private static class Style {
		Color color;
		float lineWidth;

		Style(Color color, float lineWidth) {
			this.color = color;
			this.lineWidth = lineWidth;
		}
	}

	/**
	 * Adds the style settings of a style page.
	 *
	 * @throws WrongTypeException if a pidget record is not a style setting
	 */
	public void addStyleSettings(ProtocolPage page) throws WrongTypeException {
		for (int i = 0; i < page.getPidgetCount(); i++) {
			Value[] setting = page.getPidgetValue(i).arrayValue();
			styles.put(new Long(setting[0].longValue()), new Style(new Color(setting[1].intValue()), setting[2].intValue()));
		}
	}

	/**
	 * Gives each stroke the colour and line width of the style in force at its start.
	 */
	void applyStyles(PenStrokes penStrokes) {
		Iterator it = penStrokes.getIterator();
		while (it.hasNext()) {
			PenStroke stroke = (PenStroke) it.next();
			Map.Entry entry = styles.floorEntry(new Long(stroke.getStartTime(false)));
			if (entry != null) {
				Style style = (Style) entry.getValue();
				stroke.setColor(style.color);
				stroke.setLineWidth(style.lineWidth);
			}
		}
	}
}
