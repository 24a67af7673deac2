package com.milador.infra.protocol.pgc;

import com.milador.infra.value.Value;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The interface PgcObserver declares the notification functions that 
 * a PgcObservable can call.
 *   
 */
public interface PgcObserver {

	/**
	 * The header of the PGC message was parsed.
	 * The rest of the message is observable.
	 * 
	 * @param poa The PgcObservable notifying the observer.
	 * @param pageAddress The first page dot address.
	 * @param bitmask The bit mask value.
	 * @param pageCount The number of pages.
	 * @param propertyCount The number of properties. 
	 */
	void notifyPgcHeader( PgcObservable poa, long pageAddress, int bitmask, int pageCount, int propertyCount ) throws IOException;

	/**
	 * The page header was parsed.
	 * The page data is observable.
	 * 
	 * @param poa The PgcObservable notifying the observer.
	 * @param strokesLength The length of this page's stroke data.
	 * @param pidgetCount The number of pidgets of this page.
	 * 
	 * @return True if the strokes data has already been parsed by the observer.
	 */
	boolean notifyPgcPageHeader( PgcObservable poa, DataInputStream dis, long pageAddress, int strokesLength, int pageFlags, int pidgetCount ) throws IOException;

	/**
	 * A pidget was parsed. A pidget belongs to the last parsed page.
	 * 
	 * @param poa The PgcObservable notifying the observer.
	 * @param pidgetType The type of pidget.
	 * @param params Parameters to the pidget.
	 */
	void notifyPgcPidget( PgcObservable poa, int pidgetType, Value params );

	/**
	 * The PGC message has been parsed.
	 * All observable data has now been consumed.
	 * 
	 * @param poa The PgcObservable notifying the observer.
	 */
	void notifyPgcEnd( PgcObservable poa ) throws IOException;

	/**
	 * A PGC property was parsed.
	 * 
	 * @param poa The PgcObservable notifying the observer.
	 * @param propertyId The property id: PP_ID_PEN_ID, PP_ID_PEN_SW_VERSION, PP_ID_DAS_DIFF, PP_ID_SYSTEM_TIME, PP_ID_PGC_VERSION or PP_ID_PEN_BRAND.
	 * @param value The property value.
	 */
	void notifyPgcProperty( PgcObservable poa, int propertyId, Value value );
	
	/**
	 * An exception was caught when parsing of the PGC message.
	 * 
	 * @param poa The PgcObservable notifying the observer.
	 * @param e The exception that was caught.
	 */
	void notifyPgcException( PgcObservable poa, IOException e );

}
