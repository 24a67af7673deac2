/*
 * Reads text from a byte stream by copying it, up to 256 bytes at a time, into a MidpPipe through
 * a connected piped output stream, then serving chars from the piped input stream. Each byte
 * becomes one char in the range 0 to 255, with no charset decoding. readLine searches the buffered
 * bytes for CR or LF, fetching more until one is found or the source ends, and then consumes the
 * line through read.
 */
package com.milador.java.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

public class MidpBufferedReader extends Reader
{
	protected InputStream in;
	private MidpPipe pipe;
	protected MidpPipedInputStream pis;
	protected MidpPipedOutputStream pos;

	/**
	 * The output stream connects itself to pis, so bytes written to pos land in the same pipe that
	 * readLine searches.
	 */
	public MidpBufferedReader( InputStream in ) throws IOException
	{
		this.in = in;
        this.pipe = new MidpPipe(); 
        this.pis = new MidpPipedInputStream( pipe ); 
        this.pos = new MidpPipedOutputStream( pis ); 
	}
	
	public void close() throws IOException 
	{
		this.in.close();
		this.pos.close();
		this.pis.close();
	}
	
	/**
	 * Returns the source's read count, which is -1 at the end of the stream; only positive counts
	 * are copied into the pipe.
	 */
	private int fillBuffer() throws IOException
	{
		byte[] b = new byte[256];
		int j = this.in.read( b );
		if( 0 < j )
		{
			this.pos.write( b, 0, j );
		}
		return j;
	}

	public int read( char b[], int off, int len ) throws IOException 
	{
		// At most one chunk is fetched per call, so fewer than len chars may be returned. -1 is
		// returned only when the source is exhausted and nothing is buffered.
		if( this.pis.available() < len )
		{
			if( 0 > fillBuffer() && 0 == this.pis.available() )
			{
				return -1;
			}
		}
		int numRead = Math.min( len, this.pis.available() );
		if( 0 < numRead )
		{
			byte[] data = new byte[numRead];
			numRead = this.pis.read( data );
			for( int a=0; a<numRead; a++ )
			{
				b[off+a] = (char)( data[a] & 0xff );
			}
		}
		return numRead;
	}
	
	public String readLine() throws IOException
	{
		int cr = this.pipe.indexOf( '\r', 0 );
		int lf = this.pipe.indexOf( '\n', 0 );
		int i = 1;
		while( -1 == cr && -1 == lf && 0 < i )
		{
			i = fillBuffer();
			cr = this.pipe.indexOf( '\r', 0 );
			lf = this.pipe.indexOf( '\n', 0 );
		}
		if( 0 >= i )
		{
			if( 0 == pis.available() )
			{
				return null;
			}
			else
			{
				// At the end of the source, the remaining bytes form the last line. For leftover
				// "xy", end is 2, read returns 2 chars, and Math.min gives "xy".
				cr = this.pipe.available();
				lf = cr;
			}
		}
		// the line ends at the first terminator found
		int end = ( -1 == cr ) ? lf : ( -1 == lf ) ? cr : Math.min( cr, lf );
		// For "ab\r\ncd", cr = 2 and lf = 3, so four chars are consumed and the CR LF pair is
		// dropped together; the first end = 2 chars give "ab".
		int numToRead = end+1;
		if( (cr+1)==lf )
		{
			numToRead = lf+1;
		}
		char[] data = new char[numToRead];
		int numRead = read( data );
		return new String( data, 0, Math.min( end, numRead ) );
	}
}
