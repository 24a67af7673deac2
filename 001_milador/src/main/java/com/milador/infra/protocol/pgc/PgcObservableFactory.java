/*
 * Reads the leading version short of a pen request and hands the rest of the stream to a new
 * PgcObservable.
 */
package com.milador.infra.protocol.pgc;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Factory for PgcObservables.
 *
 */
public class PgcObservableFactory {

	public static final int PGC_VERSION_1_0 = 0x0100;

	protected PgcObservableFactory() {
	}

	public static PgcObservable create( DataInputStream dis, PgcObserver observer ) throws IOException {

		int pgcVersion = dis.readUnsignedShort();

		// Only 0x0100 is accepted; any other version throws an IOException, so no observable is
		// built for it.
		switch( pgcVersion ) {
			case PGC_VERSION_1_0:
				break;

			default:
				throw new IOException( "Unknown PenRequest version 0x"+Integer.toHexString( pgcVersion ) );
		}
		return new PgcObservable( dis, observer );
	}
}
