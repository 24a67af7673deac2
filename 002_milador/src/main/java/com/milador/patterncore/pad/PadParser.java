/*
 * Parses a PAD XML document once, in the constructor, and keeps the result for the getters. read
 * checks the root element and its name, type and firstPage attributes, then walks the root's
 * children in order, collecting licences, common attributes and pages. readPage builds each page
 * from its layout, attributes, templates and areas. Each required value goes through attribute or
 * number, so a missing or non-integer value stops the parse with a PadException naming its element
 * path.
 */
package com.milador.patterncore.pad;

import com.milador.patterncore.MalformedPageAddressException;
import com.milador.patterncore.PageAddress;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads a PAD (form description) with DOM: the root &lt;pad name= type= firstPage=&gt;, its
 * &lt;license&gt; elements, its common &lt;attribute name= value=&gt; elements and its &lt;page&gt;
 * elements in page order. Elements of other names are skipped. A malformed PAD gives a
 * PadException whose message names the element or attribute, e.g. "no &lt;pad/page/@name&gt; in
 * file".
 */
public class PadParser {

	/**
	 * Filled by read while the constructor runs; the getters hand out these same collections, not
	 * copies, so a caller's changes show in the parser.
	 */
	private String name;
	private String type;
	private PageAddress firstPage;
	private List licenses = new ArrayList();
	private Map attributes = new LinkedHashMap();
	private List pages = new ArrayList();

	/**
	 * The stream is closed in the finally block even when read throws; an IOException from opening
	 * or closing becomes a PadException naming the file.
	 */
	public PadParser(File padFile) throws PadException {
		try {
			InputStream in = new FileInputStream(padFile);
			try {
				read(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new PadException("cannot read PAD file " + padFile + ": " + e, e);
		}
	}

	/**
	 * This constructor does not close the stream itself.
	 */
	public PadParser(InputStream in) throws PadException {
		read(in);
	}

	/** The PAD's name. */
	public String getName() {
		return name;
	}

	/** The PAD's kind (e.g. form, repeated, continuous, pod). */
	public String getType() {
		return type;
	}

	/** The page address of page 0; page i has the address firstPage + i. */
	public PageAddress getFirstPage() {
		return firstPage;
	}

	/** The PadLicenses in document order. */
	public List getLicenses() {
		return licenses;
	}

	/** The attributes common to all pages, name to value (Strings), in document order. */
	public Map getAttributes() {
		return attributes;
	}

	/** The PadPages in page order. */
	public List getPages() {
		return pages;
	}

	private void read(InputStream in) throws PadException {
		Element pad;
		try {
			// All three failure kinds of DOM parsing are rewrapped, so read reports each of them
			// as a PadException.
			pad = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		} catch (SAXException e) {
			throw new PadException("not a PAD: " + e.getMessage(), e);
		} catch (IOException e) {
			throw new PadException("cannot read PAD: " + e, e);
		} catch (ParserConfigurationException e) {
			throw new PadException("cannot read PAD: " + e, e);
		}
		// Only the root's name is checked here; a root with another name stops before any
		// attribute is read.
		if (!pad.getNodeName().equals("pad")) {
			throw new PadException("no <pad> in file");
		}
		name = attribute(pad, "name");
		type = attribute(pad, "type");
		String firstPageText = attribute(pad, "firstPage");
		// The text must parse as a PageAddress; e.g. "1.2" has too few parts and gives "bad
		// <pad/@firstPage> value: 1.2".
		try {
			firstPage = new PageAddress(firstPageText);
		} catch (MalformedPageAddressException e) {
			throw new PadException(bad(pad, "firstPage"), e);
		}
		NodeList children = pad.getChildNodes();
		// Children are matched by node name without a node-type check; text and comment nodes have
		// names such as #text, so they match no branch and are skipped.
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			String childName = child.getNodeName();
			if (childName.equals("license")) {
				try {
					licenses.add(PadLicense.read(child));
				} catch (ParseException e) {
					throw new PadException("bad date in <" + path(child) + ">: " + e.getMessage(), e);
				}
			} else if (childName.equals("attribute")) {
				// A repeated name replaces the earlier value but keeps the position of its first
				// occurrence in the map.
				readAttribute((Element) child, attributes);
			} else if (childName.equals("page")) {
				pages.add(readPage((Element) child));
			}
		}
	}

	/**
	 * A page needs a name and a layout element; if several layouts are given, the last one wins.
	 */
	private PadPage readPage(Element page) throws PadException {
		String pageName = attribute(page, "name");
		PadLayout layout = null;
		Map pageAttributes = new LinkedHashMap();
		List areas = new ArrayList();
		List templates = new ArrayList();
		NodeList children = page.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element child = (Element) children.item(i);
			String childName = child.getNodeName();
			if (childName.equals("layout")) {
				// image is optional and stays null when absent, while width and height are
				// required integers.
				String image = child.hasAttribute("image") ? child.getAttribute("image") : null;
				layout = new PadLayout(image, number(child, "width"), number(child, "height"));
			} else if (childName.equals("attribute")) {
				readAttribute(child, pageAttributes);
			} else if (childName.equals("template")) {
				templates.add(new PadPageTemplate(number(child, "id"), attribute(child, "name"),
						attribute(child, "state"), rect(child)));
			} else if (childName.equals("pidgetgroup")) {
				List pidgets = new ArrayList();
				// getElementsByTagName collects pidget elements at any depth below the group, in
				// document order, not only its direct children.
				NodeList groupChildren = child.getElementsByTagName("pidget");
				for (int j = 0; j < groupChildren.getLength(); j++) {
					pidgets.add(pidget((Element) groupChildren.item(j)));
				}
				areas.add(new PadPidgetGroup(attribute(child, "name"), rect(child), areaAttributes(child), pidgets));
			} else if (childName.equals("pidget")) {
				areas.add(pidget(child));
			} else if (childName.equals("compactpenpidget")) {
				areas.add(new PadCompactPenPidget(attribute(child, "name"), rect(child), areaAttributes(child),
						number(child, "id")));
			} else if (childName.equals("drawingarea")) {
				areas.add(new PadDrawingArea(attribute(child, "name"), rect(child), areaAttributes(child)));
			} else if (childName.equals("userarea")) {
				areas.add(new PadUserArea(attribute(child, "name"), rect(child), areaAttributes(child)));
			}
		}
		// Checked after the loop, so the layout may appear anywhere among the page's children.
		if (layout == null) {
			throw new PadException("no <" + path(page) + "/layout> in file");
		}
		return new PadPage(pageName, layout, pageAttributes, areas, templates);
	}

	private static PadPidget pidget(Element pidget) throws PadException {
		return new PadPidget(attribute(pidget, "name"), rect(pidget), areaAttributes(pidget), number(pidget, "id"));
	}

	private static PadRect rect(Element area) throws PadException {
		return new PadRect(number(area, "left"), number(area, "top"), number(area, "width"), number(area, "height"));
	}

	/**
	 * The &lt;attribute&gt; children of an area.
	 */
	private static Map areaAttributes(Element area) throws PadException {
		Map map = new LinkedHashMap();
		NodeList children = area.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeName().equals("attribute")) {
				readAttribute((Element) children.item(i), map);
			}
		}
		return map;
	}

	private static void readAttribute(Element attribute, Map map) throws PadException {
		map.put(attribute(attribute, "name"), attribute(attribute, "value"));
	}

	/**
	 * A required attribute's value.
	 */
	private static String attribute(Element element, String attributeName) throws PadException {
		// hasAttribute separates a missing attribute, which fails, from one present but empty,
		// which returns the empty string.
		if (!element.hasAttribute(attributeName)) {
			throw new PadException("no <" + path(element) + "/@" + attributeName + "> in file");
		}
		return element.getAttribute(attributeName);
	}

	/**
	 * A required integer attribute's value.
	 */
	private static int number(Element element, String attributeName) throws PadException {
		String value = attribute(element, attributeName);
		try {
			// E.g. left="12px" on a pidget directly under a page gives "bad
			// <pad/page/pidget/@left> value: 12px".
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw new PadException(bad(element, attributeName));
		}
	}

	private static String bad(Element element, String attributeName) {
		return "bad <" + path(element) + "/@" + attributeName + "> value: " + element.getAttribute(attributeName);
	}

	/**
	 * The slash separated element names from the root down to a node, e.g. pad/page/pidget.
	 */
	private static String path(Node node) {
		// Recursion stops at the first non-element parent, the document node for the root, so the
		// root alone yields "pad" and a pidget in a group yields pad/page/pidgetgroup/pidget.
		Node parent = node.getParentNode();
		if (parent == null || parent.getNodeType() != Node.ELEMENT_NODE) {
			return node.getNodeName();
		}
		return path(parent) + "/" + node.getNodeName();
	}
}
