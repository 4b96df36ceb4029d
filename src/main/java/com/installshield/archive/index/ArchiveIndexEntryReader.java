/*
 * Parses a whole archive index in the constructor into an array, so later lookups by position need
 * no stream. Each entry's fields are read in the fixed order and with the null markers that
 * ArchiveIndexWriter writes: readBytes and readString decode fields that may be null, and
 * fromFlags rebuilds attributes from a bit mask. A stream that ends early surfaces as an
 * IOException from DataInputStream.
 */
package com.installshield.archive.index;

import com.installshield.util.FileAttributes;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an archive index in the format written by
 * <code>ArchiveIndexWriter</code>. The whole index is read when the reader
 * is made, so the stream may be closed afterwards.
 */
public class ArchiveIndexEntryReader {

	private ArchiveIndexEntry[] entries;

	public ArchiveIndexEntryReader( InputStream is ) throws IOException{
		DataInputStream dis = new DataInputStream( is );
		int count = dis.readInt();
		// A negative count is rejected here, because allocating the array with it would throw
		// NegativeArraySizeException instead of an IOException.
		if( count < 0 )
			throw new IOException( "invalid archive index: " + count + " entries" );
		entries = new ArchiveIndexEntry[count];
		for( int i = 0; i < count; i++ ){
			int entryNumber = dis.readInt();
			byte[] digest = readBytes( dis );
			String fileName = readString( dis );
			int type = dis.readInt();
			long size = dis.readLong();
			int startMediaNumber = dis.readInt();
			int endMediaNumber = dis.readInt();
			boolean duplicateResource = dis.readBoolean();
			int flags = dis.readInt();
			long lastModified = dis.readLong();
			byte resourceType = dis.readByte();
			String source = readString( dis );
			byte[] extra = readBytes( dis );
			// A flags value of -1 means the entry had no attributes, so it becomes null rather
			// than an empty FileAttributes.
			entries[i] = new ArchiveIndexEntry( entryNumber, digest, fileName, type, size,
												startMediaNumber, endMediaNumber, duplicateResource,
												flags == -1 ? null : fromFlags( flags ), lastModified,
												resourceType, source, extra );
		}
	}

	/**
	 * Returns the entry at a position; throws for a position past the end.
	 */
	public ArchiveIndexEntry getEntry( int i ) throws IOException{
		if( i < 0 || i >= entries.length )
			throw new IOException( "no archive index entry " + i + " (" + entries.length + " entries)" );
		return entries[i];
	}

	private static FileAttributes fromFlags( int flags ){
		FileAttributes attributes = new FileAttributes();
		// Only bits 0 to 30 are read, matching toFlags; for example, flags 5 sets the states for 1
		// and 4.
		for( int bit = 0; bit < 31; bit++ ){
			if( ( flags & ( 1 << bit ) ) != 0 )
				attributes.setAttributeState( 1 << bit, true );
		}
		return attributes;
	}

	private static byte[] readBytes( DataInputStream dis ) throws IOException{
		int length = dis.readInt();
		// -1 is the null marker from writeBytes; any other negative length can only come from a
		// corrupt index.
		if( length == -1 )
			return null;
		if( length < 0 )
			throw new IOException( "invalid archive index: length " + length );
		byte[] b = new byte[length];
		// readFully fills all length bytes or throws EOFException.
		dis.readFully( b );
		return b;
	}

	private static String readString( DataInputStream dis ) throws IOException{
		// A presence boolean comes before the writeUTF text, so false yields null.
		return dis.readBoolean() ? dis.readUTF() : null;
	}
}
