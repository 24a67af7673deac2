package com.milador.patterncore.pad;

import com.milador.patterncore.InvalidLicenseException;
import com.milador.patterncore.LicenseManager;
import com.milador.patterncore.MalformedPageAddressException;
import com.milador.patterncore.PageAddress;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represents a Pad license
 */
public class PadLicense implements Serializable {

	/**
	 * Type codes returned by getType. read maps the type attribute values core, open and paper
	 * onto them.
	 */
	public static final int LICENSE_TYPE_CORE = 1;
	public static final int LICENSE_TYPE_OPEN = 2;
	public static final int LICENSE_TYPE_PAPER = 3;

	//------------------- attribute keys ------------------------

	private static final String TYPE = "type";
	private static final String NAME = "name";
	private static final String ISSUED = "issued";
	private static final String LOCKED = "locked";

	//------------------- attribute values ------------------------

	private static final String OPEN = "open";
	private static final String CORE = "core";
	private static final String PAPER = "paper";

	//------------------- node names ------------------------
	private static final String KEY = "key";
	private static final String ADDRESS = "address";
	private static final String STARTDATE = "startDate";
	private static final String EXPIRYDATE = "expiryDate";
	private static final String PROPERTYACCESS = "propertyaccess";
	private static final String PLSCERTIFICATE = "plscertificate";
	private static final String PAPERLICENSE = "paperlicense";
	private static final String SERVICELICENSE = "servicelicense";

	//------------------- other attributes ------------------------
	private static final String CANPERSISTONCOMMIT = "canPersistOnCommit";
	private static final String SENDPAGEIMMEDIATELY = "sendPageImmediately";
	private static final String DESTINATION = "destination";
	private static final String CRYPTOID = "cryptoid";
	private static final String YES = "yes";
	/**
	 * SimpleDateFormat keeps parse state in the instance, so these shared formats are only used
	 * inside a block synchronized on the format itself. Both expect a four-digit year, a two-digit
	 * month and a two-digit day joined by hyphens.
	 */
	private static final DateFormat issuedDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");
	private static final DateFormat startAndExpiryDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");

	private PadPropertyAccess propertyAccess;
	private String key = null;
	private String destination = null;
	private String name = null;
	private PageAddress address = null;
	private Calendar issued;
	private Calendar startDate;
	private Calendar expiryDate;
	private boolean sendPageImmediately;
	private boolean locked;
	private String cryptoid;

	private boolean canPersistOnCommit = false;
	/**
	 * This stays -1 only until read assigns one of the LICENSE_TYPE constants. read throws rather
	 * than return an instance without a type.
	 */
	private int type = -1;
	private PadPlsCertificate plsCertificate = null;

	/**
	 * Returns PropertyAccess for this license
	 * 
	 * @return the PropertyAccess or null if not set
	 */
	public PadPropertyAccess getPropertyAccess() {
		return propertyAccess;
	}

	/**
	 * Returns key in text format
	 * 
	 * @return key or null if not set
	 */
	public String getKey() {
		return key;
	}

	/**
	 * Destination for this pattern
	 * 
	 * @return the destination value or null if not set
	 */
	public String getDestination() {
		return destination;
	}

	/**
	 * CryptoId to use for binary encryption
	 * 
	 * @return the cryptoId value or null if not set
	 */
	public String getCryptoid() {
		return cryptoid;
	}

	/**
	 * Get user specified name
	 * 
	 * @return the name value or null if not set
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets the page address for this license
	 * 
	 * @return the page address as a String
	 */
	public String getAddress() {
		return address.toString();
	}

	/**
	 * Convenience method to get the date the license was issued
	 * 
	 * @return the Date
	 */
	public Calendar getIssued() {
		return this.issued;
	}

	/**
	 * Convenience method to get the starting date for SERVICE licenses
	 * 
	 * @return the Date or null if not set
	 */
	public Calendar getStartDate() {
		return startDate;
	}

	/**
	 * Convenience method to get the expiry date for SERVICE licenses
	 * 
	 * @return the Date or null if not set
	 */
	public Calendar getExpiryDate() {
		return expiryDate;
	}

	/**
	 * Get value of sendPageImmediately
	 * 
	 * @return the sendPageImmediately value
	 */
	public boolean getSendPageImmediately() {
		return sendPageImmediately;
	}

	/**
	 * Get value of 'locked'
	 * 
	 * @return the 'locked' value
	 */
	public boolean getLocked() {
		return locked;
	}

	/**
	 * Get value of canPersistOnCommit
	 * 
	 * @return the 'canPersistOnCommit' value
	 */
	public boolean getPersist() {
		return canPersistOnCommit;
	}

	/**
	 * What kind of service license is it CORE, OPEN or PAPER
	 * 
	 * @return the 'type' value
	 */
	public int getType() {
		return type;
	}

	/**
	 * Get value of the plscertificate
	 * 
	 * @return the plsCertificate
	 */
	public PadPlsCertificate getPlsCertificate() {
		return plsCertificate;
	}

	/*-------------------------------------------------------------------
	 * 
	 * Factory and related methods
	 * 
	 *-------------------------------------------------------------------
	 */

	/**
	 * Instances are created through {@link #read(Node)}.
	 */
	private PadLicense() {
	}

	/**
	 * Read in a pad service license from a XML element.
	 * 
	 * @param instance
	 *            The instance to read into.
	 * @param serviceLicenseNode
	 *            The element to read from.
	 */
	private static void readServiceLicense(
			PadLicense instance,
			Node serviceLicenseNode) throws PadException {
		// get propertyaccess and plscertificate
		NodeList childNodeList = serviceLicenseNode.getChildNodes();
		int numberOfChildNodes = childNodeList.getLength();
		// Only direct children are scanned. If an element repeats, the last one wins.
		for (int i = 0; i < numberOfChildNodes; i++) {
			Node childNode = childNodeList.item(i);
			String childNodeName = childNode.getNodeName();
			if (childNodeName.equals(PROPERTYACCESS)) {
				instance.propertyAccess = PadPropertyAccess.read(childNode);
			} else if (childNodeName.equals(PLSCERTIFICATE)) {
				instance.plsCertificate = PadPlsCertificate.read(childNode);
			} 
		}

		// sendPageImmediately and canPersistOnCommit are required attributes. Only the exact value
		// "yes" makes either true, and anything else gives false. destination and cryptoid are
		// optional and stay null when absent.
		NamedNodeMap attributeMap = serviceLicenseNode.getAttributes();
		// get sendpageimmediately
		Node sendPageAttribute = attributeMap.getNamedItem(SENDPAGEIMMEDIATELY);
		instance.sendPageImmediately = sendPageAttribute.getNodeValue().equals(
				YES);
		// get canPersistOnCommit
		Node persistsAttribute = attributeMap.getNamedItem(CANPERSISTONCOMMIT);
		instance.canPersistOnCommit = persistsAttribute.getNodeValue().equals(
				YES);

		// get destination
		Node destinationAttribute = attributeMap.getNamedItem(DESTINATION);
		if (destinationAttribute != null) {
			instance.destination = destinationAttribute.getNodeValue();
		}

		// get cryptoid
		Node cryptoidAttribute = attributeMap.getNamedItem(CRYPTOID);
		if (cryptoidAttribute != null) {
			instance.cryptoid = cryptoidAttribute.getNodeValue();
		}
	}

	/**
	 * Read in a paper license from a XML element.
	 * 
	 * @param instance
	 *            The instance to read into.
	 * @param paperLicenseNode
	 *            The element to read from.
	 */
	private static void readPaperLicense(
			PadLicense instance,
			Node paperLicenseNode) throws PadException {
		// The address attribute is optional. The key attribute is required.
		NamedNodeMap attributeMap = paperLicenseNode.getAttributes();
		Node addressAttribute = attributeMap.getNamedItem(ADDRESS);
		// get address of the pattern this license is for.
		if (addressAttribute != null) {
			try {
				instance.address = new PageAddress(addressAttribute
						.getNodeValue());
			} catch (MalformedPageAddressException ex) {
				ex.printStackTrace();
			} catch (DOMException ex) {
				ex.printStackTrace();
			}
		}

		// check license key
		Node keyAttribute = attributeMap.getNamedItem(KEY);
		try {
			// Decoding the key both validates it and yields its page address, and the key is
			// stored only once it decodes. An invalid key becomes a PadException naming the
			// attribute path.
			PageAddress pa = LicenseManager.licenseToPageAddress(keyAttribute
					.getNodeValue());
			instance.key = keyAttribute.getNodeValue();
			// if we have an address, check that it matches license address
			if (instance.address != null && !instance.address.equals(pa)) {
				throw new PadException(getAttributePath(
						paperLicenseNode,
						ADDRESS)
						+ "="
						+ instance.address
						+ " key must match "
						+ getAttributePath(paperLicenseNode, KEY)
						+ "="
						+ pa
						+ " key");
			}
		} catch (InvalidLicenseException e) {
			throw new PadException(getAttributePath(paperLicenseNode, KEY)
					+ " not valid", e);
		}
	}

	/**
	 * Builds a <em>pathname</em> for an XML node. The pathname is a
	 * <em>slash</em> separated sequence of element names in correct order.
	 * 
	 * @param node
	 *            the node
	 * @return the path or null if the node is not an element
	 */
	private static String getNodePath(Node node) {
		// Recursion stops at the first ancestor that is not an element, normally the Document, so
		// the path starts at the root element. For example, a license element under pad gives
		// pad/license.
		if (node == null || node.getNodeType() != Node.ELEMENT_NODE) {
			return null;
		}
		String parentPath = getNodePath(node.getParentNode());
		if (parentPath == null) {
			return node.getNodeName();
		}
		return parentPath + "/" + node.getNodeName();
	}

	/**
	 * Builds a <em>pathname</em> for an XML sub element. The pathname is a
	 * <em>slash</em> separated sequence of element names in correct order.
	 * 
	 * @param node
	 *            the node
	 * @param subElement
	 *            the name of the sub element
	 * @return the path
	 */
	private static String getNodePath(Node node, String subElement) {
		return '<' + getNodePath(node) + '/' + subElement + '>';
	}

	/**
	 * Builds a <em>pathname</em> for an XML attribute. The pathname is a
	 * <em>slash</em> separated sequence of element names in correct order.
	 * 
	 * @param node
	 *            the node
	 * @param attribute
	 *            the name of the attribute
	 * @return the path
	 */
	private static String getAttributePath(Node node, String attribute) {
		// For example <pad/license/@type>, as used in error messages.
		return '<' + getNodePath(node) + "/@" + attribute + '>';
	}

	/**
	 * Gets the first XML element with the given name below a parent element.
	 * 
	 * @param parent
	 *            The parent element.
	 * @param elementName
	 *            The name of the child element.
	 * @return The child element.
	 * @throws PadException
	 *             if no such element exists
	 */
	private static Node getSubElement(Node parent, String elementName)
			throws PadException {
		Element e = (Element) parent;
		// getElementsByTagName searches all descendants in document order, not only direct
		// children, so a deeper element with the same name also matches. The cast requires parent
		// to be an Element.
		NodeList children = e.getElementsByTagName(elementName);
		if (children.getLength() < 1) {
			throw new PadException("no "
					+ getNodePath(parent, elementName)
					+ " in file");
		}
		return children.item(0);
	}

	/**
	 * Read in the pad license record from a XML element.
	 * 
	 * @param node
	 *            The license element.
	 * 
	 * @return The PadLicense instance.
	 * 
	 * @throws ParseException
	 *             if a date cannot be parsed
	 * @throws PadException
	 *             if the license is malformed
	 */
	public static PadLicense read(Node node) throws PadException, ParseException {
		// Attributes are read first and the type-specific sub elements last, so the type is known
		// before choosing which sub elements to read.
		PadLicense instance = new PadLicense();
		NamedNodeMap attributeMap = node.getAttributes();
		// get 'locked' attribute
		Node lockedAttribute = attributeMap.getNamedItem(LOCKED);
		// locked is required. Only the exact value "yes" sets it.
		instance.locked = lockedAttribute.getNodeValue().equals("yes");

		// get 'name' attribute
		Node nameAttribute = attributeMap.getNamedItem(NAME);
		if (nameAttribute != null) {
			instance.name = nameAttribute.getNodeValue();
		}
		// get 'type' attribute

		Node typeAttribute = attributeMap.getNamedItem(TYPE);
		String typeString = typeAttribute.getNodeValue();
		// Type values are matched case-sensitively. An unknown value is rejected here, before any
		// dates are parsed.
		if (typeString.equals(OPEN)) {
			instance.type = LICENSE_TYPE_OPEN;
		} else if (typeString.equals(PAPER)) {
			instance.type = LICENSE_TYPE_PAPER;
		} else if (typeString.equals(CORE)) {
			instance.type = LICENSE_TYPE_CORE;
		} else {
			throw new PadException("bad "
					+ getAttributePath(node, TYPE)
					+ " value: "
					+ typeString);
		}

		// get issue date
		Node issuedAttribute = attributeMap.getNamedItem(ISSUED);

		Node startDateAttribute = attributeMap.getNamedItem(STARTDATE);

		Node expiryDateAttribute = attributeMap.getNamedItem(EXPIRYDATE);

		// issued is required for every type. A date the format can't parse throws ParseException
		// out of read.
		instance.issued = Calendar.getInstance();

		synchronized (issuedDateFormat){
		    instance.issued.setTime(issuedDateFormat.parse(issuedAttribute.getNodeValue()));
		}
		
		// CORE licenses ignore startDate and expiryDate. For the other types each date is optional
		// and stays null when absent.
		if (instance.type != LICENSE_TYPE_CORE) {
			if (startDateAttribute != null) {
			  instance.startDate = Calendar.getInstance();
			  synchronized (startAndExpiryDateFormat){
			      instance.startDate.setTime(startAndExpiryDateFormat.parse(startDateAttribute
				      .getNodeValue()));			      			      
			  }
			}
			
			if (expiryDateAttribute != null) {
			  instance.expiryDate = Calendar.getInstance();
			  synchronized (startAndExpiryDateFormat){
			      instance.expiryDate.setTime(startAndExpiryDateFormat.parse(expiryDateAttribute
				      .getNodeValue()));
			  }
			}
		}

		switch (instance.getType()) {
		case PadLicense.LICENSE_TYPE_CORE:
			readServiceLicense(instance, getSubElement(
					node,
					SERVICELICENSE));
			break;
		// OPEN licenses need both a paperlicense and a servicelicense element. A missing one makes
		// getSubElement throw PadException.
		case PadLicense.LICENSE_TYPE_OPEN:
			readPaperLicense(instance, getSubElement(node, PAPERLICENSE));
			readServiceLicense(instance, getSubElement(
					node,
					SERVICELICENSE));
			break;
		case PadLicense.LICENSE_TYPE_PAPER:
			readPaperLicense(instance, getSubElement(node, PAPERLICENSE));
			break;
		default:
			throw new PadException("unknown license type: "
					+ instance.getType());
		}

		return instance;
	}

	/**
	 * A missing date prints as a placeholder instead of failing.
	 */
	private String fmt(Calendar c, DateFormat fmt) {
		if (c == null) {
			return "<not specified>";
		}
		return fmt.format(c.getTime());
	}

	/**
	 * Method toString.
	 * 
	 * @return String
	 */
	public String toString() {
		String retVal = "";
		// Both formats are locked because fmt uses each of them. Any other code holding both locks
		// must take them in this order, issued first. read only ever holds one at a time.
		synchronized (issuedDateFormat){
		  synchronized (startAndExpiryDateFormat){
		      retVal = "type = "
		        + getType()
		        + "\n"
		        + "name = "
                + getName()
                + "\n"
                + "issued = "
                + fmt(getIssued(), issuedDateFormat)
                + "\n"
                + "locked = "
                + getLocked()
                + "\n"
                + "startDate = "
                + fmt(getStartDate(), startAndExpiryDateFormat)
                + "\n"
                + "expiryDate = "
                + fmt(getExpiryDate(), startAndExpiryDateFormat)
                + "\n"
                + "key = "
                + getKey()
                + "\n"
                + "destination = "
                + getDestination()
                + "\n"
                + "cryptoid = "
                + getCryptoid()
                + "\n"
                + "canPersistOnCommit = "
                + getPersist()
                + "\n"
                + "sendPageImmediately = "
                + getSendPageImmediately()
                + "\n"
                + "PlsCertificate = "
                + getPlsCertificate()
                + "\n"
                + "propertyAccess = "
                + getPropertyAccess();
		  }		
		}
		return retVal;
	}
}
