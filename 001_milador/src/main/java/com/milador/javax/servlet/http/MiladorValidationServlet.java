package com.milador.javax.servlet.http;

import com.milador.api.APIException;
import com.milador.api.NoSuchAreaException;
import com.milador.api.NotAllowedException;
import com.milador.api.Page;
import com.milador.api.PageArea;
import com.milador.api.PageException;
import com.milador.api.Pen;
import com.milador.api.RenderException;
import com.milador.api.Renderer;
import com.milador.api.RendererFactory;
import com.milador.utility.PadUpload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A Servlet containing generic methods that generate adhoc images in support of paper forms pen validation,
 * prescribing useful functionality to be overridden or called by any subclass.
 * @see MiladorRouterServlet
 */
public class MiladorValidationServlet extends MiladorRouterServlet {

    /**
     * "pageaddress_<n>" maps a 1-based page index to a page address. That address is itself the
     * key of the main image filename.
     */
    public static final String KEY_PAGEADDRESS_PREFIX = "pageaddress_";

    protected static final String KEY_WEB_URL = "web.url";

    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 8698309657843456356L;

    protected static final String FILE_EXTENSION_PDF = ".pdf";

    protected static final String FILE_EXTENSION_PROPS = ".xml";

    protected static final String FILE_EXTENSION_IMAGE = ".png";

    public static final String KEY_IMAGE_EXTENSION = "im";

    public static final String KEY_FORM_FILENAME_PREFIX = "filename.prefix";

    public static final String KEY_WEB_RESOURCES = "web.resources";

    /**
     * This shares the index prefix but is not numeric, so index walks over pages never reach it.
     */
    public static final String KEY_PAGE_MAGIC = KEY_PAGEADDRESS_PREFIX + "magic";

    public static final String KEY_PAGE_NAME_PREFIX = "name_";

    public static final String KEY_PAGEAREANAME_DEFAULT = "name_default";

    public static final String KEY_PEN_ID = "pen.serial";

    public static final String KEY_TIMESTAMP_PGC = "timestamp.pgc";

    public static final String KEY_REFERENCE_ID = "ref";

    public static final String NAME_GENERATED = "generated";

    public static final String NAME_GRAPHICS = "graphics";

    public static final String SLASH = System.getProperty("file.separator");

    /**
     * Formats the given date and time to the accuracy of milliseconds as a String. An example output would be "20070723_135955_015".
     * @param millis the milliseconds value representing the date
     * @return the formatted String representing the date
     */
    public static String format(long millis) {
        // A new formatter is created per call because SimpleDateFormat is not thread-safe. The
        // output uses the server's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(millis);
        return sdf.format(cal.getTime());
    }

    protected String appName;

    protected Properties properties;
    protected File generated;

    /**
     * An output stream to use for debugging. To use, call out.println(String).
     */
    protected ServletOutputStream out;

    private String reference;

    protected File backgrounds;
    protected ServletContext context;
    protected File graphics;

    protected String imageFileExtension = null;

    protected String bgPrefix = null;

    /**
     * Router property keys of the interaction and commit fields.
     */
    static final String[] URL_KEYS = new String[] { "Router-Interaction-BaseURL", "Router-Interaction-Constraints", "Router-Interaction-Default", "Router-Interaction-Image", "Router-Interaction-Instruction",
            "Router-Commit-Application-Name", "Router-Commit-Message" };

    /**
     * The interaction and commit fields held in the properties become feedback headers, and so
     * does the interaction action, made a URL by formatAction; then the Router answers.
     */
    @Override
    protected void doRespond(HttpServletRequest request, HttpServletResponse response, int responseCode) throws ServletException, IOException {
        for (int i = 0; i < URL_KEYS.length; i++) {
            setFeedbackHeader(request, URL_KEYS[i], getProperty(URL_KEYS[i]));
        }
        String action = getProperty(KEY_INTERACTION_ACTION);
        if (action != null) {
            setInteractionAction(request, formatAction(request, action));
        }
        super.doRespond(request, response, responseCode);
    }

    /**
     * Opens the debug stream out on the response.
     */
    @Override
    protected void doGenerateHTML(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        out = response.getOutputStream();
    }

    /**
     * The action is set to the reference so the returning interaction can be tied to this
     * request's properties.
     */
    protected void doValidation() throws ServletException {
        boolean hasValidations = hasNextValidation();
        if (hasValidations) {
            setInteractionBaseURL(context.getInitParameter(KEY_WEB_URL) + '/');
            setInteractionAction(getReference());
        } else {
            onPostValidation();
        }
    }

    protected String getAbstractInteractionInstruction(int pageIndex, int validationIndex) {
        return "Please confirm:";
    }

    /**
     * The digits after the last '_' are reduced by one: "form_03" gives "drawingarea_2". A name
     * without '_' is parsed whole. A non-numeric suffix throws NumberFormatException, and suffix
     * "0" gives "drawingarea_-1".
     */
    protected String getAbstractPageAreaName(Page p, int pageIndex) {
        String abstractPageAreaName;
        String pageName = p.getPageName();
        String suffix = pageName.substring(pageName.lastIndexOf('_') + 1); // suffix can be 1..9 or 01..n
        abstractPageAreaName = "drawingarea_" + String.valueOf(Integer.parseInt(suffix) - 1); // drawingarea_0..n
        return abstractPageAreaName;
    }

    protected String getAbstractValidationValue(int pageIndex, int validationIndex) {
        return "";
    }

    /**
     * The suffix keeps its underscore: "form_2" gives "_2". Names with no '_' past the first
     * character get "_1". Example: name "form_2", no filename.prefix attribute, timestamp
     * "20070723_135955_015" and ".png" give "form_2_20070723_135955_015_2.png".
     */
    protected String getFilename(Page page, String prefix) {
        String suffix = "_1";

        String pageName = page.getPageName();
        int lu = pageName.lastIndexOf('_');
        if (lu > 0) {
            suffix = pageName.substring(lu);
        }

        // When timestamp.pgc is missing, -1 is used, which formats as one millisecond before the
        // epoch.
        String tf = format(getTimestamp());
        @SuppressWarnings("unchecked")
        Map<String, String> formAttrs = (Map<String, String>) page.getPagesAttributes();
        String pn = formAttrs.get(KEY_FORM_FILENAME_PREFIX);
        if (pn == null) {
            pn = page.getPageName();
        }
        return prefix + pn + '_' + tf + suffix + imageFileExtension;
    }

    protected String getFilename(Page page) {
        return getFilename(page, "");
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    /**
     * Returns the reference value as the canonical base36 timestamp.
     * @return The canonical base36 timestamp as a String.
     * @see #storeToXML()
     */
    public String getReference() {
        return reference;
    }

    /**
     * Returns -1 when the property is missing. A non-numeric value throws NumberFormatException.
     */
    public long getTimestamp() {
        long t = -1L;

        String ts = getProperty(KEY_TIMESTAMP_PGC);
        if (ts != null) {
            t = Long.parseLong(ts);
        }
        return t;
    }

    protected boolean hasNextValidation() {
        return false;
    }

    /**
     * All paths come from the web.resources init parameter plus the context name. Only the
     * generated directory is created. getRealPath may return null when the context cannot map to a
     * real path, and new File(null) then throws NullPointerException.
     */
    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);

        context = config.getServletContext();

        appName = context.getServletContextName();

        generated = new File(context.getInitParameter(KEY_WEB_RESOURCES) + SLASH + appName + SLASH + NAME_GENERATED);
        if (!generated.exists()) {
            generated.mkdirs();
        }

        backgrounds = new File(context.getInitParameter(KEY_WEB_RESOURCES) + SLASH + appName + SLASH + "backgrounds");
        graphics = new File(context.getRealPath(NAME_GRAPHICS));

        imageFileExtension = context.getInitParameter(KEY_IMAGE_EXTENSION);
        if (imageFileExtension == null) {
            imageFileExtension = FILE_EXTENSION_IMAGE;
        }
    }

    /**
     * Goes on with the validation walk and keeps the properties. The action is cleared first: the
     * walk sets it again only while validations remain.
     */
    @Override
    public void onInteraction(HttpServletRequest request, long key, String action, String value) throws ServletException, IOException {
        setInteractionAction(null);
        doValidation();
        storeToXML();
    }

    /**
     * Records the pen and the time, renders every page, numbered from 1, over its background
     * "Background_<page address>.png", then starts the validation walk and keeps the properties.
     * They are stored after the walk has moved its cursor, so that the interaction that answers
     * finds it on the validation asked.
     */
    @Override
    public void onPGC(HttpServletRequest request, Pen pen, String itemName) throws ServletException, IOException, APIException {
        setProperty(KEY_PEN_ID, pen.getPenData().getPenSerial());
        setProperty(KEY_TIMESTAMP_PGC, String.valueOf(System.currentTimeMillis()));
        int pageIndex = 1;
        for (Iterator<Page> i = getPages(pen); i.hasNext(); pageIndex++) {
            Page p = i.next();
            renderPage(pen, p, pageIndex, "Background_" + p.getPageAddress() + FILE_EXTENSION_IMAGE);
        }
        doValidation();
        storeToXML();
    }

    protected void onPostValidation() throws ServletException {
    }

    /**
     * Each request gets a fresh set of properties. An interaction callback carries the reference as
     * its action and takes back the properties kept under it; any other request gets a new
     * reference.
     */
    @Override
    public void onRequest(HttpServletRequest request, String method) throws ServletException, IOException {
        super.onRequest(request, method);
        properties = new Properties();
        reference = request.getParameter(KEY_INTERACTION_ACTION);
        if (reference != null) {
            FileInputStream fis = new FileInputStream(new File(generated, reference + FILE_EXTENSION_PROPS));
            properties.loadFromXML(fis);
            fis.close();
        } else {
            reference = Long.toString(System.currentTimeMillis(), 36);
        }
    }

    /**
     * Wrapper call from subclasses to perform any additional, specific processing required after the default processing.
     * @param pen the pen
     * @param p the current page
     * @param pageIndex the current page index
     * @param bgName the background filename
     */
    protected void renderPage(Pen pen, Page p, int pageIndex, String bgName) throws RenderException, NoSuchAreaException, PageException, FileNotFoundException, IOException,
            NotAllowedException {
        String pa = p.getPageAddress();

        String filename;
        String fn;
        String areaName;

        // Put the page name in the properties set
        setProperty(KEY_PAGE_NAME_PREFIX + pageIndex, p.getPageName());

        // A missing background becomes null, so only the strokes are rendered.
        File bg = new File(backgrounds, bgName);
        if (bg.exists()) {
            bgName = bg.getAbsolutePath();
        } else {
            bgName = null;
        }

        areaName = getAbstractPageAreaName(p, pageIndex);
        filename = getFilename(p);
        if (areaName != null && areaName.length() > 0) {
            fn = renderToFile(p, bgName, filename, areaName, 200.0D);
            if (fn != null) {
                setProperty(pa, fn);
                setProperty(KEY_PAGEADDRESS_PREFIX + pageIndex, pa);
            }
        }
    }

    /**
     * Returns the bare filename inside the generated directory, or null when the area is absent or
     * when it has no strokes and no background. With strokes, it renders at the given dpi over the
     * optional background. Without strokes, it copies the background unchanged.
     */
    @Override
    protected String renderToFile(Page p, String backgroundName, String filename, String areaName, double dpi) throws RenderException, PageException, FileNotFoundException, IOException,
            NotAllowedException {
        log("         renderToFile(" + areaName + ',' + backgroundName + ")");
        try {
            PageArea pa = p.getPageArea(areaName);
            File f = new File(generated, filename);
            if (pa.hasPenStrokes()) {
                Renderer strokeRenderer = RendererFactory.create(pa);
                if (backgroundName != null) {
                    strokeRenderer.setBackground(backgroundName);
                }
                strokeRenderer.renderToFile(f.getAbsolutePath(), dpi);
                log("   Saved " + filename);
            } else if (backgroundName != null) {
                PadUpload.copyFile(new FileInputStream(backgroundName), new FileOutputStream(f));
                log("   Copied " + filename);
            } else {
                filename = null;
            }
        } catch (NoSuchAreaException e) {
            filename = null;
        }

        return filename;
    }

    /**
     * Set or remove the named property depending whether the value is not null.
     * @param key the property name
     * @param value the property value
     * @return the replaced or removed property value
     */
    public Object setProperty(String key, String value) {
        if (value != null) {
            return properties.setProperty(key, value);
        } else {
            return properties.remove(key);
        }
    }

    /**
     * The reference must be a base-36 millisecond count. For example, "rs" is 27*36+28 = 1000 ms.
     * A null or non-base-36 reference throws NumberFormatException. Any earlier reference.xml is
     * overwritten.
     */
    protected void storeToXML() throws IOException {
        long millis = Long.parseLong(reference, 36); // 36 is base36 radix output

        File xf = new File(generated, reference + FILE_EXTENSION_PROPS);
        FileOutputStream fos = new FileOutputStream(xf);
        properties.storeToXML(fos, "Properties for request dated " + format(millis));
        fos.close();
    }

    public void setInteractionAction(String action) {
        setProperty("action", action);
    }

    public void setInteractionBaseURL(String url) {
        setProperty("Router-Interaction-BaseURL", url);
    }

    public void setInteractionImage(String imagePathName) {
        setProperty("Router-Interaction-Image", imagePathName);
    }

    public void setInteractionInstruction(String instruction) {
        setProperty("Router-Interaction-Instruction", instruction);
    }

    public void setActivityName(String newName) {
        setProperty("Router-Commit-Application-Name", newName);
    }

    public void setMessage(String message) {
        setProperty("Router-Commit-Message", message);
    }
}
