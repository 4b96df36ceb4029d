package com.installshield.archive.index;

import com.installshield.util.FileAttributes;

import java.io.IOException;

/**
 * Read access to the entries of an archive index by entry position; each
 * getter throws an IOException for a position past the end.
 */
public interface ArchiveIndexAccessor {

	public FileAttributes getAttributes( int indx ) throws IOException;

	/**
	 * The writer leaves the digest null for normal resources and folders.
	 */
	public byte[] getDigest( int indx ) throws IOException;

	public int getEndMediaNumber( int indx ) throws IOException;

	/**
	 * The writer sets this to the entry's position in the index.
	 */
	public int getEntryNumber( int indx ) throws IOException;

	public byte[] getExtra( int indx ) throws IOException;

	public String getFileName( int indx ) throws IOException;

	public long getLastModified( int indx ) throws IOException;

	public String getMD5Name( int indx ) throws IOException;

	public int getResourceType( int indx ) throws IOException;

	/**
	 * The writer stores size 0 for normal resources and folders.
	 */
	public long getSize( int indx ) throws IOException;

	public String getSource( int indx ) throws IOException;

	/**
	 * The writer gives the start and end media the same value.
	 */
	public int getStartMediaNumber( int indx ) throws IOException;

	public int getType( int indx ) throws IOException;

	/**
	 * Every entry made by the archive writer stream has this set to false.
	 */
	public boolean isDuplicateResource( int indx ) throws IOException;
}
