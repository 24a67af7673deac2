/*
 * Runs MiladorMultiImageServlet through its Form subclass as the example webapp would. A PGC post
 * renders page and area images into the generated folder, records them in an XML properties file
 * named by a reference, and answers with router interaction headers; a later GET with that
 * reference and a value completes the validation. The mail test attaches the rendered images
 * afterwards. Context, requests and responses are ServletDoubles, and the PGC, page address,
 * webapp and background come from MiladorRouterServletTest.
 */
package com.milador.javax.servlet.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milador.utility.MailMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.mail.Session;
import javax.mail.internet.MimeMultipart;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The multi-image servlet as the example runs it.
 */
public class MiladorMultiImageServletTest {

	static final String PA = MiladorRouterServletTest.PA;

	/**
	 * Makes the servlet load only the example's form PAD.
	 */
	public static class Form extends MiladorMultiImageServlet {
		protected String[] getPadPaths() {
			return new String[] { "/WEB-INF/form.pad" };
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	Form servlet = new Form();
	File generated;

	@Before
	public void init() throws Exception {
		// web.resources names tmp, and the test expects both the copied background under
		// example/backgrounds and the servlet's output under example/generated there.
		File backgrounds = new File(tmp.getRoot(), "example/backgrounds");
		backgrounds.mkdirs();
		Files.copy(MiladorRouterServletTest.BACKGROUND.toPath(), new File(backgrounds, MiladorRouterServletTest.BACKGROUND.getName()).toPath());
		ServletDoubles context = new ServletDoubles();
		context.realPath = tmp.getRoot();
		context.resources = MiladorRouterServletTest.WEBAPP;
		context.params.put("web.resources", tmp.getRoot().getPath());
		context.params.put("web.url", "http://localhost:8080/example");
		servlet.init(context.config());
		generated = new File(tmp.getRoot(), "example/generated");
	}

	/** Posts the PGC; returns its reference, taken from the interaction action. */
	String post() throws Exception {
		ServletDoubles res = new ServletDoubles();
		servlet.doPost(ServletDoubles.post(MiladorRouterServletTest.pgc().toBytes(), "application/octet-stream").request(), res.response());
		String action = res.headers.get("Router-Interaction-Actions");
		// The action is Form?action= followed by the reference, and substring(12) cuts exactly
		// those twelve characters.
		assertTrue(action, action.startsWith("Form?action="));
		String ref = action.substring(12);
		assertEquals("true", res.headers.get("Router-Commit-ASH"));
		assertEquals("http://localhost:8080/example/", res.headers.get("Router-Interaction-BaseURL"));
		// The interaction image is the validation area's PNG, named reference, underscore, page
		// address, then -Validate_0.png, under graphics/.
		assertEquals("graphics/" + ref + "_" + PA + "-Validate_0.png", res.headers.get("Router-Interaction-Image"));
		assertEquals("Please confirm:", res.headers.get("Router-Interaction-Instruction"));
		return ref;
	}

	/**
	 * Loads the reference's record from the generated folder. The walk reads it once after the
	 * post and again after the answer.
	 */
	Properties stored(String ref) throws Exception {
		Properties p = new Properties();
		FileInputStream in = new FileInputStream(new File(generated, ref + ".xml"));
		p.loadFromXML(in);
		in.close();
		return p;
	}

	/** Pages rendered and properties kept by the post; the interaction that answers ends the walk. */
	@Test
	public void validationWalk() throws Exception {
		String ref = post();
		Properties p = stored(ref);
		assertEquals("1234567", p.getProperty("pen.serial"));
		assertEquals(PA, p.getProperty("pageaddress_1"));
		assertEquals("form_1", p.getProperty("name_1"));
		assertEquals("1", p.getProperty("ip"));
		assertEquals("0", p.getProperty("iv"));
		assertEquals("true", p.getProperty("validations"));
		String page = p.getProperty(PA);
		// The page image name is form_1, then groups of eight, six and three digits, then _1; the
		// digits are not checked further.
		assertTrue(page, page.matches("form_1_\\d{8}_\\d{6}_\\d{3}_1\\.png"));
		// The whole page at 200 dpi (the areas are rendered at 85).
		assertTrue(ImageIO.read(new File(generated, page)).getWidth() > 1100);
		assertEquals(ref + "_" + PA + "-Details_0.png", p.getProperty(PA + "-Details_0"));
		String validation = p.getProperty(PA + "-Validate_0");
		assertTrue(new File(generated, validation).exists());
		// The validation image is written twice, into the generated folder and into the servlet's
		// graphics folder.
		assertTrue(new File(servlet.graphics, validation).exists());

		ServletDoubles req = new ServletDoubles(), res = new ServletDoubles();
		req.method = "GET";
		req.params.put("action", ref);
		req.params.put("value", "yes");
		// Answering yes to the reference sends no further action, which ends the walk, and
		// rewrites the record with the value and a validation timestamp.
		servlet.doGet(req.request(), res.response());
		assertEquals("true", res.headers.get("Router-Commit-ASH"));
		assertFalse(res.headers.containsKey("Router-Interaction-Actions"));
		p = stored(ref);
		assertEquals("yes", p.getProperty(PA + "-Value_0"));
		assertTrue(p.containsKey("timestamp.validation"));
	}

	/** The page, detail and validation images attached to a mail message. */
	@Test
	public void imagesAttachedToMail() throws Exception {
		String ref = post();
		MailMessage mm = new MailMessage(Session.getInstance(new Properties()));
		HashMap<String, File> files = new HashMap<String, File>();
		// The map gets one file per attachment, and the validation PNG is the third part, at index
		// 2.
		servlet.attachPages(mm, files);
		assertEquals(3, files.size());
		MimeMultipart parts = (MimeMultipart) mm.getContent();
		assertEquals(3, parts.getCount());
		assertEquals(ref + "_" + PA + "-Validate_0.png", parts.getBodyPart(2).getFileName());
		// saveChanges fills in the parts' headers, after which the third part reports image/png;
		// writeTo then checks that the whole message can be produced.
		mm.saveChanges();
		assertTrue(parts.getBodyPart(2).isMimeType("image/png"));
		mm.writeTo(new ByteArrayOutputStream());
	}
}
