/*
 * Reads the fields of archive index entries by entry number through an ArchiveIndexEntryReader,
 * holding only the last fetched entry in memory. Each getter reloads the entry only when the
 * requested number differs from curEntry, then returns one field. Repeated calls for the same
 * entry therefore cost one read, while alternating between entries rereads on every call.
 */
package com.installshield.archive.index;

import com.installshield.util.FileAttributes;
import com.installshield.util.MD5;

import java.io.IOException;
import java.io.InputStream;

public class ArchiveIndexReader implements ArchiveIndexAccessor {

	ArchiveIndexEntryReader index;
	ArchiveIndexEntry entry = null;
	/**
	 * Starts at -1 so that the first call of any getter loads an entry; entry and curEntry are
	 * shared by all getters and always change as a pair.
	 */
	int curEntry = -1;

	public ArchiveIndexReader( InputStream is ) throws IOException{
		index = new ArchiveIndexEntryReader( is );
	}
	
	public FileAttributes getAttributes( int indx ) throws IOException{
		if( indx != curEntry ){
			// If getEntry throws, neither field is updated, so the cache still holds the previous
			// matching entry and number.
			entry = index.getEntry( indx );
			curEntry = indx;
		}
		return entry.attributes;
	}

	public byte[] getDigest( int indx ) throws IOException{
		if( indx != curEntry ){
			entry = index.getEntry( indx );
			curEntry = indx;
		}
		return entry.digest;
	}
	

	public int getEndMediaNumber( int indx ) throws IOException{
		if( indx != curEntry ){
			entry = index.getEntry( indx );
			curEntry = indx;
		}
		return entry.endMediaNumber;
	}

	public int getEntryNumber( int indx ) throws IOException{
		if( indx != curEntry ){
			entry = index.getEntry( indx );
			curEntry = indx;
		}
		return entry.entryNumber;
	}

	public byte[] getExtra( int indx ) throws IOException{
		if( indx != curEntry ){
			entry = index.getEntry( indx );
			curEntry = indx;
		}
		return entry.extra;
	}

	public String getFileName( int indx ) throws IOException{
		if( indx != curEntry ){
			entry = index.getEntry( indx );
			curEntry = indx;
		}
		return entry.fileName;
	}

	public long getLastModified( int indx ) throws IOException{
		if( indx != curEntry ){
			entry = index.getEntry( indx );
			curEntry = indx;
		}
		return entry.lastModified;
	}

	public String getMD5Name( int indx ) throws IOException{
		// Goes through getDigest, so it uses and updates the same one-entry cache before turning
		// the digest into hex.
		return MD5.toHex( getDigest( indx ) );
	}

	public int getResourceType( int indx ) throws IOException{
		if( indx != curEntry ){
			entry = index.getEntry( indx );
			curEntry = indx;
		}
		return entry.resourceType;
	}

	public long getSize( int indx ) throws IOException{
		if( indx != curEntry ){
			entry = index.getEntry( indx );
			curEntry = indx;
		}
		return entry.size;
	}

	public String getSource( int indx ) throws IOException{
		if( indx != curEntry ){
			entry = index.getEntry( indx );
			curEntry = indx;
		}
		return entry.source;
	}

	public int getStartMediaNumber( int indx ) throws IOException{
		if( indx != curEntry ){
			entry = index.getEntry( indx );
			curEntry = indx;
		}
		return entry.startMediaNumber;
	}

	public int getType( int indx ) throws IOException{
		if( indx != curEntry ){
			entry = index.getEntry( indx );
			curEntry = indx;
		}
		return entry.type;
	}

	public boolean isDuplicateResource( int indx ) throws IOException{
		if( indx != curEntry ){
			entry = index.getEntry( indx );
			curEntry = indx;
		}
		return entry.duplicateResource;
	}

}
