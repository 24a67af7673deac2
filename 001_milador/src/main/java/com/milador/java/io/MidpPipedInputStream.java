package com.milador.java.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Simulates a piped input stream, similar to the PipedInputStream. Internals
 * use a MidpPipe.
 */
public class MidpPipedInputStream extends InputStream
{

	protected MidpPipe pipe = null;
	private MidpPipedOutputStream source = null;

	/**
	 * Constructs an input stream backed by a new pipe.
	 */
	public MidpPipedInputStream()
	{
		this( new MidpPipe() );
	}

	/**
	 * Constructs an input stream backed by the specified pipe.
	 * 
	 * @param pipe a MidpPipe to connect to
	 */
	public MidpPipedInputStream( MidpPipe pipe )
	{
		this.pipe = pipe;
	}

	/**
	 * Constructs an input stream backed by a new pipe, and
	 * fills the buffer with the specified content.
	 * 
	 * @param initData the initial content of the buffer
	 * @throws IOException If an I/O error occurs
	 */
	public MidpPipedInputStream( byte[] initData ) throws IOException
	{
		this();
		this.pipe.write( initData );
	}

	/**
	 * Returns the number of available bytes.
	 * 
	 * @return The number of available bytes
	 * @throws IOException If an I/O error occurs
	 */
	public int available() throws java.io.IOException
	{
		return this.pipe.available();
	}

	/**
	 * Reads a byte.
	 * 
	 * @return The read byte
	 * @throws IOException If an I/O error occurs
	 */
	public int read() throws java.io.IOException
	{
		return this.pipe.read();
	}

	/**
	 * Reads bytes into the specified byte array, starting from the specified
	 * offset, up to length bytes.
	 * 
	 * @param b The array to contain the read bytes
	 * @param off The starting offset in the array
	 * @param len The maximum number of bytes to read
	 * @return The number of bytes read
	 * @throws IOException If an I/O error occurs
	 */
	public int read( byte[] b, int off, int len ) throws java.io.IOException
	{
		return this.pipe.read( b, off, len );
	}

	/**
	 * Reads bytes into the specified byte array, starting from offset 0, up to
	 * its length.
	 * 
	 * @param b The array to contain the read bytes
	 * @return The number of bytes read
	 * @throws IOException If an I/O error occurs
	 */
	public int read( byte[] b ) throws java.io.IOException
	{
		return this.pipe.read( b, 0, b.length );
	}

	/**
	 * Connects this input stream to an output stream
	 * 
	 * @param source the output stream to be connected to
	 * @throws IOException If this input stream is already connected
	 */
	public synchronized void connect( MidpPipedOutputStream source ) throws IOException
	{
		if ( null != this.source ) throw new IOException( "Already connected" );
		this.source = source;
	}

}
