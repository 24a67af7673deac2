/*
 * A Value that refers to a file by its connector path. It can write either the bare path or, for
 * another target type, a three-item array header followed by the file's own bytes. It registers a
 * prototype with Value so that parsing REF_FILE data yields RefFile instances.
 */
package com.milador.infra.value;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class RefFile extends Value {

	private String path = null;
	
	public Value create( String v ) {
		return new RefFile( v );
	}
	
	static {
		// The prototype has an empty path, which serialize skips opening.
		Value.register( new RefFile( "" ) );
	}

	public RefFile( String path ) {
		this.path = path;
	}

	public String getName() {
		return "->File";
	}

	public int getType() {
		return REF_FILE;
	}

	public String refFileValue() {
		return this.path;
	}

	public String unicodeValue() throws NumberFormatException {
		return this.path;
	}

	protected Value parseSpecific( DataInputStream dis ) throws UnsupportedEncodingException, IOException {
		int size = dis.readShort();
		byte[] buf = new byte[size];
	
		dis.readFully( buf );
		// size-1 drops the trailing zero byte that serializeSpecific appends.
		return Value.create( REF_FILE, new String( buf, 0, size-1, "UTF-8" ) );
	}

	public int serializeSpecific( DataOutputStream dos ) throws IOException {
		byte []buf = this.path.getBytes( "UTF-8" );
		
		if( null != dos ) {
			dos.writeShort( buf.length+1 );
			dos.write( buf );
			dos.writeByte( 0 );
		}
		// The byte count is returned even when dos is null, which lets callers measure without
		// writing: 2 length bytes, the UTF-8 path, then 1 terminator.
		return 2+buf.length+1;
	}

	protected int specificSize() {
		return 0;
	}

	public int size( int targetType ) {
		int ret = 0;
		try {
			// Measuring this way still opens the file to learn its size.
			ret = serialize( null, targetType );
		} catch( IOException e ) {
		}
		return ret;
	}

	public String toString() {
		return this.getName()+" ("+this.path+")";
	}

	public int serialize( DataOutputStream dos, int targetType ) throws IOException {

	
		long lastModified = -1;
		int size = 0;

		FileConnection filecon = null;
		if( !"".equals( this.path ) ) {
			filecon = (FileConnection) Connector.open( this.path, Connector.READ );
		}

		if( null != filecon && filecon.exists() && false == filecon.isDirectory() ) {
			lastModified = filecon.lastModified();
			size = (int)filecon.fileSize();
		}

		int ret = 0; // The number of byte written or to be written


		// For another target type, the header counts 4 bytes (array tag, item count, type byte),
		// then the path, then 14 bytes (a tagged long and a tagged int). Clearing dos afterwards
		// keeps the file body from being written here.
		if( REF_FILE != targetType ) {
			// Not refFile, we will embedd the image

			if( null != dos ) {
				dos.writeByte( VALUE_ARRAY );
				dos.writeShort( 3 );
				dos.writeByte( targetType );
				// Help the receiver by telling the type
			}

			ret += 4 + this.serializeSpecific( dos );
			if( null != dos ) {
				dos.writeByte( LONG );
				dos.writeLong( lastModified ); // Milliseconds since 1970
				dos.writeByte( INT );
				dos.writeInt( size );
			}
			ret += 14;	

			dos = null; // Don't write image to stream yet
		}
		// Does not check if image is embedded in conversion and should be embedded now! Check may be added.

		if( null != dos && null != filecon && filecon.exists() && false == filecon.isDirectory() ) {
			InputStream fis = filecon.openInputStream();
			try {
				byte[] buf = new byte[16];
				int len = fis.read( buf );
				int position = 0;
				// Copies 16 bytes at a time until size bytes are written or the stream ends.
				while( position < size && 0 < len ) {
					dos.write( buf, 0, len );
					position += len;
					len = fis.read( buf );
				}
			} finally {
				fis.close();
			}
		}
		if( null != filecon ) {
			filecon.close();
		}
		// The file size is counted even when its bytes were not written, so size() reports the
		// full embedded length.
		ret += size;
		return ret;
	}

	public void deleteFile() {

		String url = this.refFileValue();

		if( null != url && url.startsWith( "file:///" ) ) {
			try {
				FileConnection filecon = (FileConnection) Connector.open( url, Connector.READ_WRITE );
				if( filecon.exists() ) {
					filecon.delete();
				}
				filecon.close();
			} catch( IOException e ) {
				e.printStackTrace();
			}
		}
	}
}
