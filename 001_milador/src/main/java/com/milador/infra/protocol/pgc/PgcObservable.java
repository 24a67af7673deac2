package com.milador.infra.protocol.pgc;

import com.milador.infra.value.Value;

import java.io.DataInputStream;
import java.io.IOException;

public class PgcObservable implements Runnable {

	public static final int PP_VERSION_1_0_MAJOR = 1;
	public static final int PP_VERSION_1_0_MINOR = 0;
	public static final int PP_VERSION_1_0 = (PP_VERSION_1_0_MAJOR << 8) | PP_VERSION_1_0_MINOR;
	
	public static final int PP_ID_PEN_ID          = 0; 	// Pen Id, Unique id for the pen.
	public static final int PP_ID_PEN_SW_VERSION  = 1; 	// Pen Software, The pens sw version.
	public static final int PP_ID_DAS_DIFF        = 31; 	// Pen DAS Diff, The delta between pen time and DAS time.
	public static final int PP_ID_SYSTEM_TIME     = 33; 	// Pen System Time, The current time of the pen system.
	public static final int PP_ID_PGC_VERSION     = 34; 	// PGC Version
	public static final int PP_ID_PEN_BRAND       = 36; 	// The brand and model of the pen.

	private long penId = -1;
	private int penSwVersion = PP_VERSION_1_0;
	private long dasDiff = 0;
	private long systemTime = 0;
	private int pgcVersion = PP_VERSION_1_0;
	private String penBrand = "Nokia SU-1B";

	private DataInputStream dis;
	private long pageAddress;
	private byte[] strokesData;
	private int pageCount;
	private int propertyCount;

	protected PgcObserver observer;

	protected PgcObservable( DataInputStream dis, PgcObserver observer ) {
		this.dis = dis;
		this.observer = observer;
		this.pageAddress = -1;
		this.strokesData = null;
		this.pageCount = -1;
		this.propertyCount = -1;
	}

	public void run() {
		try {
			parseRequestHeader( dis );

			for( int i = 0; i < pageCount; i++ )
			{
				parsePage( dis, i );
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			for( int i = 0; i < propertyCount; i++ ) {
				parseProperty( dis );
			}

			if( null != observer ) {
				observer.notifyPgcEnd( this );
			}
		} catch( IOException e ) {
			if( null == observer ) {
				e.printStackTrace();

			} else {
				observer.notifyPgcException( this, e );
			}
		}
	}

	public long getPenId() {
		return penId;
	}

	public long getPageAddress() {
		return pageAddress;
	}

	public byte[] getStrokesData() {
		return strokesData;
	}

	protected void parseRequestHeader( DataInputStream dis ) throws IOException {
		dis.readUnsignedShort(); // Version, not used

		this.pageAddress = dis.readLong();

		// Bitmask
		int bitmask = dis.readUnsignedShort();
		// Reserved
		dis.readUnsignedShort();
		dis.readUnsignedShort();
		dis.readUnsignedShort();
		dis.readUnsignedShort();
		
		this.pageCount = dis.readUnsignedShort(); // Number of pages affected.
		this.propertyCount = dis.readUnsignedShort(); // Number of properties affected.
		if( null != observer ) {
			observer.notifyPgcHeader( this, this.pageAddress, bitmask, this.pageCount, this.propertyCount );
		}
	}

	public void parsePidget( DataInputStream dis, int nbr ) throws IOException {
		int     funcId  = dis.readUnsignedShort();
		Value   param = Value.parse( dis );

		if( null != observer ) {
			observer.notifyPgcPidget( this, funcId, param );
		}
	}

	public void parsePage( DataInputStream dis, int pageNbr ) throws IOException
	{
		long    pageAddress = dis.readLong(); 			// Page address.
		int     strokesLength  = dis.readInt(); 			// Length, n, of pen stroke data in bytes.
		int     pageFlags = dis.readUnsignedByte();
		int     pidgetCount = dis.readUnsignedShort(); 	// Number of pidgets for this page.
		boolean strokesPreparsed = false; // false means that application wants us to parse the stroke data
		// Strokedata is located in this position in the data stream.
		if( null != observer ) {
			strokesPreparsed = observer.notifyPgcPageHeader( this, dis, pageAddress, strokesLength, pageFlags, pidgetCount );
		}
		if( false == strokesPreparsed ) {
			dis.skipBytes( strokesLength ); // Skip stroke data, which may arrive in chunks
		}
		for( int i = 0; i < pidgetCount; i++ ) {
			parsePidget( dis, i );
		}
	}

	public void parseProperty( DataInputStream dis ) throws IOException {
		int         id = dis.readUnsignedShort(); // short
		Value   value = Value.parse( dis ); // Value
		if( null != observer ) {
			observer.notifyPgcProperty( this, id, value );
		}
		switch( id ) {
		case PgcObservable.PP_ID_PEN_ID:
			this.penId = value.longValue();
			break;
		case PgcObservable.PP_ID_PEN_SW_VERSION:
			this.penSwVersion = value.shortValue();
			break;
		case PgcObservable.PP_ID_DAS_DIFF:
			this.dasDiff = value.longValue();
			break;
		case PgcObservable.PP_ID_SYSTEM_TIME:
			this.systemTime = value.longValue();
			break;
		case PgcObservable.PP_ID_PGC_VERSION:
			this.pgcVersion = value.shortValue();
			break;
		case PgcObservable.PP_ID_PEN_BRAND:
			this.penBrand = value.unicodeValue();
			break;
		}
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getPropertyCount() {
		return propertyCount;
	}

	public void setPropertyCount(int propertyCount) {
		this.propertyCount = propertyCount;
	}

	/**
	 * @return the penSwVersion
	 */
	public int getPenSwVersion() {
		return penSwVersion;
	}

	/**
	 * @return the dasDiff
	 */
	public long getDasDiff() {
		return dasDiff;
	}

	/**
	 * @return the systemTime
	 */
	public long getSystemTime() {
		return systemTime;
	}

	/**
	 * @return the pgcVersion
	 */
	public int getPgcVersion() {
		return pgcVersion;
	}

	/**
	 * @return the penBrand
	 */
	public String getPenBrand() {
		return penBrand;
	}
}
