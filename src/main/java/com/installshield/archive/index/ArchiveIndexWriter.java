package com.installshield.archive.index;

import com.installshield.util.FileAttributes;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Collects the entries of an archive index and writes them as the index
 * file ("&lt;resId&gt;/index") that <code>ArchiveIndexEntryReader</code>
 * reads. Entries are kept by reference until <code>write</code>, so their
 * fields may still change (e.g. the end media number once the content is
 * written); an entry is read back by its position, which is its entry
 * number when entries are added in number order.
 * <p>
 * Format (java.io.DataOutputStream, big-endian):
 * <pre>
 * int      number of entries
 * then per entry, in position order, the fields in constructor order:
 * int      entryNumber
 * bytes    digest
 * string   fileName
 * int      type
 * long     size
 * int      startMediaNumber
 * int      endMediaNumber
 * boolean  duplicateResource
 * int      attributes: -1 for none, else the FileAttributes flags (bit n = flag 1 &lt;&lt; n)
 * long     lastModified
 * byte     resourceType (0 normal, 1 indexed/md5, 2 external)
 * string   source
 * bytes    extra
 * </pre>
 * "bytes" is an int length (-1 for null) and the bytes; "string" is a
 * boolean (false for null) and, when true, writeUTF text.
 */
public class ArchiveIndexWriter {

	/**
	 * Holds ArchiveIndexEntry objects, in position order.
	 */
	private Vector entries = new Vector();

	public ArchiveIndexWriter(){
	}

	/**
	 * Appends an entry; its position is the entry count before the call.
	 */
	public synchronized void addEntry( ArchiveIndexEntry entry ){
		entries.addElement( entry );
	}

	public synchronized int getEntryCount(){
		return entries.size();
	}

	/**
	 * Writes the index to a stream, which is flushed and left open.
	 */
	public synchronized void write( OutputStream out ) throws IOException{
		DataOutputStream dos = new DataOutputStream( out );
		// The count comes first so the reader can size its array. Each entry's fields are read
		// now, so changes made after write are not in the stream.
		dos.writeInt( entries.size() );
		for( int i = 0; i < entries.size(); i++ ){
			ArchiveIndexEntry e = (ArchiveIndexEntry) entries.elementAt( i );
			dos.writeInt( e.entryNumber );
			writeBytes( dos, e.digest );
			writeString( dos, e.fileName );
			dos.writeInt( e.type );
			dos.writeLong( e.size );
			dos.writeInt( e.startMediaNumber );
			dos.writeInt( e.endMediaNumber );
			dos.writeBoolean( e.duplicateResource );
			// -1 is reserved for null. toFlags never sets bit 31, so real flags can never be -1.
			dos.writeInt( e.attributes == null ? -1 : toFlags( e.attributes ) );
			dos.writeLong( e.lastModified );
			dos.writeByte( e.resourceType );
			writeString( dos, e.source );
			writeBytes( dos, e.extra );
		}
		// The wrapper holds no buffer of its own to close. Flushing pushes the bytes out while the
		// caller keeps the stream open.
		dos.flush();
	}

	/**
	 * Attributes set at 1 and 4 give flags 5.
	 */
	private static int toFlags( FileAttributes attributes ){
		// the flags of bits 0..30; bit 31 would make -1
		int flags = 0;
		for( int bit = 0; bit < 31; bit++ ){
			if( attributes.getAttributeState( 1 << bit ) )
				flags |= 1 << bit;
		}
		return flags;
	}

	private static void writeBytes( DataOutputStream dos, byte[] b ) throws IOException{
		if( b == null ){
			// Null is written as -1 and an empty array as 0, so the reader can tell them apart.
			dos.writeInt( -1 );
		}
		else {
			dos.writeInt( b.length );
			dos.write( b );
		}
	}

	private static void writeString( DataOutputStream dos, String s ) throws IOException{
		dos.writeBoolean( s != null );
		if( s != null )
			dos.writeUTF( s );
	}
}
