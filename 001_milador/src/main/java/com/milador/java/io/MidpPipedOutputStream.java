package com.milador.java.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Simulates a piped output stream, similar to the PipedOutputStream. Sends
 * content to a connected MidpPipedInputStream.
 */
public class MidpPipedOutputStream extends OutputStream
{

	private MidpPipedInputStream sink;

	/**
	 * Constructs an output stream connected to the specified input stream.
	 * 
	 * @param mpis The destination pipe
	 * @throws IOException If an I/O error occurs
	 */
	public MidpPipedOutputStream( MidpPipedInputStream mpis ) throws IOException
	{
		sink = mpis;
		sink.connect( this );
	}

	/**
	 * Writes the specified byte to this output stream.
	 * 
	 * @param b The byte to write
	 * @throws IOException If an I/O error occurs
	 */
	public void write( int b ) throws java.io.IOException
	{
		if ( sink == null ) throw new IOException( "Not connected" );
		sink.pipe.write( b );
	}
}
