/*
 * Checks the SVG that SVGPidget and SVGTemplateOutline produce for the areas and templates of a
 * PAD page, and the size and name rules behind it. Before each test the first page of the form.pad
 * test resource is parsed again, so every test gets fresh objects. Tests pick areas by their index
 * in the page's area list, so they depend on the order of areas in that resource. The name test
 * also parses a small PAD from an inline string.
 */
package com.milador.patterncore.pad.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.milador.patterncore.pad.PadPage;
import com.milador.patterncore.pad.PadPageTemplate;
import com.milador.patterncore.pad.PadParser;
import com.milador.patterncore.pad.PadPidget;
import com.milador.patterncore.pad.PadPidgetGroup;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class SVGPidgetTest {

	/**
	 * Areas of the first page in parse order; index 1 is cast to a group and 4, 5 and 6 to
	 * pidgets.
	 */
	private List areas;
	private PadPidgetGroup boxes;
	private PadPageTemplate template;

	@Before
	public void readPad() throws Exception {
		PadPage front = (PadPage) new PadParser(new File(getClass().getResource("/patterncore/form.pad").toURI()))
				.getPages().get(0);
		areas = front.getAreas();
		boxes = (PadPidgetGroup) areas.get(1);
		template = (PadPageTemplate) front.getTemplates().get(0);
	}

	/**
	 * A ClassCastException here means the area at that index is not a plain pidget.
	 */
	private PadPidget pidget(int area) {
		return (PadPidget) areas.get(area);
	}

	/** SVG text of a pidget and of a dashed template outline. */
	@Test
	public void svgOfPidgetAndTemplateOutline() {
		// The group's first pidget is passed with its group; the expected text uses its name 'yes'
		// both as the g id and as the title.
		SVGPidget yes = new SVGPidget((PadPidget) boxes.getPidgets().get(0), boxes);
		assertEquals("<g id='yes'>\r\n<rect x='10' y='300' width='40' height='40' style='stroke:#0000ff; stroke-width:1; "
				+ "fill:#0000ff; fill-opacity:0.2;'/>\r\n<text id='title'><tspan x='10' y='300' "
				+ "style='&st_txtfont; &st_txtsmall; &st_txtcolor;'>yes</tspan></text>\r\n</g>\r\n", yes.toSVG());
		SVGTemplateOutline outline = new SVGTemplateOutline(template);
		// With SVG_DASH both rectangles are expected to carry stroke-dasharray:4,4.
		outline.addRenderingDirective(SVGRenderingDirective.SVG_DASH);
		String style = "style='stroke:#0000ff; stroke-width:1; fill:none; stroke-dasharray:4,4;'/>\r\n";
		// The outer rectangle is 500 by 400 and the inner one is inset by 20 on each side: 500 -
		// 2*20 = 460 and 400 - 2*20 = 360.
		assertEquals("<rect x='0' y='0' width='500' height='400' " + style
				+ "<rect x='20' y='20' width='460' height='360' " + style
				+ "<text id='templateLabel'><tspan x='6' y='24' style='&st_txtfont; font-size:18; &st_txtcolor;'>"
				+ "t (4) open</tspan></text>\r\n", outline.toSVG());
	}

	/**
	 * Of two overlapping pidgets the later one is marked; a pidget inside a template's inner
	 * rectangle does not overlap the outline, one in its margin does.
	 */
	@Test
	public void overlapsAreMarked() {
		SVGViewableList list = new SVGViewableList();
		list.add(new SVGTemplateOutline(template));
		SVGPidget zip = new SVGPidget(pidget(4), null);
		SVGPidget zip2 = new SVGPidget(pidget(5), null);
		SVGPidget yes = new SVGPidget((PadPidget) boxes.getPidgets().get(0), boxes);
		// Adding order matters: of the overlapping zip and zip2, only the one added later is
		// expected to get the red stroke.
		list.add(zip);
		list.add(zip2);
		list.add(yes);
		assertFalse(zip.toSVG().contains("ff0000"));
		assertTrue(zip2.toSVG().contains("stroke:#ff0000"));
		assertTrue(yes.toSVG().contains("stroke:#ff0000"));
	}

	/** An ICR pidget's size must fit its character width; other pidgets are not checked. */
	@Test
	public void icrSizeRule() {
		assertTrue(new SVGPidget(pidget(4), null).isValid());
		// Area 6 is expected to fail the size rule, while areas 4 and 5 pass it.
		assertFalse(new SVGPidget(pidget(6), null).isValid());
		assertTrue(new SVGPidget(pidget(5), null).isValid());
	}

	/** A pidget name must be usable as an SVG id, once in its group; a bad one is drawn as a warning. */
	@Test
	public void pidgetNameRules() throws Exception {
		// A null result means the name passes every rule.
		assertNull(PidgetNameChecker.checkName((PadPidget) boxes.getPidgets().get(0), boxes));
		assertEquals("' ' cannot be part of a name", PidgetNameChecker.checkName(pidget(5), null));
		// A failing name switches the title text to the warning colour entity.
		assertTrue(new SVGPidget(pidget(5), null).toSVG().contains("&st_txtwarncolor;"));
		// Pidget 'g' has the same name as its group, which the checker is expected to report as
		// used twice; '2a' starts with a digit.
		String pidgets = "<pidget name='g' id='1' left='0' top='0' width='1' height='1'/>"
				+ "<pidget name='2a' id='2' left='0' top='0' width='1' height='1'/>";
		PadPage page = (PadPage) new PadParser(new ByteArrayInputStream(("<pad name='p' type='form' firstPage='1.2.3.4'>"
				+ "<page name='a'><layout width='1' height='1'/><pidgetgroup name='g' left='0' top='0' width='1' height='1'>"
				+ pidgets + "</pidgetgroup></page></pad>").getBytes())).getPages().get(0);
		PadPidgetGroup group = (PadPidgetGroup) page.getAreas().get(0);
		assertEquals("the name is used twice in group 'g'",
				PidgetNameChecker.checkName((PadPidget) group.getPidgets().get(0), group));
		assertEquals("'2' cannot start a name", PidgetNameChecker.checkName((PadPidget) group.getPidgets().get(1), group));
	}
}
