package com.milador.api.core;

import com.milador.patterncore.MalformedPageAddressException;
import com.milador.patterncore.PageAddress;
import com.milador.patterncore.pad.PadException;
import com.milador.patterncore.pad.PadLayout;
import com.milador.patterncore.pad.PadLicense;
import com.milador.patterncore.pad.PadPage;
import com.milador.patterncore.pad.PadParser;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Queries on PAD files. A page is found by its page address as the PAD's kind maps it
 * (ExtendedPadParser). Methods taking a path give IllegalValueException for a PAD file that cannot
 * be read (except getPadLicenseAddress, which gives its PadException); those taking a stream give
 * PadException. Application info is given as "name=value" entries of the attributes.
 */
public class PadFileUtility {

	private PadFileUtility() {
	}

	/**
	 * @return the page addresses of the PAD's pages when its first page has the given address
	 */
	public static String[] getPageAddresses(String strFirstPage, String padFilePath)
			throws IllegalValueException, MalformedPageAddressException {
		PageAddress firstPage = new PageAddress(strFirstPage);
		return pageAddresses(firstPage, parse(padFilePath).getPages().size());
	}

	/**
	 * @return the page addresses of the PAD's pages, from its own first page
	 */
	public static String[] getPageAddresses(InputStream in)
			throws IllegalValueException, MalformedPageAddressException, PadException {
		PadParser padParser = new PadParser(in);
		return pageAddresses(padParser.getFirstPage(), padParser.getPages().size());
	}

	/**
	 * @return the number of page addresses a licence for the PAD covers when its first page has the
	 *         given address: one per page
	 */
	public static int getNumberOfLicensePages(String strFirstPage, String padFilePath)
			throws IllegalValueException, MalformedPageAddressException {
		return getPageAddresses(strFirstPage, padFilePath).length;
	}

	/**
	 * @return the number of page addresses a licence for the PAD covers: one per page
	 */
	public static int getNumberOfLicensePages(InputStream in)
			throws IllegalValueException, MalformedPageAddressException, PadException {
		return getPageAddresses(in).length;
	}

	/**
	 * @return the page's own attributes as "name=value"
	 */
	public static String[] getPageApplicationInfo(String strPageAddress, String strPadFile)
			throws IllegalValueException, MalformedPageAddressException {
		return entries(page(strPageAddress, parse(strPadFile)).getPageAttributes());
	}

	/**
	 * @return the "application" attributes of the page's user areas, in document order
	 */
	public static String[] getPageUserAreaApplicationInfo(String strPageAddress, String strPadFile)
			throws IllegalValueException, MalformedPageAddressException {
		List applications = new ArrayList();
		Iterator i = page(strPageAddress, parse(strPadFile)).getUserAreas();
		while (i.hasNext()) {
			String application = ((PadParserArea) i.next()).getAttribute("application");
			if (application != null) {
				applications.add(application);
			}
		}
		return (String[]) applications.toArray(new String[applications.size()]);
	}

	/**
	 * @return left and top of the page's user area of the application
	 */
	public static int[] getUserAreaPosition(String strPageAddress, String strPadFile, String strApplication)
			throws IllegalValueException, MalformedPageAddressException {
		PadParserArea area = userArea(strPageAddress, strPadFile, strApplication);
		return new int[] {area.getPadArea().getLeft(), area.getPadArea().getTop()};
	}

	/**
	 * @return left, top, width and height of the page's user area of the application
	 */
	public static int[] getUserAreaInfo(String strPageAddress, String strPadFile, String strApplication)
			throws IllegalValueException, MalformedPageAddressException {
		PadParserArea area = userArea(strPageAddress, strPadFile, strApplication);
		return new int[] {area.getPadArea().getLeft(), area.getPadArea().getTop(), area.getPadArea().getWidth(),
				area.getPadArea().getHeight()};
	}

	/**
	 * @return the page's pidgets and compact pen pidgets (those of its groups included) as the
	 *         PAD's areas (PadPidget, PadCompactPenPidget)
	 */
	public static List getPagePidgetInfo(String strPageAddress, String strPadFile)
			throws IllegalValueException, MalformedPageAddressException {
		List pidgets = new ArrayList();
		Iterator i = page(strPageAddress, parse(strPadFile)).getPidgets();
		while (i.hasNext()) {
			pidgets.add(((PadParserArea) i.next()).getPadArea());
		}
		return pidgets;
	}

	/**
	 * @return the attributes common to the pages of the PAD that holds the page, as "name=value"
	 */
	public static String[] getFormApplicationInfo(String strPageAddress, String strPadFile)
			throws IllegalValueException, MalformedPageAddressException {
		return entries(page(strPageAddress, parse(strPadFile)).getPagesAttributes());
	}

	/**
	 * @return the background image of the page's layout, null if it has none
	 */
	public static String getBackgroundImageForPage(String strPageAddress, String strPadFile)
			throws IllegalValueException, MalformedPageAddressException {
		return page(strPageAddress, parse(strPadFile)).getPadPage().getLayout().getImage();
	}

	/**
	 * @return width and height of the page's layout
	 */
	public static int[] getPageDimensions(String strPageAddress, String strPadFile)
			throws IllegalValueException, MalformedPageAddressException {
		PadLayout layout = page(strPageAddress, parse(strPadFile)).getPadPage().getLayout();
		return new int[] {layout.getWidth(), layout.getHeight()};
	}

	/**
	 * @return the background images of the PAD's pages, each once, in page order
	 */
	public static String[] getBackgroundImageNamesFromPad(InputStream padIn)
			throws IllegalValueException, MalformedPageAddressException, PadException {
		LinkedHashSet images = new LinkedHashSet();
		for (Iterator i = new PadParser(padIn).getPages().iterator(); i.hasNext();) {
			String image = ((PadPage) i.next()).getLayout().getImage();
			if (image != null) {
				images.add(image);
			}
		}
		return (String[]) images.toArray(new String[images.size()]);
	}

	/**
	 * @return the page address of the paper licence of the PAD that holds the page, "" if it has
	 *         none
	 */
	public static String getPadLicenseAddress(String strPageAddress, String strPadFile)
			throws IllegalValueException, MalformedPageAddressException, PadException {
		PageAddress pageAddress = new PageAddress(strPageAddress);
		PadParser padParser = new PadParser(new File(strPadFile));
		ExtendedPadParserFactory.create(padParser).getPadParserPage(pageAddress);
		return licenseAddress(padParser);
	}

	/**
	 * @return the page address of the PAD's paper licence, "" if it has none
	 */
	public static String getLicenseAddressFromPad(InputStream padIn) throws PadException {
		return licenseAddress(new PadParser(padIn));
	}

	/**
	 * @return the attributes common to the PAD's pages as "name=value"
	 */
	public static String[] getFormApplicationInfoFromPad(InputStream in)
			throws IllegalValueException, MalformedPageAddressException, PadException {
		return entries(new PadParser(in).getAttributes());
	}

	private static PadParser parse(String padFilePath) throws IllegalValueException {
		try {
			return new PadParser(new File(padFilePath));
		} catch (PadException e) {
			throw new IllegalValueException("Cannot read PAD file " + padFilePath + ": " + e.getMessage(), e);
		}
	}

	/**
	 * The page that the address has in the PAD.
	 */
	private static PadParserPage page(String strPageAddress, PadParser padParser)
			throws IllegalValueException, MalformedPageAddressException {
		return ExtendedPadParserFactory.create(padParser).getPadParserPage(new PageAddress(strPageAddress));
	}

	private static PadParserArea userArea(String strPageAddress, String strPadFile, String strApplication)
			throws IllegalValueException, MalformedPageAddressException {
		Iterator i = page(strPageAddress, parse(strPadFile)).getUserAreas();
		while (i.hasNext()) {
			PadParserArea area = (PadParserArea) i.next();
			if (strApplication.equals(area.getAttribute("application"))) {
				return area;
			}
		}
		throw new IllegalValueException("No user area of application " + strApplication + " on page " + strPageAddress);
	}

	private static String[] pageAddresses(PageAddress firstPage, int numberOfPages) {
		String[] addresses = new String[numberOfPages];
		for (int i = 0; i < numberOfPages; i++) {
			addresses[i] = new PageAddress(firstPage.longValue() + i).toString();
		}
		return addresses;
	}

	private static String[] entries(Map attributes) {
		String[] entries = new String[attributes.size()];
		int n = 0;
		for (Iterator i = attributes.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			entries[n++] = entry.getKey() + "=" + entry.getValue();
		}
		return entries;
	}

	private static String licenseAddress(PadParser padParser) {
		for (Iterator i = padParser.getLicenses().iterator(); i.hasNext();) {
			PadLicense license = (PadLicense) i.next();
			if (license.getType() != PadLicense.LICENSE_TYPE_CORE) {
				return license.getAddress();
			}
		}
		return "";
	}
}
