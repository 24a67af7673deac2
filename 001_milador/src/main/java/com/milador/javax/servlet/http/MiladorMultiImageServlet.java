/*
 * Renders numbered detail and validation areas for each page of a pen submission, walks the
 * validation images one at a time across pages, and attaches the results to a mail message. onPGC
 * sets a cursor of page 1 and validation -1 in the properties, then the parent servlet renders
 * each page through this renderPage, which records each area's file name under a key of page
 * address, prefix and index. hasNextValidation moves the cursor (properties "ip" and "iv") and
 * fills the interaction image, instruction and default. onInteraction stores each answer before
 * the parent moves the walk on. All of this state lives in the per-reference properties that the
 * parent loads and stores.
 */
package com.milador.javax.servlet.http;

import com.milador.api.APIException;
import com.milador.api.NoSuchAreaException;
import com.milador.api.NotAllowedException;
import com.milador.api.Page;
import com.milador.api.PageException;
import com.milador.api.Pen;
import com.milador.api.RenderException;
import com.milador.utility.MailMessage;
import com.milador.utility.PadUpload;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A Servlet that generates any number of (detail and validation) images from multiple forms
 * and collects validations.
 * @see com.milador.utility.MailMessage
 */
public class MiladorMultiImageServlet extends MiladorValidationServlet {

    /**
     * Set to "true" once any page renders at least one validation image; nothing here sets it back
     * to false.
     */
    public static final String KEY_HAS_VALIDATIONS = "validations";

    /**
     * Property key common naming prefix of all form (or patient) details.
     */
    public static final String KEY_DETAILS_PREFIX = "Details_";
    /**
     * Property key common naming prefix of all pen-drawn signatures (validations).
     */
    public static final String KEY_VALIDATE_PREFIX = "Validate_";
    /**
     * Property key common naming prefix of all pen-drawn signature values (validation values).
     */
    public static final String KEY_VALIDATION_VALUE_PREFIX = "Value_";

    /**
     * Property key for the index of the current paper form (or patient) undergoing interaction.
     */
    public static final String KEY_INDEX_PAGE = "ip";

    /**
     * Property key for the index (0-based) of the current element of interaction on the current page undergoing interaction.
     */
    public static final String KEY_INDEX_VALIDATION = "iv";

    /**
     * Holds the millisecond time of the latest answered validation.
     */
    public static final String KEY_TIMESTAMP_VALIDATION = "timestamp.validation";

    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 6164641013350998062L;

    /**
     * Looks up the name in the generated directory and returns whether that file exists. An
     * existing file is recorded in fileAttachments and added as a PNG body part; the stream opened
     * for it goes to the mail message and is not closed here.
     */
    protected boolean attachImage(MailMessage mm, HashMap<String, File> fileAttachments, String filename) throws MessagingException, IOException {
        File f = new File(generated, filename);
        log("   attachImage(" + filename + ")=" + f.exists());
        if (f.exists()) {
            fileAttachments.put(filename, f);
            FileInputStream in = new FileInputStream(f);
            mm.addBodyAttachmentFile(in, filename, "image/png");
        }
        return f.exists();
    }

    /**
     * Reads stored file names for indexes 0, 1, 2 and so on, under keys like "A1-Details_0", and
     * stops at the first index with no name. A gap in the numbering therefore hides every later
     * image.
     */
    protected void attachImages(MailMessage mm, HashMap<String, File> fileAttachments, String pageAddress, String areaNamePrefix) throws MessagingException, IOException {
        String fn;
        int imageIndex = 0;
        do {
            fn = getProperty(getKey(pageAddress, areaNamePrefix, imageIndex));
            if (fn != null) {
                attachImage(mm, fileAttachments, fn);
            }
            imageIndex++;
        } while (fn != null);
    }

    /**
     * Attaches the page image that the parent's renderPage stored under the bare page address,
     * then the page's detail images, then its validation images.
     */
    protected void attachPage(MailMessage mm, HashMap<String, File> fileAttachments, String pageAddress) throws MessagingException, IOException {
        String filename = getProperty(pageAddress);
        log("attachPage(" + filename + ')');
        attachImage(mm, fileAttachments, filename);
        attachImages(mm, fileAttachments, pageAddress, KEY_DETAILS_PREFIX);
        attachImages(mm, fileAttachments, pageAddress, KEY_VALIDATE_PREFIX);
    }

    /**
     * Pages are found through "pageaddress_1", "pageaddress_2" and so on, and the walk ends at the
     * first missing number.
     */
    protected void attachPages(MailMessage mm, HashMap<String, File> fileAttachments) throws MessagingException, IOException {
        int pageIndex = 1;
        String pa = null;
        do {
            pa = getPageAddress(pageIndex);
            if (pa != null) {
                attachPage(mm, fileAttachments, pa);
            }
            pageIndex++;
        } while (pa != null);
    }

    /**
     * Confirms the ASH processing, then answers as the Validation servlet does.
     */
    @Override
    protected void doRespond(HttpServletRequest request, HttpServletResponse response, int responseCode) throws ServletException, IOException {
        setAshConfirmation(request);
        super.doRespond(request, response, responseCode);
    }

    @Override
    protected String getAshName() {
        return getServletContext().getServletContextName();
    }

    protected static BufferedImage getBufferedImage(Properties props, String key) {
        BufferedImage image = null;

        return image;
    }

    /**
     * Page "A1", prefix "Validate_" and index 2 give "A1-Validate_2".
     */
    protected static String getCommonName(String page, String areaPrefix, int areaIndex) {
        return page + '-' + areaPrefix + areaIndex;
    }

    protected String getFilename(String pageAddress, String areaPrefix, int areaIndex) {
        // Puts the request reference in front and the image extension after; reference "k3x", page
        // "A1", "Details_", 0 gives "k3x_A1-Details_0.png" with the default extension.
        return getCommonName(getReference() + '_' + pageAddress, areaPrefix, areaIndex) + imageFileExtension;
    }

    /**
     * Gives the same name as getFilename with the validation prefix, but without the image
     * extension.
     */
    protected String getValidationFilename(String pageAddress, int areaIndex) {
        return getCommonName(getReference() + '_' + pageAddress, KEY_VALIDATE_PREFIX, areaIndex);
    }

    /**
     * Property keys leave out the reference, because each properties set already belongs to a
     * single reference.
     */
    protected static String getKey(String pageAddress, String areaPrefix, int areaIndex) {
        return getCommonName(pageAddress, areaPrefix, areaIndex);
    }

    protected static String getValidationKey(String pageAddress, int validationIndex) {
        return getCommonName(pageAddress, KEY_VALIDATE_PREFIX, validationIndex);
    }

    protected String getPageAddress(int pageIndex) {
        return getProperty("pageaddress_" + pageIndex);
    }

    @Override
    protected boolean hasNextValidation() {
        // The cursor is kept as strings, so parseInt throws if onPGC has not set it for this
        // reference.
        int pageIndex = Integer.parseInt(getProperty(KEY_INDEX_PAGE));
        // Looks one step ahead: after onPGC's -1, the first check is at index 0.
        int validationIndex = Integer.parseInt(getProperty(KEY_INDEX_VALIDATION)) + 1;
        String pageAddress = getPageAddress(pageIndex);
        String areaName = getProperty(getValidationKey(pageAddress, validationIndex));
        // With no validation at this index, only the next page's index 0 is tried, so a page with
        // no validation images ends the walk even when later pages have some.
        if (areaName == null) {
            pageIndex++;
            pageAddress = getPageAddress(pageIndex);
            validationIndex = 0;
            areaName = getProperty(getValidationKey(pageAddress, validationIndex));
        }
        // The cursor and interaction fields are written before the result is known, so they point
        // at the checked position even when false is returned.
        setProperty(KEY_INDEX_PAGE, Integer.toString(pageIndex));
        setProperty(KEY_INDEX_VALIDATION, Integer.toString(validationIndex));
        // Points at the copy that renderImages placed in the graphics directory, under the same
        // file name.
        setInteractionImage("graphics/" + getFilename(pageAddress, KEY_VALIDATE_PREFIX, validationIndex));
        setInteractionInstruction(getAbstractInteractionInstruction(pageIndex, validationIndex));
        setProperty("Router-Interaction-Default", getAbstractValidationValue(pageIndex, validationIndex));

        log("   hasNextValidation(" + pageAddress + ',' + validationIndex + ")=" + (areaName != null));

        if (areaName != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onInteraction(HttpServletRequest request, long key, String action, String value) throws ServletException, IOException {
        // A null value skips the whole call, so the cursor does not move and the properties are
        // not stored.
        if (value != null) {
            int ip = Integer.parseInt(getProperty(KEY_INDEX_PAGE));
            int iv = Integer.parseInt(getProperty(KEY_INDEX_VALIDATION));
            String pageAddress = getPageAddress(ip);
            // Stores the answer under "<page>-Value_<iv>" for the validation shown, before the
            // parent's walk moves the cursor on.
            setProperty(getKey(pageAddress, KEY_VALIDATION_VALUE_PREFIX, iv), value);
            setProperty(KEY_TIMESTAMP_VALIDATION, String.valueOf(System.currentTimeMillis()));
            super.onInteraction(request, key, action, value);
        }
    }

    /**
     * Starts the validation cursor before the first validation of page 1, then does the
     * Validation servlet's work.
     */
    @Override
    public void onPGC(HttpServletRequest request, Pen pen, String itemName) throws ServletException, IOException, APIException {
        // Starts at -1 so that the first hasNextValidation lands on index 0 of page 1.
        setProperty(KEY_INDEX_PAGE, "1");
        setProperty(KEY_INDEX_VALIDATION, "-1");
        super.onPGC(request, pen, itemName);
    }

    /**
     * Renders areas "<prefix>0", "<prefix>1" and so on at 85 dpi with no background, until one
     * gives no file because it has no strokes or does not exist. Validation images are also copied
     * into graphics to serve as interaction images. Returns whether any area rendered.
     */
    protected boolean renderImages(Page p, int pageIndex, String areaNamePrefix) throws RenderException, NoSuchAreaException, PageException, FileNotFoundException, IOException,
            NotAllowedException {
        String fn;
        int areaIndex = 0;
        boolean hasImage = false;
        String filename;
        String pageAddress = p.getPageAddress();
        log("   renderImages(" + areaNamePrefix + areaIndex + ")");
        do {
            filename = getFilename(pageAddress, areaNamePrefix, areaIndex);
            fn = renderToFile(p, null, filename, areaNamePrefix + areaIndex, 85.0);
            if (fn != null) {
                hasImage = true;
                setProperty(getKey(pageAddress, areaNamePrefix, areaIndex), fn);
                if (KEY_VALIDATE_PREFIX.equals(areaNamePrefix)) {
                    PadUpload.copyFile(new File(generated, fn), new File(graphics, fn));
                }
            }
            areaIndex++;
        } while (fn != null);
        return hasImage;
    }

    @Override
    protected void renderPage(Pen pen, Page p, int pageIndex, String bgName) throws RenderException, NoSuchAreaException, PageException, FileNotFoundException, IOException, NotAllowedException {
        // The parent first renders the whole page and records "pageaddress_N", which attachPages
        // and the validation walk rely on.
        super.renderPage(pen, p, pageIndex, bgName);

        String pa = p.getPageAddress();
        // When a "T_Background_<page address>" file exists, the page's drawing area is also
        // rendered at 400 dpi over it, under a "T_"-prefixed name that is not recorded in the
        // properties.
        File rsBg = new File(backgrounds, "T_Background_" + pa + FILE_EXTENSION_IMAGE);
        if (rsBg.exists()) {
            String filename = getFilename(p, "T_");
            renderToFile(p, rsBg.getAbsolutePath(), filename, getAbstractPageAreaName(p, pageIndex), 400.0);
        }

        renderImages(p, pageIndex, KEY_DETAILS_PREFIX);
        // Only validation images set the flag; detail images do not.
        boolean hasImages = renderImages(p, pageIndex, KEY_VALIDATE_PREFIX);

        if (hasImages) {
            setProperty(KEY_HAS_VALIDATIONS, Boolean.TRUE.toString());
        }
    }
}
