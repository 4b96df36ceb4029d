package com.installshield.archive.index;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a resource map to a temp file: each <code>createEntry</code>
 * appends one big-endian int, so the n-th call gives position n.
 */
public class ArchiveIndexMapWriter {

	private String tempIndexName;
	private DataOutputStream out;

	ArchiveIndexMapWriter( String tempIndexName ) throws IOException{
		this.tempIndexName = tempIndexName;
		// The stream is buffered: ints reach the file only when close() flushes it.
		out = new DataOutputStream( new BufferedOutputStream( new FileOutputStream( tempIndexName ) ) );
	}

	public void createEntry( int newEntryNumber ) throws IOException{
		// Four big-endian bytes, the layout getMappedEntryNumber decodes.
		out.writeInt( newEntryNumber );
	}

	public void close() throws IOException{
		out.close();
	}

	public String getTempIndexName(){
		return tempIndexName;
	}
}
