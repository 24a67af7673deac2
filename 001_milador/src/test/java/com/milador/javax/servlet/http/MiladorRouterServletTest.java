/*
 * Runs MiladorRouterServlet, through its Router subclass, against ServletDoubles and the example
 * webapp's form PAD, with PGC data built by PgcTestData. A post is answered either with header
 * properties plus a term array of the same name/value pairs, or, for a router reporting a newer
 * version, with a ValueCommandWriter command list. Further tests cover the GET interaction
 * callback, the activity helpers, PNG rendering of an area over a background, and stroke drawing
 * onto a PDF page. The constants and pgc() are shared with MiladorMultiImageServletTest.
 */
package com.milador.javax.servlet.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.milador.acs.service.ValueCommandWriter;
import com.milador.api.APIException;
import com.milador.api.Page;
import com.milador.api.Pen;
import com.milador.api.PenHome;
import com.milador.api.core.PgcTestData;
import com.milador.infra.value.Value;
import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The router servlet as a container runs it, over the example's PAD.
 */
public class MiladorRouterServletTest {

	/**
	 * The page address in segment.shelf.book.page text form. It names both the background file and
	 * the page in the test PGC.
	 */
	static final String PA = "1.100.2.0";
	static final File WEBAPP = new File("example/src/main/webapp");
	static final File BACKGROUND = new File("example/data/example/backgrounds/Background_" + PA + ".png");

	/** Answers each PGC with a feedback message. */
	public static class Router extends MiladorRouterServlet {
		protected String[] getPadPaths() {
			return new String[] { "/WEB-INF/form.pad" };
		}

		/**
		 * After the default handling, each PGC gets a feedback activity whose key is 7 and whose
		 * message is "Got " plus the item name.
		 */
		public void onPGC(HttpServletRequest request, Pen pen, String itemName) throws ServletException, IOException, APIException {
			super.onPGC(request, pen, itemName);
			setActivitySimpleFeedback(request, 7, "Got " + itemName, "");
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	Router servlet = new Router();

	@Before
	public void init() throws Exception {
		ServletDoubles context = new ServletDoubles();
		context.realPath = tmp.getRoot();
		context.resources = WEBAPP;
		// Each test gets a fresh servlet, initialised over a new tmp root and the example webapp's
		// resources.
		servlet.init(context.config());
	}

	/** One page: a stroke in Details_0, one in Validate_0. */
	static PgcTestData pgc() throws Exception {
		// After the leading number, each stroke lists x,y samples in pen units. The first stroke
		// is (100,150), (200,180), (300,160); the second is (100,540), (250,560), (350,530). The
		// render and PDF tests trace these points.
		return new PgcTestData(PA).page(PA, PgcTestData.stroke(1000, 100, 150, 200, 180, 300, 160),
				PgcTestData.stroke(2000, 100, 540, 250, 560, 350, 530)).penProperties(1000);
	}

	static byte[] multipart(String field, byte[] content) throws IOException {
		ByteArrayOutputStream m = new ByteArrayOutputStream();
		// A one-part body with boundary XyZ and file name sample.pgc. ISO-8859-1 keeps each header
		// character as one byte, and --XyZ-- closes the body.
		m.write(("--XyZ\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"sample.pgc\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("ISO-8859-1"));
		m.write(content);
		m.write("\r\n--XyZ--\r\n".getBytes("ISO-8859-1"));
		return m.toByteArray();
	}

	ServletDoubles post(byte[] body, String type) throws Exception {
		ServletDoubles res = new ServletDoubles();
		servlet.doPost(ServletDoubles.post(body, type).request(), res.response());
		return res;
	}

	static Pen pen() throws Exception {
		// renderAreaToPng sets the name the same way on its unsigned pen before calling getPages
		// on it.
		Pen pen = PenHome.read(pgc().stream());
		pen.setApplicationName(Router.class.getCanonicalName());
		return pen;
	}

	/** Plain and multipart posts are answered with the feedback term array and headers. */
	@Test
	public void postAnsweredWithFeedback() throws Exception {
		byte[] pgc = pgc().toBytes();
		ServletDoubles[] answers = { post(pgc, "application/octet-stream"),
				post(multipart("pgcFile", pgc), "multipart/form-data; boundary=XyZ") };
		// The item name is null for the plain post and the upload's file name for the multipart
		// one, so the two feedback texts differ.
		String[] messages = { "Got null", "Got sample.pgc" };
		for (int i = 0; i < 2; i++) {
			assertEquals(200, answers[i].status);
			assertEquals(messages[i], answers[i].headers.get("Router-Commit-Message"));
			assertEquals("true", answers[i].headers.get("Router-Commit-ASH"));
			// The body is a term array: a short, then an array of name/value pairs that must equal
			// the response headers. An older router therefore gets the same data both ways.
			Value reply = Value.parse(answers[i].out.toByteArray());
			assertEquals(2049, reply.getItem(0).shortValue());
			Properties pairs = new Properties();
			for (int j = 0; j < reply.getItem(1).itemCount(); j++) {
				Value pair = reply.getItem(1).getItem(j);
				pairs.setProperty(pair.getItem(0).unicodeValue(), pair.getItem(1).unicodeValue());
			}
			// Properties compares as a map, so the order of the pairs does not matter.
			assertEquals(answers[i].headers, pairs);
		}
	}

	/** A router newer than 8.0.0, by number, gets ACS instructions and no headers; the base URL is the context's. */
	@Test
	public void newRouterGetsInstructions() throws Exception {
		// Compared by number, 10.0.0 is above 8.0.0; compared as text, "10" would sort before "8".
		byte[] pgc = pgc().property(MiladorRouterServlet.PROPERTY_ROUTER_VERSION_ID, Value.createUnicode("10.0.0")).toBytes();
		ServletDoubles answer = post(pgc, "application/octet-stream");
		// In the instruction form, no headers are set at all.
		assertEquals(0, answer.headers.size());
		Value reply = Value.parse(answer.out.toByteArray());
		assertEquals(ValueCommandWriter.VERSION, reply.getItem(0).shortValue());
		// Items 1 and 5 of the activity's parameters hold the key 7 from Router.onPGC and the
		// message. These are the same positions as setActivity's second and sixth arguments in
		// ValueCommandWriterTest.
		Value activity = reply.getItem(1).getItem(0);
		assertEquals(ValueCommandWriter.CMD_SET_ACTIVITY, activity.getItem(0).intValue());
		assertEquals("http://localhost:8080/pens/", activity.getItem(1).getItem(0).unicodeValue());
		assertEquals(7, activity.getItem(1).getItem(1).longValue());
		assertEquals("Got null", activity.getItem(1).getItem(5).unicodeValue());

		// Quotes around a property value are dropped; a lone quote stays.
		short id = MiladorRouterServlet.PROPERTY_ROUTER_VERSION_ID;
		// From v='10.0.0', both the v= part and the quote pair go, leaving 10.0.0. O'Brien has a
		// single unpaired quote and comes back unchanged.
		Pen quoted = PenHome.read(pgc().property(id, Value.createUnicode("v='10.0.0'")).stream());
		assertEquals("10.0.0", MiladorRouterServlet.getUnicodePenProperty(quoted, id, null));
		Pen apostrophe = PenHome.read(pgc().property(id, Value.createUnicode("O'Brien")).stream());
		assertEquals("O'Brien", MiladorRouterServlet.getUnicodePenProperty(apostrophe, id, null));
	}

	/** Broken pen data is answered 400, plain or multipart; so is an empty multipart body. */
	@Test
	public void brokenPgcAnswered400() throws Exception {
		// Forty zero bytes are not a valid PGC. Each post below must return a 400 status instead
		// of throwing out of doPost.
		byte[] broken = new byte[40];
		assertEquals(400, post(broken, "application/octet-stream").status);
		assertEquals(400, post(multipart("pgcFile", broken), "multipart/form-data; boundary=XyZ").status);
		// This body holds only the closing boundary, so it has no part at all.
		assertEquals(400, post("--XyZ--\r\n".getBytes(), "multipart/form-data; boundary=XyZ").status);
	}

	/** An interaction callback by GET; its key makes it an instruction answer. */
	@Test
	public void interactionByGet() throws Exception {
		ServletDoubles req = new ServletDoubles(), res = new ServletDoubles();
		req.method = "GET";
		req.headers.put("Host", "localhost:8080");
		// 0x1F is read as hexadecimal, so the key arrives as 31 at item 1 of the activity.
		// activityHelpers shows that the upper-case 0X prefix gives -1 instead.
		req.params.put("key", "0x1F");
		req.params.put("action", "a");
		servlet.doGet(req.request(), res.response());
		Value activity = Value.parse(res.out.toByteArray()).getItem(1).getItem(0);
		assertEquals(31, activity.getItem(1).getItem(1).longValue());
		// Router does not override onInteraction, so the reply carries the default message.
		assertEquals("Default onInteraction() message", activity.getItem(1).getItem(5).unicodeValue());
	}

	/** Activity helpers as headers for an old router, as instructions for a new one; formatAction, encode, getKey. */
	@Test
	public void activityHelpers() throws Exception {
		ServletDoubles d = new ServletDoubles();
		HttpServletRequest old = d.request();
		// onRequest is called before the helpers, as in a container request. With no key
		// parameter, this request is answered through header properties.
		servlet.onRequest(old, "GET");
		servlet.setActivityMultipleChoice(old, 5, "n", "Pick", "act", "img.png", null, new String[] { "a", "b" });
		Properties h = MiladorRouterServlet.getResponseProperties(old);
		// In the header form, constraints and default choices are pipe-separated.
		assertEquals("MULTIPLE|", h.get("Router-Interaction-Constraints"));
		assertEquals("a|b", h.get("Router-Interaction-Default"));
		assertEquals("n", h.get("Router-Commit-Application-Name"));
		assertEquals("act", h.get("Router-Interaction-Actions"));
		assertEquals("true", h.get("Router-Commit-ASH"));
		// After deleting activity 5 on the header path, the command writer is still empty, so no
		// command was queued for this request.
		servlet.deleteActivity(old, 5);
		assertEquals(0, MiladorRouterServlet.getValueCommandWriter(old).size());

		d = new ServletDoubles();
		d.params.put("key", "12");
		HttpServletRequest fresh = d.request();
		servlet.onRequest(fresh, "GET");
		// With key 12, the same kind of calls become commands: set-activity, then delete-activity,
		// in call order, and no header properties.
		servlet.setActivityImageAcquisition(fresh, 5, "n", "Photo", "ok", "q=1");
		servlet.deleteActivity(fresh, 5);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		MiladorRouterServlet.getValueCommandWriter(fresh).writeResponse(out);
		Value cmds = Value.parse(out.toByteArray()).getItem(1);
		assertEquals(ValueCommandWriter.CMD_SET_ACTIVITY, cmds.getItem(0).getItem(0).intValue());
		// Item 10 of the activity's parameters holds the IMACQ value set by
		// setActivityImageAcquisition, and item 12 holds the request's key, 12.
		assertEquals("IMACQ", cmds.getItem(0).getItem(1).getItem(10).unicodeValue());
		assertEquals(12, cmds.getItem(0).getItem(1).getItem(12).intValue());
		assertEquals(ValueCommandWriter.CMD_DELETE_ACTIVITY, cmds.getItem(1).getItem(0).intValue());
		assertEquals(0, MiladorRouterServlet.getResponseProperties(fresh).size());

		// formatAction prefixes Router?action= and encodes the space as %20, while & and = are
		// kept as given.
		assertEquals("Router?action=a%20b&c=d", servlet.formatAction(fresh, "a b&c=d"));
		// encode appends to the given buffer after its existing x: ':' becomes %3A and '@' becomes
		// %40.
		assertEquals("xa%3Ab%40", servlet.encode(new StringBuffer("x"), "a:b@", null));
		assertEquals(12, MiladorRouterServlet.getKey(fresh));
		d.params.put("key", "0X1F");
		// Changing d's parameter after request() still changes what getKey sees, so the request
		// reads the parameters live.
		assertEquals(-1, MiladorRouterServlet.getKey(fresh));
	}

	/** An area rendered to PNG over a background; null when absent. */
	@Test
	public void renderAreaToPng() throws Exception {
		// next() takes the first page that the pen's data yields for the PAD.
		Page page = servlet.getPages(pen()).next();
		String bg = BACKGROUND.getPath();
		// The return is the file name written under servlet.graphics, rendered here at 85 dpi.
		assertEquals("d.png", servlet.renderToFile(page, bg, "d.png", "Details_0", 85));
		BufferedImage image = ImageIO.read(new File(servlet.graphics, "d.png"));
		// About a pixel per pen unit: the stroke (100,150)-(200,180) passes (150,165), i.e. (100,65)
		// in the area; the background's gray box edge, scaled to the area, runs down x = 40.
		assertTrue(darkNear(image, 100, 65, 128));
		// A threshold of 128 needs a really dark stroke pixel, while 255 accepts anything short of
		// pure white, such as the gray box edge; nothing at all is drawn near (70,100).
		assertTrue(darkNear(image, 40, 40, 255));
		assertFalse(darkNear(image, 70, 100, 255));

		// An unsigned Validate_0: the background is copied unchanged, or there is nothing.
		Pen unsigned = PenHome.read(new PgcTestData(PA).page(PA, PgcTestData.stroke(1000, 100, 150, 200, 180))
				.penProperties(1000).stream());
		unsigned.setApplicationName(Router.class.getCanonicalName());
		page = servlet.getPages(unsigned).next();
		// With no stroke in Validate_0, the output is a byte-for-byte copy of the background file.
		assertEquals("v.png", servlet.renderToFile(page, bg, "v.png", "Validate_0", 85));
		assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(BACKGROUND.toPath()),
				java.nio.file.Files.readAllBytes(new File(servlet.graphics, "v.png").toPath())));
		// A null background, or an area the PAD lacks, gives null and no file.
		assertNull(servlet.renderToFile(page, null, "w.png", "Validate_0", 85));
		assertNull(servlet.renderToFile(page, bg, "x.png", "NoSuchArea", 85));
	}

	/**
	 * Searches the 5x5 square around (x,y) for a pixel whose low byte, the blue channel, is under
	 * the threshold. The square absorbs a pixel or two of placement error.
	 */
	static boolean darkNear(BufferedImage image, int x, int y, int below) {
		for (int i = -2; i <= 2; i++) {
			for (int j = -2; j <= 2; j++) {
				if ((image.getRGB(x + i, y + j) & 0xFF) < below) {
					return true;
				}
			}
		}
		return false;
	}

	/** A page's strokes drawn onto a PDF page. */
	@Test
	public void strokesOntoPdf() throws Exception {
		ByteArrayOutputStream blank = new ByteArrayOutputStream();
		// A one-page A5 PDF with a paragraph; its height of 595 points is the 595 used in the y
		// mapping below.
		Document document = new Document(PageSize.A5);
		PdfWriter.getInstance(document, blank);
		document.open();
		document.add(new Paragraph("Form"));
		document.close();
		PdfReader reader = new PdfReader(blank.toByteArray());
		ByteArrayOutputStream stamped = new ByteArrayOutputStream();
		PdfStamper stamper = new PdfStamper(reader, stamped);
		// Draws the strokes into page 1 through the stamper; the page content is then read back as
		// text to find the path operators.
		MiladorRouterServlet.renderToPdfPage(reader, stamper, servlet.getPages(pen()).next(), 1);
		stamper.close();
		String content = new String(new PdfReader(stamped.toByteArray()).getPageContent(1), "ISO-8859-1");
		// First sample (100,150): x = 100 * K = 85.04, y = 595 - 150 * K = 467.44.
		assertTrue(content, content.contains("85.04 467.44 m"));
		// Second stroke: a curve to (250,560) then a last segment to (350,530).
		assertTrue(content, content.contains("212.6 118.78 v"));
		// The same mapping holds here: 250 * K = 212.6 and 595 - 560 * K = 118.78, then 350 * K =
		// 297.64 and 595 - 530 * K = 144.29. In PDF, v and y are curve operators whose first or
		// second control point is taken from the current or end point.
		assertTrue(content, content.contains("297.64 144.29 y"));
	}
}
