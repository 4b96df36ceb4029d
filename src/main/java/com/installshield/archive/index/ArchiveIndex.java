package com.installshield.archive.index;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Opens the archive index at a URL (usually "archive:&lt;home&gt;+/&lt;resId&gt;/index").
 */
public class ArchiveIndex {

	/**
	 * Reads the whole index at a URL; the stream is closed before return.
	 */
	public static ArchiveIndexReader getReader( URL url ) throws IOException{
		InputStream is = url.openStream();
		try {
			// The reader has the stream only while it is being built; the stream is closed right
			// after, also when building fails.
			return new ArchiveIndexReader( is );
		}
		finally {
			is.close();
		}
	}
}
