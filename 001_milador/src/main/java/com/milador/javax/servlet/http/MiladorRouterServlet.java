package com.milador.javax.servlet.http;

import com.milador.acs.service.ValueCommandWriter;
import com.milador.api.APIException;
import com.milador.api.NoSuchAreaException;
import com.milador.api.NoSuchPropertyException;
import com.milador.api.NotAllowedException;
import com.milador.api.Page;
import com.milador.api.PageArea;
import com.milador.api.PageException;
import com.milador.api.Pen;
import com.milador.api.PenCreationException;
import com.milador.api.PenHome;
import com.milador.api.PenStroke;
import com.milador.api.RenderException;
import com.milador.api.Renderer;
import com.milador.api.RendererFactory;
import com.milador.api.SampleIterator;
import com.milador.infra.value.Value;
import com.milador.utility.PadUpload;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.log4j.Logger;

/**
 * Base servlet that receives pen data from an Milador router and answers with
 * feedback headers or ACS instructions.
 */
public abstract class MiladorRouterServlet extends HttpServlet {

	private static final long serialVersionUID = -5848334735393659748L;

	protected static final String EXTENSION_PNG = ".PNG";

	/* *********************************************************************
	 * ACS feedback header names.
	 */
	/**
	 * Confirms one successful ASH processing.
	 */
	protected static final String KEY_ASH_CONFIRMATION = "Router-Commit-ASH"   ;
	protected static final String KEY_NEW_APPLICATION_NAME = "Router-Commit-Application-Name" ;
	
	/**
	 * User optional response page URL.
	 *
	 */
	protected static final String KEY_FEEDBACK_URL = "Router-Commit-URL"     ;
	/**
	 * Explicit message sent to user after ASH processing.
	 *
	 */
	protected static final String KEY_FEEDBACK_MESSAGE = "Router-Commit-Message" ;
	/**
	 * For optional ASH-generated feedback.
	 *
	 * AUTODISPLAY_MESSAGE_DISABLED = "-1";
	 * AUTODISPLAY_MESSAGE_FOREVER = "0";
	 */
	protected static final String KEY_AUTODISPLAY_MESSAGE ="Router-Autodisplay-Message";
	protected static final String AUTODISPLAY_MESSAGE_DISABLED = "-1";
	protected static final String AUTODISPLAY_MESSAGE_FOREVER = "0";

	/**
	 * For optional ASH-generated feedback.
	 *
	 * AUTODISPLAY_URL_DISABLED = "-1"; //
	 * AUTODISPLAY_URL_CONFIRM  = "0";  // ask confirmation before launching
	 * AUTODISPLAY_URL_LAUNCH   = "1";  // direct launch
	 */
	protected static final String KEY_AUTODISPLAY_URL = "Router-Autodisplay-URL" ;
	protected static final String AUTODISPLAY_URL_DISABLED = "-1";
	protected static final String AUTODISPLAY_URL_CONFIRM  = "0";
	protected static final String AUTODISPLAY_URL_LAUNCH   = "1";

	/**
	 * ASH interaction (interactive feedback) extension parameters.
	 */
	protected static final String KEY_ASH_INTERACTION_BASEURL    ="Router-Interaction-BaseURL"    ;
	protected static final String KEY_ASH_INTERACTION_ACTIONS    ="Router-Interaction-Actions"    ;
	protected static final String KEY_ASH_INTERACTION_INSTRUCTION="Router-Interaction-Instruction";
	protected static final String KEY_ASH_INTERACTION_DEFAULT    ="Router-Interaction-Default"    ;
	protected static final String KEY_ASH_INTERACTION_CONSTRAINTS="Router-Interaction-Constraints";
	protected static final String KEY_ASH_INTERACTION_IMAGE      ="Router-Interaction-Image"      ;

	/**
	 * Content type for POST requests.
	 */
	protected static final String APPLICATION_OCTET_STREAM = "application/octet-stream";

	/**
	 * Scale from pen sample units to PDF points.
	 */
	protected static final float K = 0.8503937f;

	/**
	 * Output resolution.
	 */
	protected static final float DPI_PDF = 72f;

	/*
	 * Common procedures.
	 */

	public static final String KEY_INTERACTION_ACTION = "action";
	public static final String KEY_INTERACTION_KEY    = "key"   ;
	public static final String KEY_INTERACTION_VALUE  = "value" ;

	/**
	 * E-mail address constraint.
	 */
	public static final String INTERACTION_CONSTRAINT_EMAIL         = "EMAIL"        ;
	/**
	 * Image acquisition constraint (see setActivityImageAcquisition).
	 */
	public static final String INTERACTION_CONSTRAINT_IMACQ         = "IMACQ"        ;
	public static final String INTERACTION_CONSTRAINT_FILEATTACH    = "FILEATTACH"   ;
	public static final String INTERACTION_CONSTRAINT_LOCATION      = "LOCATION"     ;
	public static final String INTERACTION_CONSTRAINT_NUMERIC       = "NUMERIC"      ;
	public static final String INTERACTION_CONSTRAINT_NO_VALUE      = "NOVALUE"      ;
	public static final String INTERACTION_CONSTRAINT_MULTIPLE      = "MULTIPLE"     ;
	public static final String INTERACTION_CONSTRAINT_PHONENUMBER   = "PHONENUMBER"  ;
	public static final String INTERACTION_CONSTRAINT_URL           = "URL"          ;
	public static final String INTERACTION_CONSTRAINT_PASSWORD      = "PASSWORD"     ;
	public static final String INTERACTION_CONSTRAINT_YESNO         = "CONFIRMATION" ;

	public static final String FIELD_NAME_PGC_FILE      = "pgcFile"    ;
	public static final String FIELD_NAME_ATTACHED_FILE = "attachedFile"    ;
	public static final String FIELD_NAME_LOCATION_FILE = "locationFile";


	/**
	 * Pen property holding the router version.
	 */
	public static final short PROPERTY_ROUTER_VERSION_ID = 0x46C0; //18112

	/**
	 * Used to obtain the username associated with the pen that was used to write a page.
	 */
	public static final short PROPERTY_USERNAME_ID = 0x4380; //17280;

	/**
	 * Pen property holding the location.
	 */
	public static final short PROPERTY_LOCATION_ID = 0x4002;//16386;

	/**
	 * Activity status without interaction.
	 */
	public static final Integer ACTIVITY_STATUS_OK = 6;
	/**
	 * Activity status with interaction actions.
	 */
	public static final Integer ACTIVITY_STATUS_INTERACTION = 12;

	public static final char INTERACTION_DELIMITER_DEFAULT = '|';

	private static final String RK_CONTENT_BUFFER = "rk.cb";
	private static final String RK_RESPONSE_PROPERTIES = "rk.rp";
	private static final String RK_ROUTER_VERSION = "rk.rv";

	private static final String RK_VALUE_COMMAND_WRITER = "rk.vcw";

	protected static Logger logger;

	private static final Comparator<Page> pageComparator = new Comparator<Page>() {
		public int compare(Page o1, Page o2) {
			return o1.getPageAddress().compareTo(o2.getPageAddress());
		}
	};


	/**
	 * Media directory
	 */
	protected File graphics;

	/*
	 * Method definitions
	 */

	/**
	 * Constructs a UXE name-value pair.
	 *
	 * @param nm UXE Name field
	 * @param sVal UXE String value.
	 */
	protected static Value createNameValuePair(String nm, String sVal) {
	    Value v = Value.createTermArray() ;
	    v.addItem(Value.createUnicode(nm)) ;
	    v.addItem(Value.createUnicode(sVal)) ;
	    return v ;
	}


	/**
	 * Computes a particular control point coordinate using the complete four
	 * samples of a stroke. Ctrl Pt dependent on: (unrefined algorithm) <br>
	 * distance between samples <br>
	 * direction of sample delta pairs <br>
	 * <br>
	 * normalize deltaMaj <br>
	 * x coord (resp. y) of control point is x coord (resp. y) of 'prev-sample'
	 * offset by deltaMaj deltaMin <br>
	 *
	 * @param len length of the interior segment
	 * @param dMaj major coordinate in stroke (x resp y for outgoing control
	 *            point)
	 * @param dMin minor coordinate in stroke (self referentially y resp. x)
	 * @param xMaj major point along axis (x resp y, like dMaj)
	 */
	private static float ctrlCoord(float len, float dMaj, float dMin, float xMaj) {
		// length() returns at least 0.01, so identical consecutive samples never cause a division
		// by zero here.
		float dl = length(dMaj, dMin);
		dMaj /= dl;
		dMin /= dl;
		// Only the normalised major component moves the point; dMin affects only the
		// normalisation. Example: len 6, dMaj 3, dMin 4 gives dl 5, so the result is xMaj + 0.6 *
		// 6 / 3 = xMaj + 1.2.
		return xMaj + (dMaj * len / 3);
	}


	/**
	 * Remove an activity by key.
	 *
	 * @param request contains pen-generated and application-manipulated
	 *            parameters
	 * @param docket key to be deleted
	 *
	 * @see #setActivity
	 */
	public void deleteActivity(HttpServletRequest request, long docket) {
		deleteActivity(request, isHttps(request), docket);
	}

	/**
	 * Remove an activity by key.
	 *
	 * @param request contains pen-generated and application-manipulated
	 *            parameters
	 * @param isHTTPS
	 * @param docket key to be deleted
	 *
	 * @see #setActivity
	 */
	public void deleteActivity(HttpServletRequest request, boolean isHTTPS, long docket) {
		String response;
		if (supportsInstructions(request)) {
			response = getValueCommandWriter(request).deleteActivity(getBaseURL(request, isHTTPS), docket);
		} else {
			// Older routers cannot delete an activity; they only get the confirmation header.
			setAshConfirmation(request);
			response = "   deleteActivity() not supported (Router version: " + getRouterVersion(request) + ')';
		}
		logger.info(response);
	}

	@Override
	public void destroy() {
		super.destroy();
		PenHome.unloadPad(getAshName());
	}

	/**
	 * Hook for generating HTML output on a GET request; does nothing by default.
	 *
	 * @param req The HttpServletRequest argument
	 * @exception javax.servlet.ServletException
	 * @throws IOException
	 */
	protected void doGenerateHTML(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
	}

	/**
	 * Response to the HTTP GET method.
	 * Used to implement the interaction callbacks.
	 *
	 * @param req The HttpServletRequest argument
	 * @exception ServletException,IOException
	 */
	protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		ChunkedRequest request = new ChunkedRequest(req, true);

		String method = request.getMethod();

		onRequest(request, method);

		//
		// Callback Interaction procedure
		//
		long docket = getKey(request);
		onInteraction(request, docket, request.getParameter(KEY_INTERACTION_ACTION), request.getParameter(KEY_INTERACTION_VALUE));

		doGenerateHTML(request, res);
		doRespond(request, res, HttpServletResponse.SC_OK);
	}

	/**
	 * Receive a POST method request, plain or multipart, from an Milador router.
	 *
	 * Subclasses may override onException, onRequest, onPGC, onAttachedFile
	 * and onLocation.
	 *
	 * @param req
	 * @param res
	 * @throws ServletException
	 * @throws IOException
	 */
	protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		System.out.println(req.getMethod() + " Transfer-Encoding: " + req.getHeader("Transfer-Encoding"));
		log(req.getMethod() + " Transfer-Encoding: " + req.getHeader("Transfer-Encoding"));
		ChunkedRequest request = new ChunkedRequest(req, true);
		// The content buffer is stored before onRequest so hooks can read it with getPgcBuffer.
		setContentBuffer(request, request.getContentBuffer());

		onRequest(request, req.getMethod());

		if (FileUpload.isMultipartContent(request)) {
			DiskFileUpload fileUpload = new DiskFileUpload();
			try {
				List fileItems = fileUpload.parseRequest(request);
				logger.info("RFC1867, " + fileItems.size() + " items.");
				// An empty multipart body is treated as a parse error, so it gets a 400 response
				// through the catch below.
				if (fileItems.size() == 0) {
					throw new FileUploadException("No parseable RFC 1867 file items.");
				}

				for (int i = 0; i < fileItems.size(); i++) {
					FileItem item = (FileItem) fileItems.get(i);
					String fieldName = item.getFieldName();
					logger.info("   Item#" + i + " fieldName=" + fieldName + " Content-Type: " + item.getContentType());
					//
					// Process pen
					//
					if (FIELD_NAME_PGC_FILE.equals(fieldName) || (APPLICATION_OCTET_STREAM.equals(item.getContentType()) && !FIELD_NAME_ATTACHED_FILE.equals(fieldName) && !FIELD_NAME_LOCATION_FILE.equals(fieldName))) {
						byte[] requestContent = item.get() ;
						setContentBuffer(request, requestContent);
						try {
							Pen pen=null;

							int count=1;
							InputStream pgcInputStream = item.getInputStream();
							// Retries the PGC parse up to 15 times: one read of the raw item, then
							// up to 14 reads of the patched buffer. Each failure lowers the
							// strokes data size stored at offset 34 by 2. The change is made in
							// place, so it accumulates: a stored 1000 becomes 998, then 996, and
							// so on. If every attempt fails, pen stays null and its next use throws,
							// which the catch below turns into onException.
							while (pen==null && count<16) {
								try {
									pen = PenHome.read(pgcInputStream);
								} catch (PenCreationException pce) {
									pce.printStackTrace();
									// The 4 bytes at offset 30+4 hold the strokes data size;
									// retry with that size reduced by 2.
									ByteArrayInputStream bais = new ByteArrayInputStream(getPgcBuffer(request),30+4,4);
								    DataInputStream dis = new DataInputStream(bais) ;
									int strokesDataSize = dis.readInt();
									dis.close();
									log("Patching strokesDataSize to " + (strokesDataSize-2)+", total shift "+(count*2));

									ByteArrayOutputStream baos = new ByteArrayOutputStream(4);
									DataOutputStream dos = new DataOutputStream(baos);
									dos.writeInt(strokesDataSize-2);
									count++;
									// Writes the lowered size back big-endian into the same
									// request buffer, so the next failure reads the already
									// patched value rather than the original one.
									System.arraycopy(baos.toByteArray(), 0, getPgcBuffer(request), 30+4, 4);
									// Later attempts read the patched content buffer set above,
									// not the FileItem stream again.
									pgcInputStream = new ByteArrayInputStream(getPgcBuffer(request));
								}
							}
							pen.setApplicationName(getAshName());
							String rv = getUnicodePenProperty(pen, PROPERTY_ROUTER_VERSION_ID, null);
							request.setAttribute(RK_ROUTER_VERSION, rv);
							onPGC(request, pen, item.getName());
							String[] location = (String[]) null;
							try {
								// A failed location lookup is ignored; only a non-null result
								// triggers onLocation.
								location = pen.getProperty(PROPERTY_LOCATION_ID);
							} catch(Exception e) {
								// continue
							}
							if (location != null) {
								// A location taken from the pen property has no request key, so
								// the docket is -1L; location files below use getKey instead.
								onLocation(request, -1L, location, item.getFieldName());
							}

						} catch (Exception pe) {
							onException(res, pe);
						}
					}
				}

				// Attached files are handled only after every pen item. Location files follow, so
				// onPGC always runs before onAttachedFile and onLocation within one request.
				for (int i = 0; i < fileItems.size(); i++) {
					FileItem item = (FileItem) fileItems.get(i);
					String fieldName = item.getFieldName();
					if (FIELD_NAME_ATTACHED_FILE.equals(fieldName)) {
						byte[] requestContent = item.get() ;
						// Each item replaces the request content buffer, so getPgcBuffer inside a
						// hook returns the bytes of the item being handled.
						setContentBuffer(request, requestContent);
						onAttachedFile(request, item);
					}
				}
				for (int i = 0; i < fileItems.size(); i++) {
					FileItem item = (FileItem) fileItems.get(i);
					String fieldName = item.getFieldName();
					if (FIELD_NAME_LOCATION_FILE.equals(fieldName)) {
						byte[] requestContent = item.get() ;
						setContentBuffer(request, requestContent);
						long docket = getKey(request);
						Value value = Value.createNull();
						try {
							// Parses the location item bytes just stored. If parsing fails,
							// a null Value is passed on instead of skipping the call.
							value = Value.parse(getPgcBuffer(request));
						} catch (Exception e) {
						}
						onLocation(request, docket, value, fieldName);
					}

				}
			} catch (FileUploadException ex1) {
				Enumeration headerNames = request.getHeaderNames();
				while (headerNames.hasMoreElements()) {
					String name = (String) headerNames.nextElement();
					System.err.println(name + ": " + request.getHeader(name));
				}
				res.sendError(HttpServletResponse.SC_BAD_REQUEST, ex1.getMessage());
				logger.error("HTTP " + HttpServletResponse.SC_BAD_REQUEST, ex1);
				ex1.printStackTrace();
				// Returns without doRespond, so the 400 error is the whole reply.
				return;
			}
		} else {
			InputStream ris = request.getInputStream();
			setContentBuffer(request, request.getContentBuffer());
			try {
				Pen pen = PenHome.read(ris);

				pen.setApplicationName(getAshName());
				String rv = getUnicodePenProperty(pen, PROPERTY_ROUTER_VERSION_ID, null);
				request.setAttribute(RK_ROUTER_VERSION, rv);

				onPGC(request, pen, null);
			} catch (APIException pe) {
				onException(res, pe);
			}
		}
		// After an error was sent, the error is the whole reply.
		if (!res.isCommitted()) {
			doRespond(request, res, HttpServletResponse.SC_OK);
		}
	}


	protected void doRespond(HttpServletRequest request, HttpServletResponse response, int responseCode) throws ServletException, IOException {
		OutputStream out = response.getOutputStream();
		// An empty writer means no instructions were queued, so the reply is a term array holding
		// short 2049 followed by a term array of name/value pairs. Each pair is also sent as an
		// HTTP header.
		if (getValueCommandWriter(request).size() <= 0) {
			Value responseValue = Value.createTermArray();
			responseValue.addItem(Value.createShort((short) 2049));
			Value pwh = Value.createTermArray();
			responseValue.addItem(pwh);
			// Populate the properties from the table.
			for (Enumeration e = getResponseProperties(request).keys(); e.hasMoreElements();) {
				String name = (String) e.nextElement();
				String value = getResponseProperties(request).getProperty(name);
				// Headers are set inside this loop, before anything is serialized to the output
				// stream.
				response.setHeader(name, value);
				pwh.addItem(createNameValuePair(name, value));
			}
			// Serialize the response value
			DataOutputStream dos = new DataOutputStream(out);
			responseValue.serialize(dos);
		} else {
			String result = getValueCommandWriter(request).writeResponse(out);
			logger.info(result);
		}
		out.close();
		response.setStatus(responseCode);

		logger.info("HTTP 200 OK");
	}


	/**
	 * Percent-encodes the characters 0x20-0x2F and 0x3A-0x40 of a string,
	 * except those listed in protect.
	 *
	 * @param sb where the answer will be appended.
	 * @param fragment to be encoded and appended to sb.
	 * @param protect indicating which of the characters not to encode.
	 */
	public String encode(StringBuffer sb, String fragment, String protect) {

		if (null == sb)
			sb = new StringBuffer();

		try {
			// Encode characters from fragment
			//
			for (int i = 0, ni = fragment.length(); i < ni; i++) {
				int c = fragment.charAt(i);
				// Example: encoding "a b&c" with protect "&=" gives "a%20b&c". Every escaped
				// character is at least 0x20, so the hex always has two digits. Characters outside
				// both ranges, including non-ASCII ones, are copied unchanged.
				if ((0x20 <= c && c <= 0x2F) || (0x3A <= c && c <= '@')) {
					if (null != protect && -1 != protect.indexOf(c))
						sb.append((char) c);
					else {
						sb.append('%');
						sb.append(Integer.toHexString(c).toUpperCase());
					}
				} else {
					sb.append((char) c);
				}
			}
		} catch (Exception eLC) {
			eLC.printStackTrace();
		}

		// Returns the whole buffer, including any text sb already held before this call.
		return sb.toString();

	}


	/**
	 * Constructs a URL action string given a service identifier.
	 *
	 * @param request
	 * @param action to associate with action
	 */
	public String formatAction(HttpServletRequest request, String action) {
		String an = encode(null, action, "&=");
		// Builds a URL relative to the servlet's simple class name. Example: class Foo and action
		// "go now" give "Foo?action=go%20now".
		return new StringBuilder(getClass().getSimpleName()).append('?').append(KEY_INTERACTION_ACTION).append('=').append(an).toString();
	}




	/**
	 * Application name, the canonical name of the servlet class.
	 */
	protected String getAshName() {
	    return this.getClass().getCanonicalName();
	}

	protected String getBaseURL(HttpServletRequest request) {
		return getBaseURL(request, false);
	}

	protected String getBaseURL(HttpServletRequest request, boolean isHttps) {
		String proto = isHttps ? "https://":"http://";
		String host = request.getHeader("Host") ;
		String uri =  request.getContextPath();
		return new StringBuilder(proto).append(host).append(uri).append('/').toString();
	}

	protected static ValueCommandWriter getValueCommandWriter(HttpServletRequest request) {
	    // Created lazily and stored on the request, so every call during one request shares the
	    // same writer.
	    ValueCommandWriter vcw = (ValueCommandWriter) request.getAttribute(RK_VALUE_COMMAND_WRITER);
	    System.out.println("getValueCommandWriter "+vcw);
	    if (vcw == null) {
	        vcw = new ValueCommandWriter();
	        System.out.println("getValueCommandWriter "+vcw);
			request.setAttribute(RK_VALUE_COMMAND_WRITER, vcw);
	    }
	    return vcw;
	}


	/**
	 * Obtain the request key as a long, decimal or "0x"-prefixed hexadecimal.
	 * If the value cannot be extracted, -1L is returned.
	 * @param request
	 */
	protected static long getKey(HttpServletRequest request) {
		long k = -1L;
		try {
			String ks = request.getParameter(KEY_INTERACTION_KEY);
			if (ks != null) {
				// Only a lowercase "0x" marks hex: "0x1F" gives 31, while "0X1F", an empty value
				// or a value outside the long range gives -1.
				if (ks.startsWith("0x")) {
					k = Long.parseLong(ks.substring(2),16);
				} else {
					k = Long.parseLong(ks);
				}
			}
		} catch (NumberFormatException nfe) {
			// Malformed key; keep -1
		}
		return k;
	}

	/**
	 * @return PAD file(s) to be loaded in application initialization method.
	 */
	protected String[] getPadPaths() {
		return (String[]) null;
	}

	/**
	 * Returns an iterator over the pen's pages, ordered by page address.
	 */
	protected Iterator<Page>getPages(Pen pen) throws PageException {
		// The set is ordered by page address. Pages with equal addresses compare as equal, so only
		// the first of them is kept.
		Set<Page> s = new TreeSet<Page>(pageComparator);
		for (Iterator i = pen.getPages(); i.hasNext();) {
			s.add((Page) i.next());
		}
		return s.iterator();
	}


	protected static byte[] getPgcBuffer(HttpServletRequest request) {
	    return (byte[]) request.getAttribute(RK_CONTENT_BUFFER);
	}



	protected static Properties getResponseProperties(HttpServletRequest request) {
	    // One Properties table per request; it collects every feedback header that doRespond
	    // sends.
	    Properties props = (Properties) request.getAttribute(RK_RESPONSE_PROPERTIES);
	    if (props == null) {
	        props = new Properties();
			request.setAttribute(RK_RESPONSE_PROPERTIES, props);
	    }
	    return props;
	}



	/* ***********************************************************
	 * Router version
	 *
	 * @return the router version string
	 */
	protected static String getRouterVersion(HttpServletRequest request) {
	    String v = (String) request.getAttribute(RK_ROUTER_VERSION);
	    if (v == null) {
	    	// The version attribute is set only when a PGC was read in doPost; GET requests and
	    	// failed reads fall back to "0.0.0".
	    	v = "0.0.0";
	    }
	    return v;
	}

	public static String getUnicodePenProperty(Pen pen, short id, String defaultValue) {
		// If we can't find the property, default to defaultValue
		String returnValue = defaultValue;

		try {
			String[] un = pen.getProperty(id);

			if ((un != null) && (un.length > 0)) {
				// If the value is quoted, return the text between the first
				// and the last single quote; a value with one single quote is returned whole.
				if (un[0] != null) {
					returnValue = un[0];
					int beginIndex = returnValue.indexOf("'");
					int endIndex = returnValue.lastIndexOf("'");
					if ((returnValue != null) && (-1 < beginIndex) && (beginIndex < endIndex)){
						// Example: a value of "name='abc'" gives "abc". Only the first array
						// element is examined.
						returnValue = (returnValue).substring(beginIndex+1, endIndex);
					}
				}
			}
		} catch (NoSuchPropertyException e) {
			// No property of this type was found.
		}
		return returnValue;
	}

	/**
	 * Extracts the user name from the Pen.
	 *
	 * @param pen that captured the event
	 */
	public static String getUsername(Pen pen) {
		return getUnicodePenProperty(pen, PROPERTY_USERNAME_ID, null);
	}

	/**
	* Subclasses overriding this must call super.init(config).
	*
	* @param config ServletConfig container mapping.
	*/
	@Override
	public void init(ServletConfig config) throws ServletException {
		// The logger is static, so every instance of this class, including subclasses, shares the
		// root logger.
		logger = Logger.getRootLogger() ;
		super.init(config);
		ServletContext sc = config.getServletContext();
		this.graphics = new File(sc.getRealPath("graphics"));
		if (!this.graphics.exists())
			this.graphics.mkdir();
		String[] pads = getPadPaths();
		for (int i = 0; pads != null && i < pads.length; i++) {
			// A missing PAD resource is only logged, but a PAD that fails to load stops
			// initialisation. PADs are registered under getAshName and unloaded under the same
			// name in destroy.
			InputStream is = sc.getResourceAsStream(pads[i]) ;
			if (is != null) {
				try {
					PenHome.loadPad(getAshName(), is);
					logger.info("Loaded PAD file "+pads[i]);
				} catch (Exception e) {
					throw new ServletException(e);
				}
			} else {
				logger.error("No such PAD " + pads[i]);
			}
		}
	}


	/**
	 * @return true if the host is associated with SSL port
	 */
	protected boolean isHttps(HttpServletRequest request) {
		String host = request.getHeader("Host") ;
		if (host==null) {
			return false ;
		}
		// Decides only from the port in the Host header: a host without a port counts as plain
		// HTTP.
		if (host.endsWith(":443") || host.endsWith(":8443")) {
			return true ;
		}
		return false ;
	}

	private static float length(float dMaj, float dMin) {
		float len = (float) Math.sqrt(dMaj * dMaj + dMin * dMin);
		// The 0.01 floor keeps ctrlCoord from dividing by zero when two samples coincide.
		if (len < 0.01f) {
			len = 0.01f;
		}
		return len;
	}




	/**
	 * Handle an attached file item; logs its name by default.
	 *
	 * @param request
	 * @param fileItem
	 * @throws IOException
	 * @throws ServletException
	 */
	public void onAttachedFile(HttpServletRequest request, FileItem fileItem) throws ServletException, IOException {
		logger.debug("   RFC1867 Item name=" + fileItem.getName());
	}


	/**
	 * Handle an exception caused by invalid PGC.
	 *
	 * @param response
	 * @param ex
	 * @throws IOException
	 * @throws ServletException
	 */
	public void onException(HttpServletResponse response, Exception ex) throws ServletException, IOException {
		if (!response.isCommitted()) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, ex.getMessage());
		}
		logger.error("HTTP " + HttpServletResponse.SC_BAD_REQUEST, ex);
	}





	public void onInteraction(HttpServletRequest request, long docket, String action, String value) throws ServletException, IOException {
		logger.info("   onInteraction(" + action + "), value=" + value);
		setActivitySimpleFeedback(request, docket, "Default onInteraction() message", "");
	}


	public void onLocation(HttpServletRequest request, long docket, Object value, String ignoredFieldName) {
		logger.info("   onLocation(" +docket + "), value=" + value);
	}


	/**
	 * Handle the incoming PGC data; logs the pen and its pages by default.
	 *
	 * @param request
	 * @param pen
	 * @param itemName
	 * @throws APIException
	 * @throws IOException
	 * @throws ServletException
	 */
	public void onPGC(HttpServletRequest request, Pen pen, String itemName) throws ServletException, IOException, APIException {
		try {
			logger.info("   " + pen.getPenData().getPenSerial() + " at " + pen.getMagicBoxPage());
			Iterator i = pen.getPages();
			while (i.hasNext()) {
				try {
					Page page = (Page) i.next();
					logger.debug("   contains page " + page.getPageAddress());
				} catch (Exception e) {
					logger.error(e.getMessage());
				}
			}
		} catch (APIException pe) {
			logger.error(pe.getMessage());
		}
	}


	/**
	 * Handles all arriving requests.
	 *
	 * @param request The HttpServletRequest argument
	 * @exception javax.servlet.ServletException
	 * @throws IOException
	 */
	public void onRequest(HttpServletRequest request, String method) throws ServletException, IOException {
		System.out.println(method+" User-Agent: " + request.getHeader("User-Agent")+" "+request.getAttribute(RK_VALUE_COMMAND_WRITER));
		// Runs once for every GET and POST. Subclasses that override onRequest without calling
		// super skip this init.
		getValueCommandWriter(request).init();
		logger.info(method + " User-Agent: " + request.getHeader("User-Agent"));
	}

	protected String renderToFile(Page page, String areaName, String pageKey) throws RenderException, PageException, NotAllowedException, FileNotFoundException, IOException {
		File background = new File(PadUpload.getBackgrounds(),areaName+EXTENSION_PNG);
		if (pageKey==null) {
			// Default key: current milliseconds in base 36. The output name is key.area.PNG, for
			// example "abc.sig.PNG".
			pageKey = Long.toString(System.currentTimeMillis(),36);
		}
		return renderToFile(page,background.getAbsolutePath(),pageKey+'.'+areaName+EXTENSION_PNG, areaName, 85) ;
	}



	/**
	 * Renders the named page area into the graphics directory, or copies the
	 * background there when the area has no strokes.
	 *
	 * @return the output file name, or null if nothing was written
	 * @throws PageException
	 * @throws IOException
	 *
	 */
	protected String renderToFile(Page page, String bgPathname, String outFilename, String areaName, double dpi) throws RenderException, PageException, FileNotFoundException, IOException, NotAllowedException {
		logger.debug("   renderToFile(" + areaName + ',' + bgPathname + ")");
		try {
			PageArea area = page.getPageArea(areaName);
			File outFile = new File(this.graphics, outFilename);
			if (area.hasPenStrokes()) {
				Renderer rend = RendererFactory.create(area);
				File fbgp = null;
				if (bgPathname != null) {
					fbgp = new File(bgPathname);
					if (fbgp.exists()) {
						rend.setBackground(bgPathname);
					} else {
						logger.debug("No such background image: " + bgPathname);
					}
				}
				rend.renderToFile(outFile.getAbsolutePath(), dpi);
				logger.debug("   Saved " + outFilename);
			} else if (bgPathname != null) {
				PadUpload.copyFile(new FileInputStream(bgPathname), new FileOutputStream(outFile));
				logger.debug("   Copied " + outFilename);
			} else {
				outFilename = null;
			}
		} catch (NoSuchAreaException npee) {
			outFilename = null;
		}
		return outFilename;
	}


	protected static void renderToPdfPage(PdfReader reader, PdfStamper stamper, Page page, int pageNumber) throws PageException {
		logger.debug("   renderToPdfPage(" + page.getPageAddress() + ")");
		// Draws over the existing page content. The page height flips the y axis for each stroke.
		PdfContentByte over = stamper.getOverContent(pageNumber);
		Rectangle size = reader.getPageSize(pageNumber);
		float height = size.height();
		for (Iterator i = page.getPenStrokes().getIterator(); i.hasNext();) {
			PenStroke stroke = (PenStroke) i.next();
			renderToPdfStroke(over, stroke, height);
		}
	}



	/**
	 * Renders a PenStroke to a PDF content stream using line segments and
	 * degree 3 cubic Bezier curve method with single control point prediction.
	 *
	 * @param canvas conduit to a PDF byte stream.
	 * @param stroke to drawn to _canvas
	 * @param pageHeight of considered page, used to reverse drawing plane (PDF
	 *            origin set to bottom-left).
	 */
	protected static void renderToPdfStroke(PdfContentByte canvas, PenStroke stroke, float pageHeight) {
		Color c = stroke.getColor();
		canvas.setRGBColorStroke(c.getRed(), c.getGreen(), c.getBlue());
		// Example: line width 10 gives 10 * 72 / 50.8, about 14.17.
		canvas.setLineWidth(stroke.getLineWidth() * DPI_PDF / 50.8f);
		canvas.setLineJoin(PdfContentByte.LINE_JOIN_ROUND);
		canvas.setLineCap(PdfContentByte.LINE_CAP_ROUND);
		SampleIterator si = stroke.getSampleIterator();
		// Exterior polynomial points.
		float x0 = -1f, y0 = -1f;
		// Interior (direction vector) controlled points.
		float x1 = -1f, y1 = -1f;
		float x2 = -1f, y2 = -1f;
		// Last point of incoming linear segment.
		float x3 = -1f, y3 = -1f;
		// Second control point of incoming linear segment.
		float c2x = -1f, c2y = -1f;
		float c1x, c1y;
		float len;
		si.first();
		// Scales by K and flips y, because the PDF origin is at the bottom left. Example: sample
		// (100, 100) on a page 842 high maps to (85.04, 756.96).
		x3 = K * si.getX();
		y3 = pageHeight - K * si.getY();
		// Keeps a sliding window of four samples, x0 to x3, with -1 meaning "no point". Each pass
		// emits the segment ending at x2, then shifts the window left. The loop ends once the last
		// sample has passed through x2.
		for (; true; ) {
			// Begin PdfPoint feeding procedure
			if (-1f != x2) {
				if (-1f == x1) {
					// First sample of the stroke: only positions the pen.
					canvas.moveTo(x2, y2);
				} else {
					len = length(x2 - x1, y2 - y1);
					if (-1f != x3) {
						// The control point before x2 follows the direction from x3 back to x1. It
						// sits len/3 away from x2, where len is the x1 to x2 distance.
						c2x = ctrlCoord(len, x1 - x3, y1 - y3, x2);
						c2y = ctrlCoord(len, y1 - y3, x1 - x3, y2);
					}
					//
					// Append to Bezier curve.
					//
					if (-1f == x0) {
						if (-1f == x3) {
							// Stroke of exactly two samples: there is no neighbour on either side
							// to shape a curve, so a straight line is drawn.
							canvas.lineTo(x2, y2);
						} else {
							// First segment of a longer stroke: only the control point at the end
							// is known, so the start point serves as the first control point.
							canvas.curveTo(c2x, c2y, x2, y2);
						}
					} else {
						c1x = ctrlCoord(len, x2 - x0, y2 - y0, x1);
						c1y = ctrlCoord(len, y2 - y0, x2 - x0, y1);
						if (-1f != x3) {
							canvas.curveTo(c1x, c1y, c2x, c2y, x2, y2);
						} else {
							// Last segment: there is no following sample, so only the control
							// point at the start is used.
							canvas.curveFromTo(c1x, c1y, x2, y2);
						}
					}
				}
			}
			// End PdfPoint feeding procedure
			x0 = x1;
			y0 = y1; // Left incidental location
			x1 = x2;
			y1 = y2; // Left interior (direction vector) controlled point.
			x2 = x3;
			y2 = y3; // Right interior (direction vector) controlled point.
			x3 = -1f;
			y3 = -1f; // Right incidental location.
			if (si.hasNext()) {
				si.next();
				x3 = K * si.getX();
				y3 = pageHeight - K * si.getY();
			}
			if (-1f == x2) {
				break;
			}
		}
		canvas.stroke();
	}

	public void setActivitySimpleFeedback(HttpServletRequest request, long docket, String feedbackMessage, String browserURL) {
		setActivityFeedback(request, docket, null, feedbackMessage, null, browserURL, false) ;
	}



	/**
	 * Caller assures that browser response URL is not overridden. (Do not execute anonymous scripts.)
	 */
	public void setActivityFeedback(HttpServletRequest request, long docket, String activityName, String feedbackMessage, Integer autodisplayMessage, String browserURL, boolean autodisplayURL) {
		// Passing autodisplayURL true leaves the autodisplay URL unset (null), while false sends
		// "-1".
		setActivity(request, isHttps(request), docket, activityName, browserURL, autodisplayURL ? null : Integer.valueOf(AUTODISPLAY_URL_DISABLED), feedbackMessage, autodisplayMessage, "", "", "", "", "", null, null) ;
	}


	/**
	 * Requests an image acquisition interaction.
	 */
	public void setActivityImageAcquisition(HttpServletRequest request, long docket, String activityName, String instruction, String actions, String encodingParams) {
		setActivity(request, isHttps(request), docket, activityName, "", null, "", null, instruction, actions, "", "IMACQ", encodingParams, null, null) ;
	}



	/**
	 * Convenience procedure to provide an HttpServlet an interactive form.
	 * This method sets only the interaction fields.
	 *
	 * @param request
	 * @param docket
	 * @param activityName
	 * @param instruction
	 * @param actions
	 * @param imagePathName
	 * @param constraints
	 * @param defaultValue
	 */
	public void setActivityInteraction(HttpServletRequest request, long docket, String activityName, String instruction, String actions, String imagePathName, String constraints, String defaultValue) {
		setActivity(request, isHttps(request), docket, activityName, "", null, "", null, instruction, actions, imagePathName, constraints, defaultValue, null, Long.valueOf(System.currentTimeMillis()));
	}

	/**
	 * Convenience procedure to provide an HttpServlet with a multiple choice
	 * interaction; the options are joined with '|' as default value.
	 *
	 * @param request
	 * @param docket
	 * @param activityName
	 * @param instruction
	 * @param actions
	 * @param imagePathName
	 * @param constraints
	 * @param options
	 */
	public void setActivityMultipleChoice(HttpServletRequest request, long docket, String activityName, String instruction, String actions, String imagePathName, String constraints, String[] options) {

		StringBuffer choices = new StringBuffer();
		for (int i = 0; options != null && i < options.length; i++) {
			choices.append(options[i]);
			if (i < options.length - 1) {
				choices.append(INTERACTION_DELIMITER_DEFAULT);
			}
		}
		if (options != null && 1 < options.length) {
			if (constraints != null) {
				// Example: options {"a","b","c"} with constraints "EMAIL|" give the default value
				// "a|b|c" and constraints "EMAIL|MULTIPLE|". A single option adds no MULTIPLE, and
				// null options give an empty default value.
				constraints = new StringBuilder(constraints).append(INTERACTION_CONSTRAINT_MULTIPLE).append(INTERACTION_DELIMITER_DEFAULT).toString();
			} else {
				constraints = INTERACTION_CONSTRAINT_MULTIPLE + INTERACTION_DELIMITER_DEFAULT;
			}
		}
		setActivityInteraction(request, docket, activityName, instruction, actions, imagePathName, constraints, choices.toString());
	}



	/**
	 * Sets an activity, either as ACS instruction or, for routers that do not
	 * support instructions, as feedback headers.
	 *
	 * @param request
	 * @param isHttps
	 * @param docket
	 * @param name
	 * @param browserURL
	 * @param autodisplayURLv
	 * @param feedbackMessage
	 * @param autodisplayMessage
	 * @param instruction
	 * @param actions
	 * @param imagePathName
	 * @param constraints pipe-delimited string constraint value(s)
	 * @param defaultValue
	 * @param status
	 * @param timestamp
	 *
	 */
	protected void setActivity(HttpServletRequest request, boolean isHttps, long docket, String name, String browserURL, Integer autodisplayURLv, String feedbackMessage, Integer autodisplayMessage, String instruction, String actions, String imagePathName, String constraints, String defaultValue, Integer status, Long timestamp) {
		String result=null;
		if (supportsInstructions(request)) {
			// A status other than 6 or 12 is replaced: 12 when actions is non-empty, otherwise 6.
			// For example, null status with actions "" gives 6.
			if (status==null || (!ACTIVITY_STATUS_OK.equals(status) && !ACTIVITY_STATUS_INTERACTION.equals(status))) {
				status = actions!=null && 0<actions.length() ? ACTIVITY_STATUS_INTERACTION : ACTIVITY_STATUS_OK ;
			}
			result = getValueCommandWriter(request).setActivity(getBaseURL(request,isHttps), docket, name, browserURL, autodisplayURLv, feedbackMessage, autodisplayMessage, instruction, actions, imagePathName, constraints, defaultValue, status, timestamp) ;
		} else {
			// ASH
			setAshConfirmation(request);
			if(name!=null) {
				setActivityName(request, name);
			}
			if (browserURL!=null) {
				setFeedbackURL(request,browserURL);
			}
			if (autodisplayURLv!=null) {
				setAutodisplayURL(request, autodisplayURLv);
			}
			if (feedbackMessage!=null) {
				setMessage(request, feedbackMessage);
			}
			if (autodisplayMessage!=null) {
				setAutodisplayMessage(request, autodisplayMessage);
			}
			if (instruction!=null) {
				setInteractionInstruction(request, instruction);
			}
			if (actions!=null) {
				setInteractionAction(request, actions);
			}
			if (imagePathName!=null) {
				setInteractionImage(request, imagePathName);
			}
			if (constraints!=null) {
				setInteractionConstraints(request, constraints);
			}
			if (defaultValue!=null) {
				setInteractionValue(request, defaultValue);
			}
			result = "   setActivity("+docket+ ',' + name + ')' ;
		}
		logger.info(result);
	}

	protected void setActivityName(HttpServletRequest request, String newName) {
		setFeedbackHeader(request, KEY_NEW_APPLICATION_NAME, newName);
	}

	/* *******************************************************
	 * ASH Confirmation - Signals successful information procedure. Device should
	 * not repeat submission.
	 */
	protected void setAshConfirmation(HttpServletRequest request) {
		if (supportsInstructions(request)) {
			// Instruction-capable routers get a queued noOp instead of the confirmation header.
			logger.info(getValueCommandWriter(request).noOp());
		} else {
			setFeedbackHeader(request, KEY_ASH_CONFIRMATION, Boolean.TRUE.toString());
		}
	}

	/* *******************************************************
	 * ASH Autodisplay Message -
	 * @param request
	 * @param duration in seconds
	 */
	protected void setAutodisplayMessage(HttpServletRequest request, int duration) {
		setFeedbackHeader(request, KEY_AUTODISPLAY_MESSAGE, String.valueOf(duration));
	}

	/*
	 * ***************************************************************************
	 * *** Utilities
	 */

	/* *********************************************************************
	 * ASH Autodisplay URL
	 * @param request
	 * @param how
	 */
	protected void setAutodisplayURL(HttpServletRequest request, int how) {
		setFeedbackHeader(request, KEY_AUTODISPLAY_URL, String.valueOf(how));
	}

	private static void setContentBuffer(HttpServletRequest request, byte[] cbuf) {
	    request.setAttribute(RK_CONTENT_BUFFER,cbuf);
	}

	protected void setFeedbackHeader(HttpServletRequest request, String name, String value) {
	    // A null value removes the header; any other value, including "", sets it.
	    if (value!=null) {
		    getResponseProperties(request).setProperty(name, value);
	    } else {
	        getResponseProperties(request).remove(name);
	    }
	}

	/* **********************************************************
	 * Signal the Browser to Navigate. Software-defined URL
	 *
	 * @param request
	 * @param url Optional URL for the user's client browser.
	 */
	protected void setFeedbackURL(HttpServletRequest request, String url) {
		setFeedbackHeader(request, KEY_FEEDBACK_URL, url);
	}

	/**
	 * Sets the interaction actions.
	 *
	 * @param request
	 * @param action
	 */
	protected void setInteractionAction(HttpServletRequest request, String action) {
		setFeedbackHeader(request, KEY_ASH_INTERACTION_ACTIONS, action);
	}

	/**
	 * Sets the interaction base URL.
	 */
	protected void setInteractionBaseURL(HttpServletRequest request, String baseURL) {
		setFeedbackHeader(request, KEY_ASH_INTERACTION_BASEURL, baseURL);
	}


	/**
	 * Sets interactive feedback constraints.
	 *
	 * @param request
	 * @param interactionConstraints pipe '|' delimited constraints strings
	 */
	protected void setInteractionConstraints(HttpServletRequest request, String interactionConstraints) {
		setFeedbackHeader(request, KEY_ASH_INTERACTION_CONSTRAINTS, interactionConstraints);
	}

	/**
	 * Sets the location of the image displayed.
	 *
	 * @param request
	 * @param imagePathName
	 */
	protected void setInteractionImage(HttpServletRequest request, String imagePathName) {
		setFeedbackHeader(request, KEY_ASH_INTERACTION_IMAGE, imagePathName);
	}


	/**
	 * Sets the interaction instruction.
	 */
	protected void setInteractionInstruction(HttpServletRequest request, String instruction) {
		setFeedbackHeader(request, KEY_ASH_INTERACTION_INSTRUCTION, instruction);
	}

	/**
	 * Sets the default interaction value.
	 *
	 * @param defaultValue
	 */
	protected void setInteractionValue(HttpServletRequest request, String defaultValue) {
		setFeedbackHeader(request, KEY_ASH_INTERACTION_DEFAULT, defaultValue);
	}

	/**
	 * Signal the user's device to display some text.
	 *
	 * @param request
	 * @param message Optional message shown after the ASH response has been posted.
	 */
	protected void setMessage(HttpServletRequest request, String message) {
		setFeedbackHeader(request, KEY_FEEDBACK_MESSAGE, message);
	}


	protected boolean supportsInstructions(HttpServletRequest request) {
		if (request.getParameter(KEY_INTERACTION_KEY) == null) {
			// Without a key parameter, instructions are used only when the router version is above
			// "8.0.0", compared number by number. Router version "8.0.0" itself, or the "0.0.0" used
			// when no version is known, gives false. Interaction callbacks carry a key and always
			// return true.
			if (compareVersions("8.0.0", getRouterVersion(request))>=0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Compares two dotted versions number by number, each the leading digits of its part; a
	 * missing number counts as 0.
	 */
	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = versionNumber(x, i) - versionNumber(y, i);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int versionNumber(String[] parts, int i) {
		return i < parts.length ? Integer.parseInt("0" + parts[i].replaceAll("\\D.*", "")) : 0;
	}
}
