/*
 * Parses a PAD form description, either the form.pad test resource or XML text, and checks the
 * licence, page, layout, area, pidget and template objects built from it. It also checks the
 * PadException messages for broken input. Those messages name the XML path of what is missing or
 * bad, so each case checks the message prefix.
 */
package com.milador.patterncore.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.milador.patterncore.InvalidLicenseException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;

import org.junit.Test;

public class PadParserTest {

	static PadParser formPad() throws Exception {
		// new File(URI) needs a file: URI, so the resource has to lie in a directory on the
		// classpath rather than inside a jar.
		return new PadParser(new File(PadParserTest.class.getResource("/patterncore/form.pad").toURI()));
	}

	private static PadParser parse(String xml) throws PadException {
		return new PadParser(new ByteArrayInputStream(xml.getBytes()));
	}

	/** The PAD's core licence is read with its service licence. */
	@Test
	public void readsCoreLicence() throws Exception {
		PadLicense licence = (PadLicense) formPad().getLicenses().get(0);
		assertEquals(PadLicense.LICENSE_TYPE_CORE, licence.getType());
		assertTrue(licence.getSendPageImmediately());
		assertFalse(licence.getPersist());
		assertEquals("http://localhost/pen", licence.getDestination());
		// Only a substring is checked: the certificate id and the mandatory and optional property
		// lists as toString prints them.
		assertTrue(licence.toString().contains("PlsCertificate = {id=3}\npropertyAccess = {mandatory=1 2, optional=7}"));
	}

	/** A paper licence stops at the licence check, which refuses every key. */
	@Test
	public void paperLicenceIsRefused() {
		try {
			// The parse fails at the paperlicense key; the message names its path and the cause is
			// an InvalidLicenseException.
			parse("<pad name='p' type='form' firstPage='1.2.3.4'><license type='paper' locked='no' issued='2024-01-31'>"
					+ "<paperlicense key='K' address='1.2.3.4'/></license></pad>");
			fail();
		} catch (PadException e) {
			assertEquals("<pad/license/paperlicense/@key> not valid", e.getMessage());
			assertTrue(e.getCause() instanceof InvalidLicenseException);
		}
	}

	@Test
	public void readsPagesInOrderWithTheirParts() throws Exception {
		PadParser pad = formPad();
		assertEquals("form", pad.getType());
		assertEquals("1.2.3.10", pad.getFirstPage().toString());
		assertEquals("orders", pad.getAttributes().get("application"));
		assertEquals(2, pad.getPages().size());
		PadPage front = (PadPage) pad.getPages().get(0);
		assertEquals("front.png", front.getLayout().getImage());
		assertEquals(990, front.getLayout().getHeight());
		assertEquals("front", front.getAttributes().get("side"));
		List areas = front.getAreas();
		String[] names = {"sketch", "boxes", "notes", "send", "zip", "zip 2", "city"};
		Class[] kinds = {PadDrawingArea.class, PadPidgetGroup.class, PadUserArea.class, PadCompactPenPidget.class,
				PadPidget.class, PadPidget.class, PadPidget.class};
		// Areas keep document order, and each kind of element becomes its own area class.
		assertEquals(names.length, areas.size());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((PadAbstractArea) areas.get(i)).getName());
			assertEquals(kinds[i], areas.get(i).getClass());
		}
		PadAbstractArea sketch = (PadAbstractArea) areas.get(0);
		// toString gives the name, then left, top, width x height.
		assertEquals("sketch (10, 20, 300 x 200)", sketch.toString());
		assertEquals("free", sketch.getAttributes().get("kind"));
		// The second pidget of the group, which has id 258.
		PadPidget no = (PadPidget) ((PadPidgetGroup) areas.get(1)).getPidgets().get(1);
		assertEquals(258, no.getId());
		assertEquals(1042, ((PadCompactPenPidget) areas.get(3)).getId());
		PadPageTemplate template = (PadPageTemplate) front.getTemplates().get(0);
		// The template id, state and rect width, joined by spaces.
		assertEquals("4 open 500", template.getId() + " " + template.getState() + " " + template.getRect().getWidth());
		PadPage back = (PadPage) pad.getPages().get(1);
		assertEquals("back", back.getName());
		// A layout without an image gives null, and a page without areas gives an empty list.
		assertNull(back.getLayout().getImage());
		assertTrue(back.getAreas().isEmpty());
	}

	@Test
	public void malformedPadNamesWhatIsWrong() {
		String pad = "<pad name='p' type='form' firstPage='1.2.3.4'>";
		String page = pad + "<page name='a'><layout width='1' height='1'/>";
		// The cases cover a bad attribute value, missing elements and attributes, an unparseable
		// date with the parser's message, a core licence without its service licence, and text
		// that is not XML at all.
		String[][] cases = {
				{"<form/>", "no <pad> in file"},
				{"<pad name='p' type='form' firstPage='1.2.3'/>", "bad <pad/@firstPage> value: 1.2.3"},
				{pad + "<page name='a'/></pad>", "no <pad/page/layout> in file"},
				{pad + "<page name='a'><layout width='x' height='1'/></page></pad>", "bad <pad/page/layout/@width> value: x"},
				{page + "<pidgetgroup name='g' left='0' top='0' width='1' height='1'>"
						+ "<pidget name='q' left='0' top='0' width='1' height='1'/></pidgetgroup></page></pad>",
						"no <pad/page/pidgetgroup/pidget/@id> in file"},
				{pad + "<license type='core' locked='no' issued='2024/01/31'/></pad>",
						"bad date in <pad/license>: Unparseable date: \"2024/01/31\""},
				{pad + "<license type='core' locked='no' issued='2024-01-31'/></pad>",
						"no <pad/license/servicelicense> in file"},
				{"<pad", "not a PAD: "}};
		for (int i = 0; i < cases.length; i++) {
			try {
				parse(cases[i][0]);
				fail(cases[i][0]);
			} catch (PadException e) {
				// The last case checks only the "not a PAD: " prefix, so the rest of that message
				// may vary.
				assertTrue(e.getMessage(), e.getMessage().startsWith(cases[i][1]));
			}
		}
	}
}
