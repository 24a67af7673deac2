package com.milador.api.core;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

/**
 * A pen: the data of one pen request or PGC file, its pages and the answers to the pen. PenImpl
 * implements it; {@link PenHome} creates it.
 */
public interface Pen extends com.milador.api.Pen {

	/** @return the text page addresses of the pages, style pages left out */
	Iterator getPageAddresses();

	/** @return the ids (Short) of the properties the pen sent */
	Iterator getPropertyIds();

	/** @return one pen per page address, with all properties */
	Iterator split();

	/** @return one pen per page address, with the mandatory and the given properties */
	Iterator split(short[] propertyIds);

	/** @return one pen per given (page or superset) address that holds pages */
	Iterator split(String pageAddresses[]) throws IllegalValueException;

	/** @return one pen per given address that holds pages, with the mandatory and the given properties */
	Iterator split(String pageAddresses[], short[] propertyIds) throws IllegalValueException;

	void setApplicationName(String applicationName) throws NotAllowedException, IllegalValueException;

	boolean hasStandardizedServiceLicense();

	/** Writes the pen data (PGC) and closes the stream. */
	void write(OutputStream os) throws IOException;

	/** Asks that the page be persisted on commit. */
	void persistPage(String pageAddressString) throws FormatException;

	String getMagicBoxPage();

	/** @return the id of the pidget that triggered the request */
	short getMagicBoxId();

	Iterator getPages() throws PageException;

	/** @param skipEmpty false to include the empty pages of a print-on-demand PAD */
	Iterator getPages(boolean skipEmpty) throws PageException;

	Page getPage(String pageAddressString) throws PageException, NoSuchPageException, FormatException, IllegalValueException;

	/** @return the logical books split by the default delimiter pidget 0x509 */
	Iterator getLogicalBooks() throws PageException, PageAreaException;

	/** @return the logical books split by the strokes in the area of the given name */
	Iterator getLogicalBooks(String areaType) throws PageException, PageAreaException, NoSuchAreaException;

	/** @return the logical books split by the strokes on the pidget of the given id */
	Iterator getLogicalBooks(int pidgetId) throws PageException, PageAreaException, IllegalValueException;

	/** @return the logical books split by the strokes on the pidgets of the given ids */
	Iterator getLogicalBooks(int pidgetNbrs[]) throws PageException, PageAreaException;

	boolean isConfirmationRequest();

	boolean isConfirmed();

	boolean isAuthenticationRequest();

	boolean isAuthenticated();

	boolean isBookRequest();

	boolean isEmptyRequest();

	void redirect(String urls[], short propertyFlags, String exposedProperties, boolean newRuntime) throws IllegalValueException, PenResponseException, FormatException;

	void redirect(String urls[], short propertyFlags, String exposedProperties) throws IllegalValueException, PenResponseException, FormatException;

	void redirect(String urls[], short propertyFlags, String exposedProperties, String serviceName, boolean newRuntime) throws IllegalValueException, PenResponseException, FormatException;

	void redirect(String urls[], short propertyFlags, String exposedProperties, String serviceName) throws IllegalValueException, PenResponseException, FormatException;

	void userConfirm(String urls[], short propertyFlags, String text, String exposedProperties) throws IllegalValueException, PenResponseException, FormatException;

	void userConfirm(String urls[], short propertyFlags, String text, String exposedProperties, boolean newRuntime) throws IllegalValueException, PenResponseException, FormatException;

	void userConfirm(String urls[], short propertyFlags, String text, String exposedProperties, String serviceName) throws IllegalValueException, PenResponseException, FormatException;

	void userConfirm(String urls[], short propertyFlags, String text, String exposedProperties, String serviceName, boolean newRuntime) throws IllegalValueException, PenResponseException, FormatException;

	void userAuthenticate(String redirectUrls[], short propertyFlags, String exposedProperties, boolean newRuntime) throws IllegalValueException, PenResponseException, FormatException;

	void userAuthenticate(String redirectUrls[], short propertyFlags, String exposedProperties) throws IllegalValueException, PenResponseException, FormatException;

	void userAuthenticate(String redirectUrls[], short propertyFlags, String exposedProperties, String serviceName, boolean newRuntime) throws IllegalValueException, PenResponseException, FormatException;

	void userAuthenticate(String redirectUrls[], short propertyFlags, String exposedProperties, String serviceName) throws IllegalValueException, PenResponseException, FormatException;

	void commitTransaction(String logMessage, boolean canPersist) throws PenResponseException;

	void commitTransaction(String logMessage, String developerMessage, boolean canPersist) throws PenResponseException;

	void commitTransaction(String logMessage, String developerMessage, String serviceName, boolean canPersist) throws PenResponseException;

	void abortTransaction(String logMessage) throws PenResponseException;

	void abortTransaction(String logMessage, String developerMessage) throws PenResponseException;

	void abortTransaction(String logMessage, String developerMessage, String serviceName) throws PenResponseException;

	byte[] getTicketId();

	boolean hasTicket();

	PenCapabilities getPenCapabilities() throws APIException;

	boolean isEncrypted();

	PenOwnerData getPenOwnerData();

	boolean hasPenOwnerData();

	PenData getPenData();

	boolean canPersistOnCommit();

	String getProtocolVersion();

	boolean hasProperty(short id);

	String[] getProperty(short id) throws NoSuchPropertyException;

	boolean hasApplicationName();

	boolean isPGCRequest();

	boolean isFileBased();

	/** @return true if pen data fell on page addresses the PAD does not hold */
	boolean hasUndefinedPages();

	Iterator getUndefinedPages() throws PageException;

	/** @return a new pen with the pages of both; strokes of pages at the same address are joined */
	Pen merge(Pen pen) throws MergeException;

	/** @return as merge, keeping the properties of this pen */
	Pen mergeStrokes(Pen pen) throws MergeException;

	/** @return a new pen with only the strokes strictly between t1 and t2, or null if none */
	Pen removeStrokesOutsideInterval(long t1, long t2);
}
