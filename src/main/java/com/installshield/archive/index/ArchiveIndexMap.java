package com.installshield.archive.index;

import com.installshield.boot.CoreFileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Opens and creates resource maps ("resource.map"): the entry number in an
 * installer's index of each entry of a spanned assembly's index, one
 * big-endian int per entry, position = the assembly's entry number.
 */
public class ArchiveIndexMap {

	public static ArchiveIndexMapReader getReader( URL url ) throws IOException{
		// The stream is closed even when reading fails. The reader has already copied everything
		// it needs.
		InputStream is = url.openStream();
		try {
			return new ArchiveIndexMapReader( is );
		}
		finally {
			is.close();
		}
	}

	/**
	 * Starts a map in a new temp file. <code>name</code> is the map's entry
	 * name in the archive, e.g. "&lt;uuid&gt;/&lt;version&gt;/resource.map";
	 * the caller stores the temp file (<code>getTempIndexName()</code>) under it.
	 */
	public static ArchiveIndexMapWriter getWriter( String name ) throws IOException{
		// The returned writer must be closed before its temp file is stored, or buffered ints are
		// lost.
		return new ArchiveIndexMapWriter( CoreFileUtils.createTempFile() );
	}
}
