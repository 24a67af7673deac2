/*
 * Wraps one pen request and lets applications read its pages, properties and request type, then
 * answer it. The request can come from an HTTP body, a raw input stream, or a decoder built in
 * memory. The constructors pick a protocol driver from the leading version bytes and build a
 * RequestDecoder and a ResponseEncoder. For secure-envelope requests they also decrypt the
 * symmetric key, validate the ticket and unwrap the inner pen protocol bytes. Pages are turned
 * into Page objects lazily and once, and the request-type flags are also computed once, on first
 * query. split, merge, mergeStrokes and removeStrokesOutsideInterval copy protocol pages into a
 * SplitPenDataImpl and wrap it in a new PenImpl through the private decoder constructor.
 */
package com.milador.api.core;

import com.milador.infra.core.pensoftware.Constants;
import com.milador.infra.core.pensoftware.PenResponseFactory;
import com.milador.infra.core.pensoftware.PenSoftware;
import com.milador.infra.core.pensoftware.PenSoftwareVersion;
import com.milador.infra.core.pensoftware.PropertyAccess;
import com.milador.infra.core.pensoftware.PropertySet;
import com.milador.infra.core.protocol.ProtocolDriverFinder;
import com.milador.infra.core.protocol.ProtocolPage;
import com.milador.infra.core.protocol.ProtocolVersion;
import com.milador.infra.core.protocol.RequestDecoder;
import com.milador.infra.core.protocol.ResponseEncoder;
import com.milador.infra.core.protocol.ServerProtocolDriver;
import com.milador.infra.core.protocol.UnknownFieldException;
import com.milador.infra.core.protocol.Value;
import com.milador.infra.core.security.ApplicationRequestDecoder;
import com.milador.infra.core.security.ApplicationResponseEncoder;
import com.milador.infra.core.security.ApplicationServerProtocolDriver;
import com.milador.infra.core.security.ContentNotDecryptedException;
import com.milador.infra.core.security.PrivateKey;
import com.milador.infra.core.security.PublicKey;
import com.milador.infra.core.security.SecureProtocolDriverFinder;
import com.milador.infra.core.security.SecureProtocolVersion;
import com.milador.infra.core.security.TicketDecoder;
import com.milador.infra.core.security.TicketFactory;
import com.milador.infra.core.security.TicketIdCache;
import com.milador.infra.core.security.common.KeyStoreHandler;
import com.milador.infra.core.security.common.Utilities;
import com.milador.infra.core.security.common.testkeys.KeyFinder;
import com.milador.patterncore.MalformedPageAddressException;
import com.milador.patterncore.PageAddress;
import com.milador.patterncore.Pidget;
import com.milador.patterncore.Styles;
import com.milador.patterncore.pad.PadLicense;
import com.milador.patterncore.pad.PadParser;
import com.milador.util.Log;
import com.milador.util.collection.ByteArray;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An instance is built in one of three ways: the HTTP constructor, the stream constructors, or the
 * private decoder constructor used for split and merged pens. Only the secure branch of the HTTP
 * constructor leaves pgcOriginated false. The response, commit and abort methods return early when
 * it is true, so only those instances ever write to servletResponse.
 */
class PenImpl implements Pen {
	
	final private static int MAX_REQUEST_PAGES = 16;	
	/**
	 * getOptionalProps accepts property flags from 0 to 31 and rejects anything else. Of those
	 * bits, only 0x01, 0x02, 0x04 and 0x08 add properties.
	 */
	final private static int MAX_PROPERTY_FLAGS = 31;
	final private static short PEN_PROTOCOL_VERSION_MIN = 0x0001;
	final private static short PEN_PROTOCOL_VERSION_MAX = 0x7f7f;
	final private static short SECURITY_VERSION_MIN = 0x0001;
	final private static short SECURITY_VERSION_MAX = 0x7f7f;
	final private static short STROKE_FORMAT_VERSION_MIN = 0x0001;
	final private static short STROKE_FORMAT_VERSION_MAX = 0x0100;
	/**
	 * penData, penOwnerData, licenseData, styleMap and penCapabilities start null. Each is filled
	 * lazily by its getter or by convertPages, and then reused.
	 */
	private PenData penData = null;
	private PenOwnerData penOwnerData = null;
	private LicenseData licenseData = null;
	/**
	 * Filled by convertPages with the non-style, defined pages. It stays null until conversion has
	 * run.
	 */
	private ArrayList pages = null;
	/**
	 * Only set when the PAD storage type is 2. It then holds every page index, with gaps filled by
	 * empty pages, so getPages(false) can return a complete sequence.
	 */
	private ArrayList pagesIncludingEmpties = null;
	private StyleMap styleMap = null;
	/**
	 * Page addresses stored as long values by persistPage. When present they take precedence over
	 * the license key in commitTransaction.
	 */
	private ArrayList persistPages = null; 
	private ResponseEncoder respEnc;
	private RequestDecoder reqDec;
	private PenSoftware software = null;
	private ServerProtocolDriver protocolDriver;
	private PadParserStorage padParserStorage;
	private long securePenId;
	/**
	 * transactionTicket, symmetricKey and ticketId are set only on the encrypted secure path.
	 * symmetricKey is needed again in writeResponse to encrypt the answer with the key the request
	 * came with.
	 */
	private byte[] transactionTicket = null;
	private byte[] symmetricKey = null;
	private byte[] ticketId = null;
	private SecureProtocolVersion secureProtocolVersion;
	private ProtocolVersion protocolVersion; 
	private boolean useEncryption = false;
	private ApplicationServerProtocolDriver applicationServerProtocolDriver = null;
	private ApplicationRequestDecoder applicationRequestDecoder = null;
	/**
	 * Guards convertPages so the decoder's pages are turned into Page objects only once. Every
	 * page accessor checks it before converting.
	 */
	private boolean pagesConverted = false;
	private boolean hasStandardizedServiceLicense = false;
	private HttpServletResponse servletResponse;
	/**
	 * Holds the raw pen protocol bytes, the version prefix included. write() sends it back
	 * unchanged for pens that are not split.
	 */
	private byte[] penProtocolBuffer;
	private PenCapabilities penCapabilities = null;
	private String applicationName = null;
	/**
	 * These six request-type flags are computed together by setRequestType the first time any of
	 * them is asked for. requestTypeUnknown marks that this has not happened yet.
	 */
	private boolean isConfirmed = false;
	private boolean isConfirmationRequest = false;
	private boolean isAuthenticated = false;
	private boolean isAuthenticationRequest = false;	
	private boolean isBookRequest = false;
	private boolean isEmptyRequest = false;
	private boolean requestTypeUnknown = true;
	/**
	 * True for pens built from an unencrypted HTTP body, from a stream, or from the split and
	 * merge constructor. isPGCRequest and isFileBased both report it, and all response methods
	 * return without writing when it is set.
	 */
	private boolean pgcOriginated = false;
	/**
	 * readPushData looks up this property to find the base page address and forms instance id for
	 * PAD storage type 2.
	 */
	final private static short PUSH_DATA_PROPERTY_ID = 8224;
	private Value pushDataValue = null;
	private String pushDataFormsInstanceId = null;
	private PageAddress pushDataPageAddress = null;
	/**
	 * The stroke transaction id, pen id and time difference are read once in each constructor and
	 * handed to PageFactory for every page. strokeTimeDiff uses -1 to mean not yet computed.
	 */
	private long strokeTransactionId;
	private long strokePenId;
	private long strokeTimeDiff=-1;
	
	/**
	 * A marker service name. getServiceName replaces it with the pen's applicationName, so the
	 * plain overloads answer under the application's own name.
	 */
	private static String PLS_SERVICE_NAME = "USE_PLS_SERVICE_NAME";
	private ArrayList undefinedPages = null;
	
	private ArrayList requestPageList = null;
	private ArrayList requestPropertyList = null;
	/**
	 * Set only by the private decoder constructor. write() then encodes reqDec, a
	 * SplitPenDataImpl, instead of writing penProtocolBuffer.
	 */
	boolean splitPen = false;
	
	/**
	 * The body is handled in one of two ways. If it starts with the secure marker, the envelope is
	 * unwrapped and the inner pen protocol stream is decoded; otherwise the body is decoded
	 * directly as pen protocol. Any failure, including a PenCreationException raised inside, is
	 * rethrown wrapped in a new PenCreationException.
	 */
	PenImpl(HttpServletRequest request, HttpServletResponse servletResponse, PadParserStorage padParserStorage, KeyStoreHandler keyStoreHandler, PadLicense padLicense, TicketIdCache ticketIdCache, String applicationName) throws PenCreationException {
	    this(applicationName);
	
			InputStream inputStream	=	null;
			int bytesRead;
			byte[] penPayload	=	null;
			boolean encrypted = false;

			try	{
				
				request.getHeader("Transfer-Encoding");

				// The servlet API returns -1 here when the length is unknown. That case is handled
				// by the chunked read in the else branch.
				int requestLength = request.getContentLength();

				Log.trace(this, new StringBuffer().append("PenImpl(): requestLength == ").append(requestLength).toString());
				this.servletResponse = servletResponse;
				// The license is loaded here so that the secure path, which never reaches the
				// second license block inside the unencrypted branch, also gets licenseData.
				hasStandardizedServiceLicense = padLicense != null;
				if(hasStandardizedServiceLicense) {
					Log.trace(this, " loading standardized service license ");
					this.licenseData = new LicenseDataImpl(padLicense);
				}
				// Store PAD file
				this.padParserStorage = padParserStorage;

				// Get stream of data from the pen
				inputStream = request.getInputStream();
				// A single read may return fewer bytes than asked for, so the loop advances the
				// offset until the declared length has been filled.
				if (requestLength > -1) {
					penPayload	= new byte[requestLength];
					bytesRead	= 0;
					while (bytesRead < requestLength)
						bytesRead	+= inputStream.read(penPayload, bytesRead, requestLength - bytesRead);
				} else {
					// With no declared length, the body is read in 256-byte chunks until read
					// returns 0 or -1. Arrays.copyOf keeps only the bytes actually read, so a
					// final 40-byte chunk adds 40 bytes, not 256.
					byte[] buf = new byte[256];
					bytesRead	= 1;
					ByteArray penData = new ByteArray();
					while (bytesRead > 0) {
						bytesRead = inputStream.read(buf);
						if (bytesRead > 0)
							penData.append(Arrays.copyOf(buf, bytesRead));
					}
					penPayload = penData.toArray();
					requestLength = penPayload.length;
				}
				// A secure protocol request starts with the bytes 01 00 00 04
				encrypted = penPayload[0] == (byte) 0x01 && penPayload[1] == (byte) 0 && penPayload[2] == (byte) 0 && penPayload[3] == (byte) 0x04;

				// The same stream is passed on from here, so each reader below starts where the
				// previous one stopped.
				ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(penPayload);
				
				// An unencrypted body is the pen protocol stream itself. It is stored as-is and
				// decoded without any envelope handling.
				if (!encrypted) { // unencrypted request
					// This must be set before getStrokeTimeDiff runs below. Otherwise the time
					// difference would come out as 0 instead of being parsed from the DAS_DIFF
					// property.
					pgcOriginated = true;

					// Store pen protocol version
					this.penProtocolBuffer	= penPayload;
					
					// Reading the version consumes its bytes, so the request decoder created next
					// starts at the protocol content.
					protocolVersion = ProtocolVersion.create(byteArrayInputStream);

					// Find protocol driver
					protocolDriver		= ProtocolDriverFinder.findServerProtocolDriver(protocolVersion);
				
					// Create request decoder
					reqDec 		= protocolDriver.createRequestDecoder(byteArrayInputStream);

					// Every page's strokes are decoded once here. A failure on any page rejects
					// the whole request before any encoder or software lookup is done.
					if (strokeDataCorrupt())
						throw new PenCreationException("Severe Error! Stroke Data corrupt in PGC " + reqDec.toString());
					
					// Create response encoder
					respEnc = protocolDriver.createResponseEncoder();
					
					// Find pen software
					software = PenSoftware.get(PenSoftwareVersion.create(reqDec, PenSoftwareVersion.LATEST));

					strokeTransactionId = getStrokeTransactionId();
					strokePenId = getStrokePenId();
					this.strokeTimeDiff = getStrokeTimeDiff();
					
					// Create the licenseData 
					hasStandardizedServiceLicense = padLicense != null;
					if(hasStandardizedServiceLicense) {
						Log.trace(this, " loading standardized service license ");
						this.licenseData = new LicenseDataImpl(padLicense);
					}
					// Returning here skips the secure-envelope handling below.
					return;
				}

				// The secure version is read from the start of the payload. The application
				// request decoder then parses the rest of the envelope from the same stream.
				secureProtocolVersion = new SecureProtocolVersion(byteArrayInputStream);

				applicationServerProtocolDriver = SecureProtocolDriverFinder.findApplicationServerProtocolDriver(this.secureProtocolVersion);
				applicationRequestDecoder = applicationServerProtocolDriver.createApplicationRequestDecoder(byteArrayInputStream);
				// This pen id is checked against the ticket during validation below.
				this.securePenId = applicationRequestDecoder.getPenId();
				
				// Find the encrypted information
				if(applicationRequestDecoder.isEncrypted()) {
					
					Log.trace(this, "Request was encrypted");
					this.useEncryption = true;
				
					// Find the key id
					int applicationKeyId = applicationRequestDecoder.getApplicationKeyId();

					// Get the key using the key id
	                PrivateKey privateKey = null;
	                // With a key store, the private key is taken from it by key id. Without one,
	                // only the built-in test decryption key is accepted, and only when its id
	                // matches the id in the request; any other id fails construction.
	                if(keyStoreHandler != null) {
	                    privateKey = keyStoreHandler.getPrivateKey(applicationKeyId);
	                }else{
	                    if(applicationKeyId == KeyFinder.getApplicationDecryptionKey().getKeyId())
	                        privateKey = KeyFinder.getApplicationDecryptionKey();
						else
							throw new PenCreationException(" Couldn't decrypt request due to missing key ");
	                }

					// Decrypt the symmetric key using the application decryption key
					symmetricKey =  applicationRequestDecoder.decrypt(privateKey);

					// Get the ticket
					transactionTicket = applicationRequestDecoder.getTicket();
					// A request without a ticket skips validation. ticketId then stays null, so
					// hasTicket reports false.
					if(transactionTicket != null) {
						Utilities.traceByteArray(this, transactionTicket, "Ticket");

						// Decode the ticket
						TicketDecoder ticketDecoder = TicketFactory.create(secureProtocolVersion, new ByteArrayInputStream(transactionTicket));
						Log.trace(this, new StringBuffer().append("Ticket server key id : ").append(ticketDecoder.getServerKeyId()).toString());
						Log.trace(this, new StringBuffer().append("Ticket client key id : ").append(ticketDecoder.getApplicationKeyId()).toString());
				
						// Get key using key id
						PublicKey publicKey = PenHome.getPLSPublicKey(ticketDecoder.getServerKeyId());
						if(publicKey != null) {
						
							try{						
								// A ticket cache, when present, supplies the lifetime. Otherwise
								// 600 is passed, in whatever unit validate uses.
								int ticketLifetime = 600;
								if(ticketIdCache != null) {
									ticketLifetime = ticketIdCache.getTicketLifetime();
								}
								
								// Validate ticket
								ticketDecoder.validate(publicKey, privateKey, this.securePenId, ticketLifetime);
							
								// The ticket id is recorded in the cache under the ticket's
								// timestamp once validation has passed.
								ticketId = ticketDecoder.getTicketId();
								if(ticketIdCache != null) {
									Log.trace(this, new StringBuffer().append("Adding to ticket id cache ").append(ticketDecoder.getTimestamp()).append(" : ").append(Utilities.byteToHex(ticketId)).toString());
									ticketIdCache.put(ticketDecoder.getTimestamp(), ticketId);
								}
							}catch(ContentNotDecryptedException cnde) {} 
							 catch(Exception e){
								Log.logError(new StringBuffer().append(" Error when validating ticket. Used Server key id : ").append(ticketDecoder.getServerKeyId()).append(" and Application key id : ").append(ticketDecoder.getApplicationKeyId()).toString());
								throw new PenCreationException("Invalid ticket", e);
							}
						}else if(keyStoreHandler == null) {
							try{
								// Validate ticket with the test server key, as the request was decrypted with the test application key
								ticketDecoder.validate(KeyFinder.getServerAuthenticationKey(ticketDecoder.getServerKeyId()), privateKey, this.securePenId);
							}
							catch(Exception e){
								Log.logError(new StringBuffer().append(" Error when validating ticket. Used Server Test key id : ").append(ticketDecoder.getServerKeyId()).append(" and Application key id : ").append(ticketDecoder.getApplicationKeyId()).toString());
								throw new PenCreationException("Invalid ticket", e);
							}
						}else {
							throw new PenCreationException("Invalid ticket");
						}
					}
				}else{
					Log.trace(this, "Request was not encrypted");
				}
				
				// The envelope decoder supplies the inner pen protocol bytes. They are copied into
				// penProtocolBuffer so write() can send them back.
				InputStream ish = applicationRequestDecoder.getPenProtocolInputStream();
				
				int bytesRead2  =	0;
				// The buffer is sized to the whole outer payload. The loop stops when read returns
				// 0 or -1, which includes the case where the buffer is full and the requested
				// length becomes 0.
				penProtocolBuffer = new byte[requestLength];
				System.out.println(new StringBuffer().append("request length: ").append(requestLength).toString());
				while(true) {
					int ba = ish.read(this.penProtocolBuffer, bytesRead2, requestLength - bytesRead2);
					if(ba > 0) {
						bytesRead2 += ba;
						Log.trace(this, new StringBuffer().append("bytesRead2: ").append(bytesRead2).toString());
					}else {
						break;
					}
				}
				
				// From here on the secure path decodes the inner bytes exactly as the unencrypted
				// branch decodes the body.
				ByteArrayInputStream bais = new ByteArrayInputStream(this.penProtocolBuffer);

				// Read and store pen protocol version;
				protocolVersion = ProtocolVersion.create(bais);
				// Find protocol driver
				protocolDriver = ProtocolDriverFinder.findServerProtocolDriver(protocolVersion);

				// Create response encoder
				respEnc = protocolDriver.createResponseEncoder();
				
				// Create request decoder
				this.reqDec = protocolDriver.createRequestDecoder(bais);
			
				// Find pen software
				software = PenSoftware.get(PenSoftwareVersion.create(this.reqDec, PenSoftwareVersion.LATEST));

				// Store the File Based information to be able to create split pens later on
				strokeTransactionId = getStrokeTransactionId();
				// pgcOriginated is still false on this path, so getStrokeTimeDiff sets
				// strokeTimeDiff to 0 rather than reading DAS_DIFF.
				strokePenId = getStrokePenId();
				this.strokeTimeDiff = getStrokeTimeDiff();
			}
			catch(Exception exception)	{
				Log.logError("Exception in Pen object constructor... throwing PenCreationException", exception);
				throw new PenCreationException(new StringBuffer().append(" Error creating Pen ").append(exception.toString()).toString(), exception);
			}
	}

	/**
	 * Builds a pen with no application name. setApplicationName must be called before convertPages
	 * will accept page access.
	 */
	PenImpl(InputStream inputStream, PadParserStorage padParserStorage, PadLicense padLicense ) throws PenCreationException {
		this(inputStream, padParserStorage, padLicense, null);
	}
	
	/**
	 * Reads exactly available() bytes in one pass. The stream must therefore report its full
	 * remaining length up front, as a ByteArrayInputStream does; anything still unread after that
	 * is ignored.
	 */
	PenImpl(InputStream inputStream, PadParserStorage padParserStorage, PadLicense padLicense, String applicationName ) throws PenCreationException {
	    this(applicationName);
		
		try	{
			int available = inputStream.available();
			Log.trace(this, new StringBuffer().append("PenImpl.read(): bytes available == ").append(available).toString());
			this.penProtocolBuffer = new byte[available];
			
			int bytesRead = 0;
			while( bytesRead < available) {
				bytesRead += inputStream.read(this.penProtocolBuffer,bytesRead,available-bytesRead);	
				Log.trace(this, new StringBuffer().append("bytesRead == ").append(bytesRead).append(", ").append("available == " ).append(available).toString());
				
			}
			ByteArrayInputStream bais = new ByteArrayInputStream(this.penProtocolBuffer);
			
			// Set pad storage
			this.padParserStorage	= padParserStorage;

			// Read and store pen protocol version;
			protocolVersion			= ProtocolVersion.create(bais);
			
			// Find protocol driver
			protocolDriver			= ProtocolDriverFinder.findServerProtocolDriver(protocolVersion);
		
			// Create request decoder
			reqDec 		= protocolDriver.createRequestDecoder(bais);

			// As in the HTTP constructor, an undecodable stroke page anywhere rejects the request.
			if (strokeDataCorrupt())
				throw new PenCreationException("Severe Error! Stroke Data corrupt in PGC " + reqDec.toString());
				
			// Create response encoder
			respEnc 								= protocolDriver.createResponseEncoder();
			// Set before getStrokeTimeDiff below, so DAS_DIFF is parsed for stream-built pens.
			pgcOriginated = true;

			// Find pen software
			software				= PenSoftware.get(PenSoftwareVersion.create(reqDec, PenSoftwareVersion.LATEST));
	
			strokeTransactionId = getStrokeTransactionId();
			strokePenId = getStrokePenId();
			this.strokeTimeDiff = getStrokeTimeDiff();
			
			// Create the licenseData 
			hasStandardizedServiceLicense = padLicense != null;
			if(hasStandardizedServiceLicense) {
				Log.trace(this, " loading standardized service license ");
				this.licenseData = new LicenseDataImpl(padLicense);
			}

		}
		catch(Exception exception)	{
			throw new PenCreationException(new StringBuffer().append(" Error creating Pen ").append(exception.toString()).toString(), 
			     exception);
		}
	}
	
	/**
	 * Shared first step of the public constructors. It only records the name, which may be null.
	 */
	private PenImpl(String applicationName) {
		// Set application name
		this.applicationName = applicationName;
	}

	/**
	 * Lists the addresses of the decoder's pages as strings, leaving out style-segment pages.
	 * split() uses this list when no addresses are given.
	 */
	public Iterator getPageAddresses() {
		ArrayList retval = new ArrayList();
		
		Iterator pages = reqDec.getPages();
		while(pages.hasNext()) {
			ProtocolPage page = (ProtocolPage)pages.next();
			if(page.getPageAddress().getSegment() != Styles.STYLE_SEGMENT) {
				retval.add(page.getPageAddress().toString());	
			}
		}
		return retval.iterator();
	}
	
	/**
	 * Copies the property ids into a new list, so the returned iterator does not traverse the
	 * decoder's own key set.
	 */
	public Iterator getPropertyIds() {
		ArrayList list = new ArrayList();
		
		Set propIds = reqDec.getProperties().keySet();
		Iterator it = propIds.iterator();
		while(it.hasNext()) {
			Short id = (Short)it.next();
			list.add(id);
		}
		return list.iterator();
	}
	
	/**
	 * Boxes each id, so an explicit id list can be walked with the same Short-based loop that
	 * split uses.
	 */
	private Short[] toShortArray(short propIds[]) {
		ArrayList list = new ArrayList();
		for(int i = 0; i < propIds.length; i++) {
			list.add(new Short(propIds[i]));
		}
		return (Short [])list.toArray(new Short[propIds.length]);
	}
	
	
	/**
	 * Any exception, including a malformed page address, turns into an empty iterator instead of
	 * propagating.
	 */
	public Iterator split() {
		try {
			return split(null,null);
		}catch(Exception e) {
			return Collections.EMPTY_LIST.iterator();
		}
	}
	
	/**
	 * As with split(), every failure is swallowed and an empty iterator is returned.
	 */
	public Iterator split(short[] propertyIds) {
		try {
			return split(null,propertyIds);
		}catch(Exception e) {
			return Collections.EMPTY_LIST.iterator();
		}
	}
	
	public Iterator split(String pageAddresses[]) throws IllegalValueException {
		return split(pageAddresses,null);
	}
	
	/**
	 * Builds one new pen per requested address. Each gets the non-style pages whose address equals
	 * the requested one or lies inside it (isSupersetOf), plus every style page, the properties
	 * and the trigger address. A requested address that matches no page produces no pen, so asking
	 * for three addresses where one has no pages returns two pens.
	 */
	public Iterator split(String pageAddresses[], short[] propertyIds) throws IllegalValueException {

		try {			
			// Pages are indexed by their address string, and style pages are kept apart so they
			// can be added to every split pen.
			HashMap addressMap = new HashMap();
			HashMap styleAddressMap = new HashMap();
			
			// Init hash address -> page map			
			Iterator pages = reqDec.getPages();
			while(pages.hasNext()) {
				ProtocolPage page = (ProtocolPage)pages.next();
				if(page.getPageAddress().getSegment() == Styles.STYLE_SEGMENT) {
					styleAddressMap.put(page.getPageAddress().toString(), page);	
				}else {
					addressMap.put(page.getPageAddress().toString(), page);
				}
			}

			reqDec.getProperties();
			
			Iterator specifiedPages;
			if(pageAddresses == null)  {
				specifiedPages = getPageAddresses();
			}else {
				specifiedPages = Arrays.asList(pageAddresses).iterator();
			}
			ArrayList splitPensList = new ArrayList();
			while(specifiedPages.hasNext()) {
				
				// A malformed address surfaces as an IllegalValueException from the catch at the
				// end of this method.
				PageAddress splitAddress = new PageAddress(((String)specifiedPages.next()));
				
				SplitPenDataImpl splitPenData = new SplitPenDataImpl(protocolVersion);
				
				Iterator pageAddrs = addressMap.values().iterator();
				while(pageAddrs.hasNext()) {
					ProtocolPage page = (ProtocolPage)pageAddrs.next();
					PageAddress pageAddress = page.getPageAddress();			
					if(splitAddress.equals(pageAddress) || splitAddress.isSupersetOf(pageAddress)) {
						splitPenData.addPage(page);
					}
				}	
				// Style pages and properties are added only once a split pen has at least one real
				// page, so empty splits are dropped entirely.
				if(splitPenData.hasPages()) {
					// Add all style pages to each split pen.
					Iterator stylePageAddrs = styleAddressMap.values().iterator();
					while(stylePageAddrs.hasNext()) {
						ProtocolPage page = (ProtocolPage)stylePageAddrs.next();
						splitPenData.addPage(page);
					}

					// A null id list copies every property. Otherwise the mandatory properties are
					// always included and the listed ids add to them.
					if(propertyIds == null) {
						splitPenData.addProperties(reqDec.getProperties());
					}else{
	
						splitPenData.addProperties(getMandatoryProperties(reqDec));
						
						Iterator ids = propertyIds != null ? Arrays.asList(toShortArray(propertyIds)).iterator() : getPropertyIds();
						while(ids.hasNext()) {
							short propId = ((Short)ids.next()).shortValue();
							// A listed id that the request lacks, or cannot return, is logged and
							// skipped. The other properties are still added.
							try {
								if(!isMandatoryProperty(propId)) {
									splitPenData.addProperty(propId, reqDec.getPropertyValue(propId));
					        	}
							}catch (Exception e) {
								Log.logError(new StringBuffer().append("com.milador.api.core,PenImpl.split(): could not add property ").append(propId).append(". Exception ").append(e).append(" caught").toString());
							}
						}
					}
					splitPenData.setTriggerPidgetAddress(reqDec.getTriggerPidgetAddress());
					
					// The split pen gets its PAD storage from PenHome by application name, not
					// from this pen's padParserStorage.
					splitPensList.add(new PenImpl(splitPenData,applicationName,protocolVersion));					
				}
			}
			return splitPensList.iterator();			
		}catch(MalformedPageAddressException e) {
			throw new IllegalValueException("Illegal page address"
							 + ". detail :" + e, e);
	    }
		catch(PenCreationException e ) {
			throw new IllegalValueException("Pen creation exception"
			     					+ ",detail :" + e,e);
		}
	}
	
	/**
	 * Keeps only the entries whose ids isMandatoryProperty accepts, so a split with an explicit id
	 * list still carries identity, version and timing properties.
	 */
	private Map getMandatoryProperties(RequestDecoder dec) {
		Map props = dec.getProperties();
		Map result = new HashMap();
		Iterator it = props.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry entry = (Map.Entry)it.next();
			 if(isMandatoryProperty((Short)entry.getKey())) {
			 	result.put(entry.getKey(),entry.getValue());
			 }
		}
		return result;
	}
	
	/**
	 * The six properties every split pen keeps, whatever ids were asked for: pen id, pen software
	 * version, DAS_DIFF, system time, PGC version and pen brand.
	 */
	private boolean isMandatoryProperty(short id) {
		return (id == PropertySet.PEN_ID.getId() || 
				id == PropertySet.PEN_SOFTWARE_VERSION.getId() ||
				id == PropertySet.DAS_DIFF.getId() ||
				id == PropertySet.SYSTEM_TIME.getId() ||
				id == PropertySet.PGC_VERSION.getId() ||
				id == PropertySet.PEN_BRAND.getId()
		);
	}
	
	/**
	 * Wraps an in-memory decoder, such as a SplitPenDataImpl, as a new pen. splitPen makes write()
	 * encode the decoder, and pgcOriginated makes every response call a no-op. reqDec and
	 * padParserStorage are set before getLicenseData, which reads both.
	 */
	private PenImpl(RequestDecoder dec, String applicationName,ProtocolVersion version) throws PenCreationException {
		try {
			// Set application name
			this.applicationName = applicationName;
			splitPen = true;
			pgcOriginated = true;
			reqDec = dec;
			// Store PAD file
			this.padParserStorage = PenHome.padMapGet(applicationName);
			
			protocolVersion = version;
			
			protocolDriver = ProtocolDriverFinder.findServerProtocolDriver(protocolVersion);

			// Create response encoder
			respEnc = protocolDriver.createResponseEncoder();
			
			// Find pen software
			software = PenSoftware.get(PenSoftwareVersion.create(reqDec, PenSoftwareVersion.LATEST));
			strokeTransactionId = getStrokeTransactionId();
			strokePenId = getStrokePenId();
			this.strokeTimeDiff = getStrokeTimeDiff();
			// getLicenseData returns null when PenHome has no storage for the name, so split and
			// merged pens may carry no license.
			licenseData = this.getLicenseData();
		}catch(Exception e) {
			throw new PenCreationException(" Error creating Pen " + e.toString(), e);
		}
	}

	/* (non-Javadoc)
	 * @see com.milador.api.core.Pen#setApplicationName(java.lang.String)
	 */
	public void setApplicationName(String applicationName)
									throws NotAllowedException, IllegalValueException {
		// Store the application name
		if(this.applicationName == null) {
			// Set application name if not set
			if(applicationName == null || applicationName.length() == 0) {
	   			// The first call needs a non-empty name. Later calls are accepted only when they
	   			// repeat the same name, compared without case; a different name is refused.
	   			throw new NotAllowedException("The application name must be a String of length > 0");
			}else {
			   	this.applicationName = applicationName;
			}
		}else if (!this.applicationName.equalsIgnoreCase(applicationName)){
		    // We've already set the application name - don't accept new names 
   			throw new NotAllowedException("Once set, the application name for a Pen may not be changed!");
		}
		   	
		// If we already have a padParser for the application,
		// don't try to load a new one!
		if(this.padParserStorage == null) {

		   // Load PAD info
			if(PenHome.padMapHasApplication(this.applicationName)) {
			   
				// PAD storage is reused from PenHome's map when one exists. Otherwise the code
				// only checks that a PAD or default PAD is registered, and leaves padParserStorage
				// null. convertPages then resolves a PAD file per page.
				this.padParserStorage = PenHome.padMapGet(this.applicationName);
		   	}else{
		   	    
		   	    // Try to find a PAD file based on the address map
				if(!PenHome.isPadRegistered(this.applicationName)) {
					// Try to find a default pad file
				    if(!PenHome.isDefaultPadRegistered(this.applicationName)) {
			   			throw new IllegalValueException("No registered PAD file with application name " + this.applicationName);
				    }
				}

		   	}
		}
	}

	/* (non-Javadoc)
	 * @see com.milador.api.core.Pen#hasStandardizedServiceLicense()
	 */
	public boolean hasStandardizedServiceLicense() {
		return hasStandardizedServiceLicense;
	}
	
	/* (non-Javadoc)
	 * @see com.milador.api.core.Pen#write(java.io.OutputStream)
	 */
	public void write(OutputStream os) throws IOException {
	    // A split or merged pen has no original bytes, so its decoder is re-encoded. In both cases
	    // the caller's stream is closed afterwards.
	    if(!this.splitPen) {
	    	os.write(penProtocolBuffer);
	    }else{
			byte[] encoded = ((SplitPenDataImpl)reqDec).encode();
			os.write(encoded);
	    }
        os.close();
	}

	/* (non-Javadoc)
	 * @see com.milador.api.core.Pen#persistPage(java.lang.String)
	 */
	public void persistPage(String pageAddressString) throws FormatException {
		// Addresses accumulate in call order, and duplicates are kept. They are read only by
		// commitTransaction when canPersist is true.
		if ( persistPages == null )
			persistPages = new ArrayList();
		try {
			PageAddress pa = new PageAddress(pageAddressString);
			persistPages.add(new Long(pa.longValue()));

		} catch ( MalformedPageAddressException mpae ) {
			throw new FormatException("Bad page address format: " + pageAddressString);
		}
	}

	/**
	 * Converts the protocol pages of the request into Page objects.
	 * @throws PageException
	 */
	private void convertPages() throws PageException {
		// Iterate through all requestPages.			
		try {

			// Runs once per pen. Style pages go into styleMap. Every other page is built into a
			// Page, either from a PAD file picked per page (no storage) or from padParserStorage
			// by its type. Defined pages go to pages and undefined ones to undefinedPages, and any
			// failure is rethrown as PageException.
			ProtocolPage protocolPage = null;
			Page pageImpl = null;
			int numberOfPages = -1;
			// A name is required because both the PAD lookups and the address map are keyed by it.
			if(applicationName == null)
				throw new PageException("A pen must have an application name if pages are to be accessible!");
									
			if (!pagesConverted) {
				Iterator pageIterator = reqDec.getPages();
				pages = new ArrayList();
				HashMap pagesHashMap = null;
				PageAddress pushDataPageAddress = null;
				int maxIndex = -1;
				while(pageIterator.hasNext()) {
					protocolPage = (ProtocolPage)pageIterator.next();
					if(protocolPage.getPageAddress().getSegment() == Styles.STYLE_SEGMENT) {
						Log.trace(this, new StringBuffer().append("PenImpl.convertPages(): adding style settings from protocol page ").append(protocolPage.getPageAddress().toString()).toString());
						if ( styleMap == null )
							styleMap = new StyleMap();
						styleMap.addStyleSettings(protocolPage);
						
					}else {
						try {
							PageAddress protocolPageAddress = protocolPage.getPageAddress();
							
							// Without stored PAD data, the address map for the application is
							// tried first. If it has no entry, the default PAD is used and the
							// page is marked as a dummy. With neither, conversion fails for the
							// whole pen.
							if( padParserStorage == null) {
								HashMap addressMap = PenHome.getAddressMap(applicationName);
								boolean isDummyPad = false;
								File padFile;
								if(addressMap != null && addressMap.containsKey(protocolPageAddress)) {
								    // There is a mapping of page address to PAD file. Use it
									padFile	= new File((String)addressMap.get(protocolPageAddress));
								}else{
									if(PenHome.isDefaultPadRegistered(applicationName)) {
									    // Try to find a default pad file
										String defaultPadFile = PenHome.getDefaultPad(applicationName);
										padFile = new File(defaultPadFile);
										isDummyPad = true;
									}else{
						   				throw new PageException( "page address " + protocolPageAddress + " could not be matched for application name " + this.applicationName);
									}
								}
								pageImpl = PageFactory.create(this, new PadParser(padFile), protocolPage, strokeTransactionId, strokePenId, strokeTimeDiff, isDummyPad);
								pages.add(pageImpl);
								
							}else {
							
								int padParserStorageType = this.padParserStorage.getType();
								switch( padParserStorageType ) {
									// Storage type 1 builds every page against the trigger
									// pidget's page address instead of the page's own address.
									case 1:
										// Use the trigger page address
										protocolPageAddress = reqDec.getTriggerPidgetAddress().getPageAddress();
										break;
									// Storage type 2 numbers pages by their distance from the
									// push-data base address. For a base value B, a page at B+3
									// gets number 3. Pages are held in pagesHashMap and ordered
									// after the loop.
									case 2:
										if(pagesHashMap == null)
											pagesHashMap = new HashMap();
										// This list is recreated for each page of this type but
										// only filled after the loop, so one empty list remains at
										// that point.
										pagesIncludingEmpties = new ArrayList();
										pushDataPageAddress = getPushDataPageAddress();
										numberOfPages = ((PadParserStorageImpl_PoD) this.padParserStorage).getNumberOfPages();

										Log.trace(this, new StringBuffer().append("PenImpl.convertPages(): push data page address = ").append(pushDataPageAddress.toString()).toString());
										// The page number is the offset from the push data page address
										PageAddress realProtocolPageAddress = protocolPage.getPageAddress();
										int pageNumber = (int) (realProtocolPageAddress.longValue() - pushDataPageAddress.longValue());
										if(maxIndex < pageNumber) {
											maxIndex = pageNumber;
										}
										Log.trace(this, new StringBuffer().append("PenImpl.convertPages(): adding page. Protocol page address == ").append(realProtocolPageAddress.toString()).append(", ").append("page number == ").append(pageNumber).append(", maxPage == ").append(maxIndex).toString());
										pageImpl = PageFactory.create(this, this.padParserStorage, realProtocolPageAddress, protocolPage, pageNumber, strokeTransactionId, strokePenId, strokeTimeDiff);
										pagesHashMap.put(new Integer(pageNumber), pageImpl);
										// The continue skips the generic page creation below,
										// because this page is already stored by number.
										continue;
									// Storage type 5 uses the page's own address unchanged.
									case 5:
										break;

									default:
										throw new PageException("Unexpected PAD parser type: " + padParserStorageType);										
								}
								Log.trace(this, new StringBuffer().append("PenImpl.convertPages(): adding page. Protocol page address == ").append(protocolPageAddress.toString()).toString());
								pageImpl = PageFactory.create(this, this.padParserStorage, protocolPageAddress , protocolPage, strokeTransactionId, strokePenId, strokeTimeDiff);
								// Undefined pages are kept apart, so getPages never returns them
								// and getUndefinedPages can.
								if ( pageImpl instanceof UndefinedPage ) {
									if ( undefinedPages == null )
										undefinedPages = new ArrayList();
									undefinedPages.add(pageImpl);
								} else
									pages.add(pageImpl);
							}
						} catch(PageCreationException e) {
							Log.logError(new StringBuffer().append("PenImpl.convertPages: PageCreationException caught. Info: ").append(e.getInfo()).toString());
							e.printStackTrace();
						}
						
					}
				}
				// Walks page numbers 0 to maxIndex in order. With pages 0 and 2 present, pages
				// gets both, while pagesIncludingEmpties gets page 0, an empty page 1 and page 2.
				if(pagesHashMap != null) {

					long realProtocolPageAddressLongValue = pushDataPageAddress.longValue();
					for(int i = 0; i <= maxIndex; i++) {
						Page p = (Page)pagesHashMap.get(new Integer(i));
						if(p != null) {
							pages.add(p);
							pagesIncludingEmpties.add(p);
							Log.trace(this, new StringBuffer().append("PenImpl.convertPages(): adding page nbr ").append(i).toString());
						}else {
							PageAddress emptyPageAddress = new PageAddress(realProtocolPageAddressLongValue+i);
							pagesIncludingEmpties.add(PageFactory.createEmptyPage(this.padParserStorage, emptyPageAddress, i));
							Log.trace(this, "PenImpl.convertPages(): adding empty page");
						}
					}
					
					// Add any empty pages that are in the PAD/PoD file but not in 
					// the pgc file
					if ( numberOfPages != -1 ) {
						for ( int i=maxIndex+1; i<numberOfPages; i++ ) {
							PageAddress emptyPageAddress = new PageAddress(realProtocolPageAddressLongValue+i);
							pagesIncludingEmpties.add(PageFactory.createEmptyPage(this.padParserStorage, emptyPageAddress, i));
							Log.trace(this, "PenImpl.convertPages(): adding empty page");
						}
					}
				}

				// Keep track of the fact that we have performed the conversion
				pagesConverted = true;
			}else {
				Log.logError("PenImpl.convertPages(): Attempt to call method a second time");
			}
			
		}catch(Exception e) {
			throw new PageException("Could not convert pages. Reason : " + e.toString(), e);
		}	
	 	
	}
	
	/**
	 * Both style accessors trigger conversion first, because styleMap is only filled while pages
	 * are converted.
	 */
	StyleMap getStyleMap() throws PageException {
		if ( !pagesConverted )
			convertPages();
		return styleMap;
	}
	
	boolean hasStyleMap() throws PageException {
		if ( !pagesConverted )
			convertPages();
		return styleMap != null;
	}

	/**
	 * Encodes the pen response, writes the protocol version and the response into the envelope
	 * encoder, and encrypts when the request was encrypted. It then sends the envelope over HTTP
	 * after the secure protocol version. applicationServerProtocolDriver and secureProtocolVersion
	 * are set only on the secure path, and that is the only path on which the callers get this
	 * far.
	 */
	private void writeResponse() throws PenResponseException {
	    // Create the application server response
	    
	    Log.trace(this,"Entering writeResponse");
			
	    try {
	        
	        byte[] penServerResponse = respEnc.encode();
	        
	        ApplicationResponseEncoder applicationResponseEncoder = applicationServerProtocolDriver.createApplicationResponseEncoder(applicationRequestDecoder);
	        
	        // Structure:
	        //
	        //		0   1   2   3    n n+1 n+2 - EOF
	        //	+-----------------+--------------------------------------------------+
	        //	|    Pen Protocol |            Pen Protocol Content                  |
	        //	+-----------------+--------------------------------------------------+
	        
	        OutputStream protSpecOutputStream = applicationResponseEncoder.getPenProtocolOutputStream();
	        
	        // Protocol version
	        protocolVersion.write(protSpecOutputStream);

	        protSpecOutputStream.write(penServerResponse);
	        
	        // Encryption is applied after the inner stream has been written and before encode, so
	        // the encoded envelope carries the encrypted content.
	        if(this.useEncryption) {
	            applicationResponseEncoder.encrypt(symmetricKey);
	        }
	        
	        byte[] applicationServerResponse = applicationResponseEncoder.encode();
	        
	        servletResponse.setContentType("application/x-milador");
	        servletResponse.setHeader("Pragma", "no-cache");
	        servletResponse.setHeader("Cache-Control", "no-store");
	        
	        servletResponse.setStatus(HttpServletResponse.SC_OK);
	        // The declared length is the encoded envelope plus 2. The body written below is the
	        // secure protocol version followed by the envelope.
	        servletResponse.setContentLength(applicationServerResponse.length + 2);
	        servletResponse.setDateHeader("Expires", 0L);

		    OutputStream secProtSpecOutputStream = servletResponse.getOutputStream();
		    secureProtocolVersion.write(secProtSpecOutputStream);
		    
	        secProtSpecOutputStream.write(applicationServerResponse);
		    secProtSpecOutputStream.flush();
		    secProtSpecOutputStream.close();
	        
	    }
	    catch(Exception exception) {
			// Every failure, from encoding through writing the HTTP body, surfaces as
			// PenResponseException.
			throw new PenResponseException("", exception);
	    }
	    
	    Log.trace(this,"Leaving writeResponse");
	}
	 
	/**
	 * Determines the request type from the trigger pidget and the result properties.
	 */
	void setRequestType() {
	    Log.trace(this,"Entering setRequestType");

		if ( requestTypeUnknown == true ) {
			requestTypeUnknown = false;

			// Check what kind of request it is
			Value value;
			short triggerPidgetId = reqDec.getTriggerPidgetAddress().getPidgetId();
			try {
				// If the property is missing, both flags stay false. If it is present but not
				// boolean, isAuthenticationRequest is already true when booleanValue throws, so
				// isAuthenticated stays false.
				value = reqDec.getPropertyValue(PropertySet.RESULT_AUTHENTICATION.id);
				isAuthenticationRequest = true;
				isAuthenticated = value.booleanValue();
			}catch(UnknownFieldException ufe) {
			}catch(com.milador.infra.core.protocol.WrongTypeException wte) {} 
			
			try {
				// Follows the same rule as authentication: presence sets isConfirmationRequest,
				// and only a boolean value can set isConfirmed.
				value = reqDec.getPropertyValue(PropertySet.RESULT_CONFIRM.id);
				isConfirmationRequest = true;
				isConfirmed = value.booleanValue();
			}catch(UnknownFieldException ufe){}
			  catch(com.milador.infra.core.protocol.WrongTypeException wte) {}

			isEmptyRequest = !reqDec.getPages().hasNext();

			isBookRequest = (Pidget.isBookPidget(triggerPidgetId) || isPGCBookPidget(triggerPidgetId));

		}
		
	}

	/**
	 * Adds five fixed pidget ids to those Pidget.isBookPidget recognises as book triggers.
	 */
	private static boolean isPGCBookPidget(short id) {
		switch (id) {
			case 1042:
			case 1058:
			case 1170:
			case 1186:
			case 414:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Get magic box page address
	 * @return String
	 */
	public String getMagicBoxPage() {
		String gPage = "";
		try {
			gPage = reqDec.getTriggerPidgetAddress().getPageAddress().toString();
		}catch(Exception e){}
		return gPage;
	}
	public short getMagicBoxId() {
		return reqDec.getTriggerPidgetAddress().getPidgetId();
	}

	/**
	 * Method getPages.  Method to be able to access all of the pages
	 * in the Pen request at once
	 * 
	 * @return Iterator an iterator of all Page objects
	 * @throws PageException
	 */
	public Iterator getPages() throws PageException {
		// Skips empty pages, matching getPages(true).
		return getPages(true);
	}
	
	/**
	 * Empty pages exist only for PAD storage type 2. For any other type, passing false still
	 * returns the filtered list, because pagesIncludingEmpties is null.
	 */
	public Iterator getPages(boolean skipEmpty) throws PageException {
		if ( !pagesConverted )
			convertPages();
		if ( skipEmpty || pagesIncludingEmpties == null ) {
			return new EmptyPageFilteringIterator(pages.iterator());
		} else
			return pagesIncludingEmpties.iterator();
	}

	/**
	 * Method getPage.  Method to access a page in the Pen request,
	 * based on its page address.  
	 * 
	 * @param pageAddressString String the page address to search for
	 * @return Page the page that matches the address
	 * @throws PageException
	 */
	public Page getPage(String pageAddressString) 
			throws PageException, NoSuchPageException,
				FormatException, IllegalValueException {		
		// Parses the address first, so a malformed string gives FormatException before any search.
		// The search covers non-empty converted pages only, and no match gives
		// NoSuchPageException.
		try {
			if ( !pagesConverted )
				convertPages();
			Iterator it = getPages();
			PageAddress compAddress = new PageAddress(pageAddressString);
			while ( it.hasNext() ) {
				Page page = (Page)it.next();
				Log.trace(this, new StringBuffer().append("Page Address == ").append(page.getPageAddress().toString()).toString());
				Log.trace(this, new StringBuffer().append("Comp Address == ").append(compAddress.toString()).toString());
				if(page.getPageAddress().equals(compAddress.toString())) {
				    return page;
				}
							
			}
		}catch(MalformedPageAddressException mpae) {
		    throw new FormatException("Malformed Page Address " + pageAddressString);
		}
		throw new NoSuchPageException(pageAddressString);

	}
	
	/**
	 * Uses a one-element pidget list as the default delimiter.
	 */
	public Iterator getLogicalBooks() throws PageException, PageAreaException {
		return getLogicalBooks(new int[] {0x509} );
	}
	
	/**
	 * Every non-empty page is counted and registered with the delimiter set. splitBooks then cuts
	 * the pages' strokes into books at the delimiters found.
	 */
	public Iterator getLogicalBooks(String areaType) throws PageException, PageAreaException, NoSuchAreaException {
		DelimiterSet delimSet = new DelimiterSet();
		Iterator pgs = getPages();
		int pageCount = 0;
		while(pgs.hasNext()) {
			Page page = (Page)pgs.next();
			pageCount++;
			delimSet.add(page,areaType);
		}
		return splitBooks(pageCount,delimSet);
	}

	public Iterator getLogicalBooks(int pidgetId) throws PageException,
			PageAreaException, IllegalValueException {
		DelimiterSet delimSet = new DelimiterSet();
		Iterator pgs = getPages();
		int pageCount = 0;
		while (pgs.hasNext()) {
			Page page = (Page) pgs.next();
			pageCount++;
			delimSet.add(page, pidgetId);
		}

		return splitBooks(pageCount, delimSet);
	}
	
	public Iterator getLogicalBooks(int pidgetNbrs[]) throws PageException, PageAreaException {
		DelimiterSet delimSet = new DelimiterSet();
		Iterator pgs = getPages();
		int pageCount = 0;
		while(pgs.hasNext()) {
			Page page = (Page)pgs.next();
			pageCount++;
			delimSet.add(page,pidgetNbrs);
		}
		return splitBooks(pageCount,delimSet);
	}

	/**
	 * Builds a matrix with one row per segment (number of delimiters + 1) and one column per page.
	 * Each page's strokes are split by the delimiters into that row's cell. With 2 delimiters over
	 * 3 pages, that gives 3 rows by 3 columns. Each row becomes a page iterator, and rows with no
	 * non-empty page are dropped.
	 */
	private Iterator splitBooks(int pageCount, DelimiterSet delims) throws PageException {
		
		// With no delimiters at all, no books are returned rather than one book holding
		// everything.
		if(delims.size() == 0) return Collections.EMPTY_LIST.iterator();

		Page parents[] = new Page[pageCount];
		final PenStrokes dataMatrix[][] = new PenStrokes[delims.size()+1][pageCount];
		
		int pageIndex = 0;
		Iterator pgs = getPages();
		while(pgs.hasNext()) {
			Page pg = (Page)pgs.next();
			// delims.split must return at least delims.size()+1 entries, because every row of the
			// matrix is filled from it by index.
			PenStrokes splits[] = delims.split(pg.getPenStrokesAndAttachmentStrokes());
			for(int i = 0; i < dataMatrix.length; i++) {
				dataMatrix[i][pageIndex] = splits[i];
			}
			parents[pageIndex] = pg;
			pageIndex++;
		}
		List retList = new ArrayList(dataMatrix.length);
		for(int i = 0; i < dataMatrix.length; i++) {
			// parents maps each column back to its source page, so every split page can report the
			// page it came from.
			Iterator it = new EmptyPageFilteringIterator(new AbstractPageIterator(dataMatrix[i]) {
				public Page getParent(int index) {
					return parents[index];
					
				}
			});
			if(it.hasNext()) retList.add(it);
		}
		return retList.iterator();
	}
	
	/**
	 * These request-type queries call setRequestType first, so whichever is asked first computes
	 * all six flags.
	 */
	public boolean isConfirmationRequest() {
		setRequestType();
		return isConfirmationRequest;
	}
	
	public boolean isConfirmed() {
		setRequestType();
		return isConfirmed;
	}

	public boolean isAuthenticationRequest() {
		setRequestType();
		return isAuthenticationRequest;
	}
	
	public boolean isAuthenticated() {
		setRequestType();
		return isAuthenticated;
	}
	
	public boolean isBookRequest() {
		setRequestType();
		return isBookRequest;
	}
	
	public boolean isEmptyRequest() {
		setRequestType();
		return isEmptyRequest;
	}
	
	/**
	 * Adds the descriptor's id as a boxed Short, which matches the key type of the request's
	 * property map.
	 */
	private void addOptionalProperty(Set s, PropertySet.PropertyDescriptor pd) throws NoSuchPermissionException {
		s.add(new Short(pd.id));

	}
	
	
	/**
	 * Request properties are passed on unless they fall in the personal-properties range, bounds
	 * included, or are one of the two result properties. Those must be asked for explicitly
	 * through the flag bits.
	 */
	private boolean isPropagatingProperty(short id) { 
		
			if(id >= Constants.PersonalProperties.FIRST && id <= Constants.PersonalProperties.LAST) return false;
			if(id == PropertySet.RESULT_AUTHENTICATION.id || id == PropertySet.RESULT_CONFIRM.id) {
				return false;
			}else {
				return true;
			}
	}
	
	
	/**
	 * First copies every propagating property id from the request, then adds ids for each flag bit
	 * set. For example, 0x05 adds owner e-mail, vCard and locale, and 0x02 adds six pen and
	 * transaction ids.
	 */
	private void getOptionalProps(short props, Set optionalProps) throws IllegalValueException, NoSuchPermissionException {
		
		// Values outside 0 to 31 are rejected before anything is added to the set.
		if ((props > MAX_PROPERTY_FLAGS) || (props < 0))
			throw new IllegalValueException("Illegal value of Property Flags: " + props);
		
		
		Iterator it = reqDec.getProperties().entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry entry = (Map.Entry)it.next();
			Short id = (Short)entry.getKey();
			if(isPropagatingProperty(id)) {
				optionalProps.add(id);
			}
			
		}

		if ((props & 0x01) != 0)
			addOptionalProperty(optionalProps, PropertySet.PEN_OWNER_EMAIL);
		
		if ((props & 0x02) != 0) { 
			addOptionalProperty(optionalProps, PropertySet.PEN_SOFTWARE_VERSION);
			addOptionalProperty(optionalProps, PropertySet.PEN_ID);
			addOptionalProperty(optionalProps, PropertySet.MODEM);
			addOptionalProperty(optionalProps, PropertySet.TRANSACTION_DATA);
			addOptionalProperty(optionalProps, PropertySet.PEN_BATTERY_LEVEL);
			addOptionalProperty(optionalProps, PropertySet.PEN_FREE_MEMORY);
		}
		
		if ((props & 0x04) != 0) {
			addOptionalProperty(optionalProps, PropertySet.PEN_OWNER_VCARD);
			addOptionalProperty(optionalProps, PropertySet.PEN_OWNER_LOCALE);
		}
		
		if ((props & 0x08) != 0) {
			addOptionalProperty(optionalProps, PropertySet.PEN_OWNER_CELL_PHONE);
		}
	}
	
	private boolean isValidPageAddress(String pageAddress) {
		try {
			new PageAddress(pageAddress);
		}catch(Exception e) {
			return false;
		}
		return true;
	}
	
	
	/**
	 * Method redirect.
	 * Method used for PLS redirects
	 * 
	 * @param urls
	 * @param propertyFlags
	 * @param exposedProperties
	 * @throws IllegalValueException
	 * @throws PenResponseException
	 * @throws FormatException
	 */
	public void redirect(String urls[], short propertyFlags, String exposedProperties, boolean newRuntime) throws IllegalValueException, PenResponseException, FormatException {
		// The redirect overloads send response code 0 with empty text. When not given, the service
		// name defaults to the marker, mapped to the application name, and newRuntime defaults to
		// true. Like every response method, they do nothing for pens with pgcOriginated set.
		if ( this.pgcOriginated ) {
			return;
		}
		response(0,urls,propertyFlags,"",exposedProperties, PLS_SERVICE_NAME,newRuntime);	
	}

	public void redirect(String urls[], short propertyFlags, String exposedProperties) throws IllegalValueException, PenResponseException, FormatException {
		if ( this.pgcOriginated ) {
			return;
		}
		response(0,urls,propertyFlags,"",exposedProperties, PLS_SERVICE_NAME,true);	
	}
	
	
	public void redirect(String urls[], short propertyFlags, String exposedProperties, String serviceName, boolean newRuntime) throws IllegalValueException, PenResponseException, FormatException {
		if ( this.pgcOriginated ) {
			return;
		}
		response(0,urls,propertyFlags,"",exposedProperties, serviceName,newRuntime);	
	}

	public void redirect(String urls[], short propertyFlags, String exposedProperties, String serviceName) throws IllegalValueException, PenResponseException, FormatException {
		if ( this.pgcOriginated ) {
			return;
		}
		response(0,urls,propertyFlags,"",exposedProperties, serviceName,true);	
	}
	
	/**
	 * Method confirm.  Method to use creating pop-ups,
	 * will result in a NEW ASH being created at the specified URL,
	 * and the displayed text will be seen.
	 * @param urls
	 * @param propertyFlags
	 * @param text
	 * @param exposedProperties
	 * @throws IllegalValueException
	 * @throws PenResponseException
	 * @throws FormatException
	 */
	public void userConfirm(String urls[], short propertyFlags, String text, String exposedProperties) throws IllegalValueException, PenResponseException, FormatException {
		// The userConfirm overloads send response code 1 and pass the text on to the pen. Their
		// defaults are the same as redirect's.
		if ( this.pgcOriginated ) {
			return;
		}
		response(1,urls,propertyFlags,text,exposedProperties, PLS_SERVICE_NAME,true);
	}
	
	public void userConfirm(String urls[], short propertyFlags, String text, String exposedProperties, boolean newRuntime) throws IllegalValueException, PenResponseException, FormatException {
		if ( this.pgcOriginated ) {
			return;
		}
		response(1,urls,propertyFlags,text,exposedProperties, PLS_SERVICE_NAME, newRuntime);
	}

	public void userConfirm(String urls[], short propertyFlags, String text, String exposedProperties, String serviceName) throws IllegalValueException, PenResponseException, FormatException {
		if ( this.pgcOriginated ) {
			return;
		}
		response(1,urls,propertyFlags,text,exposedProperties,serviceName,true);
	}
	
	public void userConfirm(String urls[], short propertyFlags, String text, String exposedProperties, String serviceName, boolean newRuntime) throws IllegalValueException, PenResponseException, FormatException {
		if ( this.pgcOriginated ) {
			return;
		}
		response(1,urls,propertyFlags,text,exposedProperties,serviceName,newRuntime);
	}

	/**
	 * Method authenticate.
	 * Method used for PLS authentication only.
	 * @param redirectUrls
	 * @param propertyFlags
	 * @param exposedProperties
	 * @throws IllegalValueException
	 * @throws PenResponseException
	 * @throws FormatException
	 */
	public void userAuthenticate(String redirectUrls[], short propertyFlags, String exposedProperties, boolean newRuntime) throws IllegalValueException, PenResponseException, FormatException {
		// The userAuthenticate overloads send response code 2 with empty text and the same
		// defaults.
		if ( this.pgcOriginated ) {
			return;
		}
		response(2,redirectUrls,propertyFlags,"",exposedProperties, PLS_SERVICE_NAME, newRuntime);
	}

	public void userAuthenticate(String redirectUrls[], short propertyFlags, String exposedProperties) throws IllegalValueException, PenResponseException, FormatException {
		if ( this.pgcOriginated ) {
			return;
		}
		response(2,redirectUrls,propertyFlags,"",exposedProperties, PLS_SERVICE_NAME, true);
	}
	
	public void userAuthenticate(String redirectUrls[], short propertyFlags, String exposedProperties, String serviceName, boolean newRuntime) throws IllegalValueException, PenResponseException, FormatException {
		if ( this.pgcOriginated ) {
			return;
		}
		response(2,redirectUrls,propertyFlags,"",exposedProperties,serviceName,newRuntime);
	}

	public void userAuthenticate(String redirectUrls[], short propertyFlags, String exposedProperties, String serviceName) throws IllegalValueException, PenResponseException, FormatException {
		if ( this.pgcOriginated ) {
			return;
		}
		response(2,redirectUrls,propertyFlags,"",exposedProperties,serviceName,true);
	}

	/**
	 * Method response
	 * @param redirectCode
	 * @param redirectUrls
	 * @param propertyFlags
	 * @param text
	 * @param exposedProperties
	 * @param serviceName
	 * @param openInNewRuntime
	 */
	private void response(int redirectCode, String redirectUrls[], short propertyFlags, String text, String exposedProperties, String serviceName, boolean openInNewRuntime) throws IllegalValueException, PenResponseException, FormatException {	

		Log.trace(this,"Entering response");
		
		try {
			// A null URL array becomes an empty page list instead of failing.
			long redirectPages[] = new long[redirectUrls != null ? redirectUrls.length : 0];
			for (int i = 0; i < redirectPages.length; i++) {
				try {
					PageAddress pageAddress = new PageAddress(redirectUrls[i]);
					redirectPages[i] = pageAddress.longValue();
				} catch ( MalformedPageAddressException mpae ) {
					throw new FormatException("PenImpl.response(): invalid page address nbr " + i, mpae);
				}
			}
			
			// Required and exposed lists are left null. Only the optional set from this object is
			// filled, in place, and the object is then handed to the factory.
			PropertyAccess props = new PropertyAccess((short[])null,(short[])null,(short[]) null);
			
			Set propSet = props.getOptional();
			getOptionalProps(propertyFlags, propSet);
			
			PenResponseFactory.createAshRedirectResponse(software, reqDec, respEnc,
						      redirectCode, getServiceName(serviceName),
						      props,
					          redirectPages,
						      -1,text, exposedProperties);	
			
			writeResponse();
			
	    }catch(Exception e) {	
			throw new PenResponseException("Error writing response",e);
	    }
		
		Log.trace(this,"Leaving response");
	}

	/**
	 * Method commitTransaction.
	 * Method called for commiting a transaction.
	 */
	public void commitTransaction(String logMessage, boolean canPersist) throws PenResponseException {
		// Passes null developer message and null service name. getServiceName keeps null as null,
		// unlike the three-string form, which passes the marker and answers under applicationName.
		this.commitTransaction(logMessage, null, null, canPersist);
	}
	
	/**
	 * Method commitTransaction.
	 * Method called for commiting a transaction.
	 */
	public void commitTransaction(String logMessage, String developerMessage, boolean canPersist) throws PenResponseException {
		this.commitTransaction(logMessage, developerMessage, PLS_SERVICE_NAME, canPersist);
	}

	/**
	 * Method commitTransaction.
	 * Method called for commiting a transaction.
	 */
	public void commitTransaction(String logMessage, String developerMessage, String serviceName, boolean canPersist) throws PenResponseException {
		if ( this.pgcOriginated ) {
			return;
		}
		// persist stays null unless canPersist is true and there is something to persist. Pages
		// marked with persistPage take precedence. Otherwise the license key is used when the
		// license allows persisting on commit.
		long persist[] = null;
		try {
			if ( canPersist ) { 
				ArrayList pgList = new ArrayList();
				if (this.persistPages != null) {
					pgList.addAll(this.persistPages);
				} else if (canPersistOnCommit()) { // transaction log licensing
					LicenseData ld = getLicenseData();
					if ( ld != null ) {
						pgList.add(new Long(ld.getKeyAsLong()));
					}
				} 
				if ( !pgList.isEmpty() ) {
					persist = new long[pgList.size()];
					for ( int i=0; i<persist.length; i++ ) {
						persist[i] = ((Long)pgList.get(i)).longValue();
					}
				}
			}
			
			PenResponseFactory.createAshCommitResponse(
							software,
							respEnc,
							reqDec, 
							getServiceName(serviceName),
							persist,
							logMessage,
							developerMessage);
			writeResponse();
			
		} catch(Exception e) {	
		    throw new PenResponseException("PenImpl.commitTransaction()",e);
		}
		
	}
	
	private String getServiceName() {
		return applicationName;
	}
	
	/**
	 * Null stays null, and the marker becomes applicationName. Any other name is used exactly as
	 * given.
	 */
	private String getServiceName(String serviceName) {
		if ( serviceName == null )
			return null;
		else if (serviceName.equals(PLS_SERVICE_NAME)) {
			return this.applicationName;
		} else { 
			return serviceName;
		}
	}
	
	/**
	 * Method abortTransaction.
	 * Method that calls the proper methods on the response encoder
	 * so that the transaction is aborted.
	 */
	public void abortTransaction(String logMessage) throws PenResponseException {
		// Both shorter abort overloads pass a null service name, so the abort response carries no
		// service name.
		this.abortTransaction(logMessage, null, null);
	}
	
	public void abortTransaction(String logMessage, String developerMessage) throws PenResponseException {
		this.abortTransaction(logMessage, developerMessage, null);
	}

	/**
	 * Like the other response methods, it does nothing for pens with pgcOriginated set. Otherwise
	 * it builds an abort response and writes it through writeResponse.
	 */
	public void abortTransaction(String logMessage, String developerMessage, String serviceName) throws PenResponseException {
		if ( this.pgcOriginated ) {
			return;
		}
		try {
			PenResponseFactory.createAshAbortResponse(
							software,
							respEnc,
							reqDec,
							this.getServiceName(serviceName),
							logMessage,
							developerMessage);

			writeResponse();		

		} catch(Exception e) {	
		    throw new PenResponseException("PenImpl.abortTransaction()",e);
		}
	}

	/**
	 * Returns the ticket id
	 * @return the ticket id
	 */
	public byte[] getTicketId() {
	    return ticketId;
	}
	
	/**
	 * Returns true if there's a ticket id, otherwise false 
	 * @return true if a ticket exists, otherwise false
	 */
	public boolean hasTicket() {
	    // True only when a ticket was present and its validation got as far as reading its id.
	    if(ticketId != null) {
	        return true;
	    }else{
	        return false;
	    }
	}
	
	public PenCapabilities getPenCapabilities() throws APIException {
		if (penCapabilities == null) {
			// File-based pens, that is every pen with pgcOriginated set, get empty capabilities
			// instead of values read from the decoder.
			if(isFileBased()) {
				penCapabilities	= new EmptyPenCapabilitiesImpl();
			}else {
				penCapabilities	= new PenCapabilitiesImpl(reqDec);
			}
		}
		return penCapabilities;
	}
	
	public boolean isEncrypted() {
	    return this.useEncryption;
	}
	
	public PenOwnerData getPenOwnerData() {
		if ( penOwnerData == null )
			penOwnerData = new PenOwnerDataImpl(reqDec);
		return penOwnerData;
	}
	
	/**
	 * Reports false when the owner data built from the request is empty.
	 */
	public boolean hasPenOwnerData() {
		 PenOwnerData p = getPenOwnerData();
		 if ( p.isEmpty() ) {
		 	return false;
		 } else
		 	return true; 
	}
	
	public PenData getPenData() {
		if ( penData == null )
			penData = new PenDataImpl(reqDec);
		return penData;
	}

	/**
	 * Replaces any license found so far. getLicenseData then returns it without consulting the PAD
	 * storage.
	 */
	void setLicense(PadLicense license) {
		licenseData = new LicenseDataImpl(license);
	}

	/**
	 * Looks the license up by the trigger pidget's page address and caches it only when found. A
	 * null result is retried on the next call. The trigger address is read before the storage
	 * check, so a missing trigger fails even when there is no storage.
	 */
	private LicenseData getLicenseData() {
		if ( licenseData == null ) {
			PageAddress comp = reqDec.getTriggerPidgetAddress().getPageAddress();
			if (this.padParserStorage == null)
				return null;
			licenseData = this.padParserStorage.getLicenseData(comp);
		}
		return licenseData;
	}
	
	public boolean canPersistOnCommit() {
		return getLicenseData() != null ? getLicenseData().getPersist() : false; 
	}
	
	public String getProtocolVersion() {
		return protocolVersion.toString();
	}
	

	public boolean hasProperty(short id) {
		String value;
		try {
			value = reqDec.getPropertyValue(id).toString();
		}catch(Exception e) {
			value = "";
		}
		return value != "";
	}

	/**
	 * Array types 8 and 9 return one string per element. Any other type returns a single string. A
	 * missing property, or any failure while reading, gives NoSuchPropertyException.
	 */
	public String[] getProperty(short id) throws NoSuchPropertyException {
		String text[] = new String[1];
		try {
			Value value = reqDec.getPropertyValue(id);
			switch(value.getType()) {
				case 8:
				case 9:
					Value arr[] = value.arrayValue();

					text = new String[arr.length];
					for(int i = 0; i < value.arrayValue().length; i++) {
						text[i] = arr[i].toString();
					}
					return text;
				default:
						
					text[0] = value.toString(); 
					break;
				}
		}catch(Exception e) {
			throw new NoSuchPropertyException("No such property: " + id);
		}
		return text;
		 
	}
	
	/**
	 * Only an array value of type 8 sets the base page address (element 0) and the forms instance
	 * id (element 1). For other types both stay null, but pushDataValue is set, so the lookup is
	 * not repeated.
	 */
	private void readPushData() throws WrongTypeException {
		try {
			pushDataValue = reqDec.getPropertyValue(PUSH_DATA_PROPERTY_ID);
			if ( pushDataValue.getType() == 8 ) {
				Value arr[] = pushDataValue.arrayValue();
				int l = arr.length;
				if ( l > 0 )
					pushDataPageAddress = new PageAddress( arr[0].longValue() );
				if ( l > 1 )
					pushDataFormsInstanceId = arr[1].unicodeValue();
			}
		} catch(Exception e) {
			throw new WrongTypeException("property " + PUSH_DATA_PROPERTY_ID, e);
		}
	}
	private String getPushDataFormsInstanceId() throws WrongTypeException {
		if ( pushDataValue == null )
			readPushData();
		return pushDataFormsInstanceId;
	}
	/**
	 * Both stroke id getters fall back to 0 when the pen data cannot supply a value.
	 */
	private long getStrokeTransactionId() {
		PenData penData = getPenData();
		try {
			return penData.getTransactionId();
		} catch (Exception e) {
			return 0;
		}
	}
	private long getStrokePenId() {
		PenData penData = getPenData();
		try {
			return penData.getPenId();
		} catch (Exception e) {
			return 0;
		}
	}
	/**
	 * Computed once, with -1 meaning not yet computed. Pens with pgcOriginated set parse the first
	 * DAS_DIFF string as hex after its 2-character prefix, so "0x1A" gives 26. Other pens, and any
	 * parse or lookup failure, get 0.
	 */
	private long getStrokeTimeDiff() {
		if(strokeTimeDiff == -1) {
			try {
				if(pgcOriginated) {
					strokeTimeDiff = Long.parseLong(getProperty(PropertySet.DAS_DIFF.id)[0].substring(2),16); // skip the "0x" prefix
				}else {
					strokeTimeDiff = 0;
				}
			} catch (java.lang.NumberFormatException e) {
				strokeTimeDiff  = 0;
			} catch (Exception e) {
				strokeTimeDiff = 0;
			}		
		}
		return strokeTimeDiff;
	}
	/**
	 * Loads the push data on first use. It returns null when the push-data property is not an
	 * array of type 8.
	 */
	protected PageAddress getPushDataPageAddress() throws WrongTypeException {
		if ( pushDataValue == null )
			readPushData();
		return pushDataPageAddress;	
	}

	public boolean hasApplicationName() {
	    return ((this.applicationName!=null) && (applicationName.length()!=0));
	}
	
	public boolean isPGCRequest() {
		return this.pgcOriginated;
	}
	
	public boolean isFileBased() {
		return this.pgcOriginated;
	}	
	/**
	 * If conversion fails, this reports false instead of throwing.
	 */
	public boolean hasUndefinedPages() {
		if ( !pagesConverted ) {
			try {
				convertPages();
			} catch (Exception pe ) {
				return false;
			}
		}
		return this.undefinedPages != null;	
	}
	
	public Iterator getUndefinedPages() throws PageException {
		if ( !pagesConverted )
			convertPages();
		return this.undefinedPages == null ? Collections.EMPTY_LIST.iterator() : this.undefinedPages.iterator();	
	}

	/**
	 * Combines two pens with the same pen id and protocol version into a new pen. Other pages with
	 * no address match are copied as they are. Same-address pages get this pen's strokes plus the
	 * other pen's strokes not already contained. This pen's unmatched pages come last, so pages
	 * A,B merged with B,C give merged B, then C, then A.
	 */
	public Pen merge(Pen pen) throws MergeException {
				
	    validateMerge(pen);
		
		ProtocolPage otherProtocolPage = null, ownProtocolPage = null;
		Vector ownProtocolPages = new Vector();
		ProtocolPage newProtocolPage = null;
		ByteArrayInputStream ownBais = null;
		ByteArrayInputStream otherBais = null;

    	PenImpl otherPen = (PenImpl) pen;
	
		Vector otherProtocolPages = new Vector();

		try {

			// Insert all pages from own pen into ownProtocolPages
			extractPages(ownProtocolPages, this);
			
			// Insert all pages from other pen into otherProtocolPages
			extractPages(otherProtocolPages, otherPen);
			
			boolean sameAddressFound = false;


			SplitPenDataImpl mergePenImpl = new SplitPenDataImpl(protocolVersion);
			for(int i = 0; i < otherProtocolPages.size(); i++) {
				sameAddressFound = false;
				otherProtocolPage = (ProtocolPage)otherProtocolPages.elementAt(i);
				for(int j = 0; j < ownProtocolPages.size(); j++ ) {
					// If the current page address of the other pen
					// is equal to one of the addresses of this pen,
					// then we have a page from each pen with the
					// same address.
					ownProtocolPage = (ProtocolPage)
							ownProtocolPages.elementAt(j);
					
					// The matching own page is removed, so it is neither matched again nor added a
					// second time by the loop over remaining own pages.
					if(otherProtocolPage.getPageAddress().equals(ownProtocolPage.getPageAddress())) {
						
						// Indicate that we have found a match
						sameAddressFound = true;
						
						// And delete the page from this pen so we
						// don't find it again and also to avoid 
						// having it in the final pen
						ownProtocolPages.remove(j);
						break;
					}
				}
			
				// Let's insert other page if no match found and
				// continue with next page
				if(!sameAddressFound) {
					mergePenImpl.addPage(otherProtocolPage);
					continue;
				}
			
				try {

						PenStrokes newPenStrokes2 = new PenStrokesImpl();
						// Store the data as a byte array
						byte[] ownData = ownProtocolPage.getStrokesData();
						byte[] otherData = otherProtocolPage.getStrokesData();
						
						ownBais = new ByteArrayInputStream(ownData);
						otherBais = new ByteArrayInputStream(otherData);
						
						// Read the FSV version
						StrokeFormatVersion ownStrokeFormat = new StrokeFormatVersion(ownBais);
						StrokeFormatVersion otherStrokeFormat = new StrokeFormatVersion(otherBais);

						// Both pages must share one stroke format version, because the merged
						// strokes are re-encoded with this pen's encoder.
						if(!(ownStrokeFormat.equals(otherStrokeFormat))) {
	                    	throw new MergeException("May not merge pages with different STF verions!");
	                    }

						StrokeFormatFactory ownStrokeFactory = StrokeFormatFactoryFinder.findStrokeFormatFactory(ownStrokeFormat);
						StrokeFormatFactory otherStrokeFactory = StrokeFormatFactoryFinder.findStrokeFormatFactory(otherStrokeFormat);
						
						StrokeFormatDecoder ownFormatDecoder = ownStrokeFactory.getStrokeFormatDecoder();
						StrokeFormatEncoder ownFormatEncoder = ownStrokeFactory.getStrokeFormatEncoder();
						
						StrokeFormatDecoder otherFormatDecoder = otherStrokeFactory.getStrokeFormatDecoder();
						otherStrokeFactory.getStrokeFormatEncoder();
						

						// Read stroke data
						PenStrokes otherPenStrokes = otherFormatDecoder.decode(otherBais);
						PenStrokes ownPenStrokes = ownFormatDecoder.decode(ownBais);
			
						if(ownPenStrokes != null) {
							newPenStrokes2.addPenStrokes(PenStrokesFactory.copy(ownPenStrokes));
						}
						PenStroke penStroke = null;
				 		Iterator iter = otherPenStrokes.getIterator(); //contains PenStroke's
				 		while(iter.hasNext()) {
	 						 penStroke = (PenStroke) iter.next();
	 						 // Strokes the merged set already contains are skipped, so data
	 						 // present in both pens is not doubled.
	 						 if(!(newPenStrokes2.contains(penStroke))) {
	 						     // Copy the stroke before adding it
	 						     newPenStrokes2.addPenStroke(PenStrokeFactory.copy(penStroke));
	 						 }
				 		}

						ByteArrayOutputStream boas = new ByteArrayOutputStream();
						ownFormatEncoder.encode(boas,newPenStrokes2);
						
						byte[] pageData = boas.toByteArray();
						
						newProtocolPage = ProtocolDriverFinder.findClientProtocolDriver(protocolVersion).createPage(ownProtocolPage.getPageAddress());
					
						// Get compound flags
						byte compoundFlags = (byte) (ownProtocolPage.getFlags() | otherProtocolPage.getFlags());
						newProtocolPage.putStrokesData(pageData, compoundFlags);
						mergePenImpl.addPage(newProtocolPage);
					
				}catch(Exception e) {
					Log.logError("Exception in PenImpl.merge");
					throw new MergeException("Exception when merging strokes for page with page address: " + ownProtocolPage.getPageAddress().toString(), e);
				}

			}

			// Insert remaining pages from own pen to new pen
			for(int i = 0; i < ownProtocolPages.size(); i++) {
				newProtocolPage = (ProtocolPage)ownProtocolPages.elementAt(i);
				mergePenImpl.addPage(newProtocolPage);
				
			}
			
			Value time, time2;	
			try {
				time = reqDec.getPropertyValue(PropertySet.SYSTEM_TIME.getId());
				time2 = otherPen.reqDec.getPropertyValue(PropertySet.SYSTEM_TIME.getId());
				// The pen with the later or equal system time supplies the properties, so a tie
				// goes to this pen. The trigger address comes from this pen either way.
				if (time.longValue() >= time2.longValue()) {
				    // Insert all properties from this pen (which has higher
				    // value for the system time) and its trigger page address
					mergePenImpl.addProperties(reqDec.getProperties());
					mergePenImpl.setTriggerPidgetAddress(reqDec.getTriggerPidgetAddress());
				} else {
				    // Insert all properties from the other pen (which has higher
				    // value for the system time) and the trigger page address of this pen
					mergePenImpl.addProperties(otherPen.reqDec.getProperties());
					mergePenImpl.setTriggerPidgetAddress(reqDec.getTriggerPidgetAddress());
				}
			} catch ( UnknownFieldException ufe ) {
				Log.logError("PenImpl.merge: UnknownFieldException ");
				throw new MergeException("Exception when trying to handle properties for merged Pen object", ufe);
			} catch ( com.milador.infra.core.protocol.WrongTypeException wte ) {
				Log.logError("PenImpl.merge: WrongTypeException ");
				throw new MergeException("Exception when trying to handle properties for merged Pen object", wte);
			}
			PenImpl penImpl = null;			
			try {				
				// The merged pen is built through the decoder constructor, so it is split and
				// file-based, and it cannot send a response.
				penImpl = new PenImpl(mergePenImpl,this.applicationName,this.protocolVersion);
			} catch (PenCreationException pce) {
				Log.logError("PenImpl.merge: PenCreationException");
				throw new MergeException("Exception when trying to create merged Pen object", pce);
			}

			return penImpl;
		
		}catch(PageException pe) {
			Log.logError("PenImpl.merge: PageException");
			throw new MergeException("Exception when extracting pages",pe);
		}	
	}

	/**
	 * Merges pages exactly as merge does, but validation does not require matching pen ids.
	 * Properties and trigger address come from this pen alone, whatever the system times.
	 */
	public Pen mergeStrokes(Pen pen) throws MergeException {
				
	    validateMergeStrokes(pen);
		
		ProtocolPage otherProtocolPage = null, ownProtocolPage = null;
		Vector ownProtocolPages = new Vector();
		ProtocolPage newProtocolPage = null;
		ByteArrayInputStream ownBais = null;
		ByteArrayInputStream otherBais = null;

    	PenImpl otherPen = (PenImpl) pen;
	
		Vector otherProtocolPages = new Vector();

		try {

			// Insert all pages from own pen into ownProtocolPages
			extractPages(ownProtocolPages, this);
			
			// Insert all pages from other pen into otherProtocolPages
			extractPages(otherProtocolPages,otherPen);
			
			boolean sameAddressFound = false;


			SplitPenDataImpl mergePenImpl = new SplitPenDataImpl(protocolVersion);
			for(int i = 0; i < otherProtocolPages.size(); i++) {
				sameAddressFound = false;
				otherProtocolPage = (ProtocolPage)otherProtocolPages.elementAt(i);
				for(int j = 0; j < ownProtocolPages.size(); j++ ) {
					// If the current page address of the other pen
					// is equal to one of the addresses of this pen,
					// then we have a page from each pen with the
					// same address.
					ownProtocolPage = (ProtocolPage)
							ownProtocolPages.elementAt(j);
					
					if(otherProtocolPage.getPageAddress().equals(ownProtocolPage.getPageAddress())) {
						
						// Indicate that we have found a match
						sameAddressFound = true;
						
						// And delete the page from this pen so we
						// don't find it again and also to avoid 
						// having it in the final pen
						ownProtocolPages.remove(j);
						break;
					}
				}
			
				// Let's insert other page if no match found and
				// continue with next page
				if(!sameAddressFound) {
					mergePenImpl.addPage(otherProtocolPage);
					continue;
				}
			
				try {

						PenStrokes newPenStrokes2 = new PenStrokesImpl();
						// Store the data as a byte array
						byte[] ownData = ownProtocolPage.getStrokesData();
						byte[] otherData = otherProtocolPage.getStrokesData();
						
						ownBais = new ByteArrayInputStream(ownData);
						otherBais = new ByteArrayInputStream(otherData);
						
						// Read the FSV version
						StrokeFormatVersion ownStrokeFormat = new StrokeFormatVersion(ownBais);
						StrokeFormatVersion otherStrokeFormat = new StrokeFormatVersion(otherBais);

						if(!(ownStrokeFormat.equals(otherStrokeFormat))) {
	                    	throw new MergeException("May not merge pages with different STF verions!");
	                    }

						StrokeFormatFactory ownStrokeFactory = StrokeFormatFactoryFinder.findStrokeFormatFactory(ownStrokeFormat);
						StrokeFormatFactory otherStrokeFactory = StrokeFormatFactoryFinder.findStrokeFormatFactory(otherStrokeFormat);
						
						StrokeFormatDecoder ownFormatDecoder = ownStrokeFactory.getStrokeFormatDecoder();
						StrokeFormatEncoder ownFormatEncoder = ownStrokeFactory.getStrokeFormatEncoder();
						
						StrokeFormatDecoder otherFormatDecoder = otherStrokeFactory.getStrokeFormatDecoder();
						otherStrokeFactory.getStrokeFormatEncoder();
						

						// Read stroke data
						PenStrokes otherPenStrokes = otherFormatDecoder.decode(otherBais);
						PenStrokes ownPenStrokes = ownFormatDecoder.decode(ownBais);
			
						if(ownPenStrokes != null) {
							newPenStrokes2.addPenStrokes(PenStrokesFactory.copy(ownPenStrokes));
						}
						PenStroke penStroke = null;
				 		Iterator iter = otherPenStrokes.getIterator(); //contains PenStroke's
				 		while(iter.hasNext()) {
	 						 penStroke = (PenStroke) iter.next();
	 						 if(!(newPenStrokes2.contains(penStroke))) {
	 						     // Copy the stroke before adding it
	 						     newPenStrokes2.addPenStroke(PenStrokeFactory.copy(penStroke));
	 						 }
				 		}

						ByteArrayOutputStream boas = new ByteArrayOutputStream();
						ownFormatEncoder.encode(boas,newPenStrokes2);
						
						byte[] pageData = boas.toByteArray();
						
						newProtocolPage = ProtocolDriverFinder.findClientProtocolDriver(protocolVersion).createPage(ownProtocolPage.getPageAddress());
					
						// Get compound flags
						byte compoundFlags = (byte) (ownProtocolPage.getFlags() | otherProtocolPage.getFlags());
						newProtocolPage.putStrokesData(pageData, compoundFlags);
						mergePenImpl.addPage(newProtocolPage);
					
				}catch(Exception e) {
					Log.logError("Exception in PenImpl.merge");
					throw new MergeException("Exception when merging strokes for page with page address: " + ownProtocolPage.getPageAddress().toString(), e);
				}

			}

			// Insert remaining pages from own pen to new pen
			for(int i = 0; i < ownProtocolPages.size(); i++) {
				newProtocolPage = (ProtocolPage)ownProtocolPages.elementAt(i);
				mergePenImpl.addPage(newProtocolPage);
				
			}
			
			mergePenImpl.addProperties(this.reqDec.getProperties());
			mergePenImpl.setTriggerPidgetAddress(this.reqDec.getTriggerPidgetAddress());
			
			PenImpl penImpl = null;			
			try {				
				penImpl = new PenImpl(mergePenImpl,this.applicationName,this.protocolVersion);
			} catch (PenCreationException pce) {
				Log.logError("PenImpl.merge: PenCreationException");
				throw new MergeException("Exception when trying to create merged Pen object", pce);
			}

			return penImpl;
		
		}catch(PageException pe) {
			Log.logError("PenImpl.merge: PageException");
			throw new MergeException("Exception when extracting pages",pe);
		}	
	}

	/**
	 * Keeps only strokes whose start and end both lie strictly between t1 and t2. With t1=100 and
	 * t2=200, a stroke from 150 to 199 is kept, while one starting at 100 is dropped. Pages with
	 * no kept stroke are left out, and if none remain the method returns null. Any failure is
	 * rethrown as IllegalStateException.
	 */
	public Pen removeStrokesOutsideInterval(long t1, long t2) {
				
		ProtocolPage ownProtocolPage = null;
		Vector ownProtocolPages = new Vector();
		ProtocolPage newProtocolPage = null;
		ByteArrayInputStream bais = null;
		SplitPenDataImpl mergePenImpl = new SplitPenDataImpl(protocolVersion);
		try {

			// Insert all pages from own pen into ownProtocolPages
			extractPages(ownProtocolPages, this);
			
			
			for(int i = 0; i < ownProtocolPages.size(); i++) {
				
				// Copy the own page to be processed
				ownProtocolPage = (ProtocolPage) ownProtocolPages.elementAt(i);
				
				// Declare the Pen stroke
				PenStrokes newPenStrokes2 = new PenStrokesImpl();
				
				// Store the strokes data as a byte array
				byte[] ownData = ownProtocolPage.getStrokesData();
				
				bais = new ByteArrayInputStream(ownData);
				
				StrokeFormatFactory ownStrokeFactory;
				PenStrokes ownPenStrokes;
				try {
					// Read the FSV version
					StrokeFormatVersion ownStrokeFormat = new StrokeFormatVersion(bais);
					ownStrokeFactory = StrokeFormatFactoryFinder.findStrokeFormatFactory(ownStrokeFormat);
					
					// Read stroke data
					ownPenStrokes = ownStrokeFactory.getStrokeFormatDecoder().decode(bais);
				}catch(IOException e) {
					Log.logError(new StringBuffer().append("Exception when trying to remove strokes from pgc").append(e.getMessage()).toString());
					throw new IllegalStateException(new StringBuffer().append("Exception when trying to remove strokes from pgc").append(e.getMessage()).toString());
				}
				PenStroke penStroke = null;
				Iterator iter = ownPenStrokes.getIterator(); //contains PenStroke's
				boolean strokesToSave = false;
				while(iter.hasNext()) {
				    
					penStroke = (PenStroke) iter.next();

					long strokeStart = penStroke.getStartTime(false);
					long strokeEnd = penStroke.getEndTime(false);
					
					if((t1 < strokeStart) && (strokeStart < t2) 
					&& (t1 < strokeEnd) && (strokeEnd < t2)) {
						
						// One or several strokes to save
						strokesToSave = true;
						
						// Copy the stroke before adding it
						newPenStrokes2.addPenStroke(PenStrokeFactory.copy(penStroke));
					}
				}

				if(!strokesToSave) {
					continue;
				}
				try {
					StrokeFormatEncoder ownFormatEncoder = ownStrokeFactory.getStrokeFormatEncoder();
					ByteArrayOutputStream boas = new ByteArrayOutputStream();
					ownFormatEncoder.encode(boas,newPenStrokes2);
						
					byte[] pageData = boas.toByteArray();
					
					// Create the new protocol page
					newProtocolPage = ProtocolDriverFinder.findClientProtocolDriver(protocolVersion).createPage(ownProtocolPage.getPageAddress());
				
					// Each filtered page keeps its original flags unchanged.
					byte compoundFlags = ownProtocolPage.getFlags();
					newProtocolPage.putStrokesData(pageData, compoundFlags);
					mergePenImpl.addPage(newProtocolPage);
					
				}catch(Exception e) {
					Log.logError(new StringBuffer().append("Exception when trying to remove strokes from pgc").append(e.getMessage()).toString());
					throw new IllegalStateException(new StringBuffer().append("Exception when trying to remove strokes from pgc").append(e.getMessage()).toString());
				}

			}

			// Create the new pen
			PenImpl penImpl = null;	
			if(!mergePenImpl.hasPages()) {
				return penImpl;
			}
			
			// Properties and trigger address are copied from this pen only after at least one page
			// has survived the filter.
			mergePenImpl.addProperties(this.reqDec.getProperties());
			mergePenImpl.setTriggerPidgetAddress(this.reqDec.getTriggerPidgetAddress());
			try {
				penImpl = new PenImpl(mergePenImpl,this.applicationName,this.protocolVersion);
			}catch (PenCreationException pce) {
				Log.logError(new StringBuffer().append("Exception when trying to remove strokes from pgc").append(pce.getMessage()).toString());
				throw new IllegalStateException(new StringBuffer().append("Exception when trying to remove strokes from pgc").append(pce.getMessage()).toString());
			}

			return penImpl;
		
		}catch(PageException pe) {
			Log.logError(new StringBuffer().append("Exception when trying to remove strokes from pgc").append(pe.getMessage()).toString());
			throw new IllegalStateException(new StringBuffer().append("Exception when trying to remove strokes from pgc").append(pe.getMessage()).toString());
		}
		
	}

	/**
	 * Copies the raw protocol pages of the pen's decoder, style pages included. The pen must be a
	 * PenImpl, because the cast reads its decoder directly.
	 */
	private static void extractPages(Vector pageList ,Pen pen) throws PageException {
		PenImpl pImpl = (PenImpl)pen;
		
		Iterator pages = pImpl.reqDec.getPages();
			while(pages.hasNext()) {
				pageList.add((ProtocolPage)pages.next());
			}
	}
	
	/**
	 * Decodes every page's strokes and reports corruption on the first exception of any kind. A
	 * request with no pages counts as not corrupt.
	 */
	private boolean strokeDataCorrupt() {
		
		try {
			Iterator iter = reqDec.getPages();
			byte[] dat = new byte[0];
			ProtocolPage pg = null;
			while(iter.hasNext()) {
				pg = (ProtocolPage)iter.next();
				dat = pg.getStrokesData();
				ByteArrayInputStream bais = new ByteArrayInputStream(dat);
				StrokeFormatVersion v2 = new StrokeFormatVersion(bais);
				StrokeFormatDecoder dec = StrokeFormatFactoryFinder.findStrokeFormatFactory(v2).getStrokeFormatDecoder();
				dec.decode(bais);
			}
		
		}catch(Exception e) {
			return true;
		}
		return false;
	}
		
	/**
	 * Refuses the merge unless the other pen is a PenImpl, the first pen-id strings match, the
	 * protocol versions compare equal, and both pens carry the PGC_VERSION property. A missing pen
	 * id is reported as a MergeException.
	 */
	private void validateMerge(Pen pen) throws MergeException {
	    
		if(!(pen instanceof PenImpl)) {
			throw new MergeException("Wrong class encountered in merge method."
				 	+ " Expected " + getClass().getName() + " got "
				 	+ pen.getClass().getName());
		}
		PenImpl otherPen = (PenImpl) pen;
		try {
			String[] id1 = this.getProperty(PropertySet.PEN_ID.getId());
			String[] id2 = pen.getProperty(PropertySet.PEN_ID.getId());
			if(!id1[0].equals(id2[0])) {
			    throw new MergeException("May not merge pgc files created by different pens!");
			}
			int comp = this.protocolVersion.compareTo(otherPen.protocolVersion);
			if(comp != 0) {
			    throw new MergeException("May not merge files using different protocol versions!");
			}

			try {
				this.getProperty(PropertySet.PGC_VERSION.getId());
				pen.getProperty(PropertySet.PGC_VERSION.getId());
			} catch ( NoSuchPropertyException nspe ) {
			    throw new MergeException("May not merge pgc 1.0 files!");
			}
			
		}catch(NoSuchPropertyException nspe) {
			Log.logError("PenImpl.merge: NoSuchPropertyException");
			throw new MergeException("Exception when trying to validate merge",nspe);
		}

	
	}

	/**
	 * Applies the same checks as validateMerge except the pen-id comparison, so strokes from
	 * different pens may be combined.
	 */
	private void validateMergeStrokes(Pen pen) throws MergeException {
	    
		if(!(pen instanceof PenImpl)) {
			throw new MergeException("Wrong class encountered in merge method."
				 	+ " Expected " + getClass().getName() + " got "
				 	+ pen.getClass().getName());
		}
		PenImpl otherPen = (PenImpl) pen;
		int comp = this.protocolVersion.compareTo(otherPen.protocolVersion);
		if(comp != 0) {
		    throw new MergeException("May not merge files using different protocol versions!");
		}

		try {
			this.getProperty(PropertySet.PGC_VERSION.getId());
			pen.getProperty(PropertySet.PGC_VERSION.getId());
		} catch ( NoSuchPropertyException nspe ) {
		    throw new MergeException("May not merge pgc 1.0 files!");
		}
		
	
	}

}
