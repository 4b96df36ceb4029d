package com.installshield.archive.index;

import com.installshield.boot.CoreFileUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a resource map written by <code>ArchiveIndexMapWriter</code>; the
 * whole map is read when the reader is made.
 */
public class ArchiveIndexMapReader {

	private byte[] data;

	public ArchiveIndexMapReader( InputStream is ) throws IOException{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		CoreFileUtils.copy( is, bytes );
		data = bytes.toByteArray();
	}

	/**
	 * Returns the entry number stored at a position; throws for a position
	 * past the end.
	 */
	public int getMappedEntryNumber( int originalIndex ) throws IOException{
		// Only whole ints are counted, so 1 to 3 trailing bytes are never read.
		if( originalIndex < 0 || originalIndex >= data.length / 4 )
			throw new IOException( "no resource map entry " + originalIndex );
		// Position 2 reads bytes 8..11. Bytes 00 00 01 02 give 258. The & 0xFF masks keep bytes
		// from sign-extending.
		int p = originalIndex * 4;
		return ( ( data[p] & 0xFF ) << 24 ) | ( ( data[p + 1] & 0xFF ) << 16 )
			| ( ( data[p + 2] & 0xFF ) << 8 ) | ( data[p + 3] & 0xFF );
	}
}
