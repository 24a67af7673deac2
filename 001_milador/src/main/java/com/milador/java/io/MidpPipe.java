package com.milador.java.io;

import java.io.IOException;
import java.util.Vector;

/**
 * Emulates a piped input/output stream, similar to PipedInputStream and
 * PipedOutputStream. Can be wrapped by MidpPipedInputStream and
 * MidpPipedOutputStream.
 */
public class MidpPipe
{
	public static final int BUFFER_SHIFT = 8;
	public static final int BUFFER_SIZE = 1 << BUFFER_SHIFT;
	public static final int BUFFER_MASK = BUFFER_SIZE - 1;

	protected Vector buffers = new Vector();
	protected int readPos = 0;
	protected int insertPos = 0;
	protected byte[] readBuf = null;
	protected byte[] writeBuf = null;

	/**
	 * Returns all available bytes from this pipe.
	 * 
	 * @return The available bytes
	 * @throws IOException If an I/O error occurs
	 */
	public synchronized byte[] getAvailableBytes() throws IOException
	{
		byte[] availableBytes = new byte[ available() ];
		read( availableBytes );
		return availableBytes;
	}

	/**
	 * Returns the number of available bytes.
	 * 
	 * @return The number of available bytes
	 * @throws IOException If an I/O error occurs
	 */
	public synchronized int available() throws IOException
	{
		return this.insertPos - this.readPos;
	}

	/**
	 * Waits until any bytes are available.
	 * 
	 * @throws IOException If an I/O error occurs
	 */
	public synchronized void waitUntilAvailable() throws IOException
	{
		while ( 0 >= available() )
		{
			try
			{
				wait();
			}
			catch ( InterruptedException ex )
			{
				throw new IOException( ex.getMessage() );
			}
		}
	}

	/**
	 * Reads a byte.
	 * 
	 * @return The read byte
	 * @throws IOException If an I/O error occurs
	 */
	public synchronized int read() throws IOException
	{
		while ( this.readPos >= this.insertPos )
		{
			try
			{
				wait();
			}
			catch ( InterruptedException ex )
			{
				throw new IOException( ex.getMessage() );
			}
		}
		if ( null == this.readBuf )
		{
			this.readBuf = (byte[]) this.buffers.firstElement();
			this.buffers.removeElementAt( 0 );
		}
		int result = 0xff & this.readBuf[ BUFFER_MASK & this.readPos++ ];
		if ( 0 == ( this.readPos & BUFFER_MASK ) )
		{
			this.readBuf = null;
		}
		return result;
	}

	/**
	 * Reads bytes into the specified byte array, starting from offset 0, up to
	 * its length.
	 * 
	 * @param b The array to contain the read bytes
	 * @return The number of bytes read
	 * @throws IOException If an I/O error occurs
	 */
	public synchronized int read( byte b[] ) throws IOException
	{
		return read( b, 0, b.length );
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
	public synchronized int read( byte b[], int off, int len ) throws IOException
	{
		waitUntilAvailable();
		int numBytesRead = Math.min( len, available() );
		for ( int i = 0; i < numBytesRead; i++ )
		{
			b[ i + off ] = (byte) read();
		}
		return numBytesRead;
	}

	/**
	 * Skips over up to n bytes.
	 * 
	 * @param n The number of bytes to skip
	 * @return The number of bytes skipped
	 * @throws IOException If an I/O error occurs
	 */
	public synchronized int skipBytes( int n ) throws IOException
	{
		int numBytesSkipped = Math.min( available(), n );
		for ( int i = 0; i < numBytesSkipped; i++ )
		{
			read();
		}
		return numBytesSkipped;
	}

	/**
	 * Writes the bytes from the specified byte array to this pipe.
	 * 
	 * @param b The byte array to write
	 * @throws IOException If an I/O error occurs
	 */
	public synchronized void write( byte b[] ) throws IOException
	{
		write( b, 0, b.length );
	}

	/**
	 * Writes len bytes from the specified byte array, starting at offset, to this
	 * pipe.
	 * 
	 * @param b The byte array
	 * @param off The start offset in the array
	 * @param len The maximum number of bytes to write
	 * @throws IOException If an I/O error occurs
	 */
	public synchronized void write( byte b[], int off, int len ) throws IOException
	{
		for ( int i = 0; i < len; i++ )
		{
			write( b[ i + off ] );
		}
	}

	/**
	 * Writes the specified byte.
	 * 
	 * @param b The byte to write
	 * @throws IOException If an I/O error occurs
	 */
	public synchronized void write( int b ) throws IOException
	{
		if ( null == this.writeBuf )
		{
			this.writeBuf = new byte[ BUFFER_SIZE ];
			this.buffers.addElement( this.writeBuf );
		}
		this.writeBuf[ BUFFER_MASK & this.insertPos++ ] = (byte) ( b & 0xff );
		notifyAll();
		if ( 0 == ( this.insertPos & BUFFER_MASK ) )
		{
			this.writeBuf = null;
		}
	}

	/**
	 * Returns the index of the specified byte. Returns -1 if no match.
	 * 
	 * @param b The byte to search for
	 * @param fromIndex The location to start from within the buffer.
	 * @return The index of the specified byte
	 * @throws IOException If an I/O error occurs
	 */
	public synchronized int indexOf( int b, int fromIndex ) throws IOException
	{
		byte[] data = this.readBuf;
		int bi = 0;
		int bufSize = BUFFER_SIZE - ( this.readPos & BUFFER_MASK );
		int ri = 0;
		int rl = available();
		/* the surrounding while-loop keeps iterating until we exhaust read length */
		while ( ri < rl )
		{
			if ( null == data )
			{
				data = (byte[]) this.buffers.elementAt( bi++ );
			}
			/*
			 * inner while-loop cycles through buffer, otherwise resets data to start a
			 * new buffer
			 */
			while ( ri < rl && bufSize > ri )
			{
				/*
				 * only iterate further, if we haven't matched the element && we didn't
				 * arrive early at the caller's specified fromIndex
				 */
				if ( b == data[ BUFFER_MASK & ( this.readPos + ri ) ] && fromIndex <= ri )
				{
					/* if we matched then we're done, return the found index (ri) */
					return ri;
				}
				ri++;
			}
			if ( ri < rl )
			/*
			 * only if the whole read length has NOT been reached and the
			 * inner loop ended because we had reached the end of a buffer, start over.
			 */
			{
				data = (byte[]) this.buffers.elementAt( bi++ );
				bufSize += BUFFER_SIZE;
			}
		}
		/* return -1 if we didn't find the byte to match within the available data. */
		return -1;
	}
	
	public synchronized int peek( int offset ) throws IOException
	{
		if( offset >= available() )
		{
			return -1;
		}
		byte[] data = this.readBuf;
		int bi = 0;
		if( null == data )
		{
			data = (byte[])this.buffers.elementAt( bi++ );
		}
		// the offset counts from the read position within the current buffer
		offset += this.readPos & BUFFER_MASK;
		int bufSize = BUFFER_SIZE;
		while( bufSize <= offset )
		{
			data = (byte[])this.buffers.elementAt( bi++ );
			offset -= bufSize;
			bufSize = BUFFER_SIZE;
		}
		return ( data[offset] & 0xff );
	}

}
