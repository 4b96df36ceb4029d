package com.installshield.archive.index;

import com.installshield.util.FileAttributes;

/**
 * One record of an archive index: a resource of type 0 (normal, stored as
 * "&lt;resId&gt;/&lt;fileName&gt;"), 1 (indexed, stored compressed as
 * "&lt;resId&gt;/md5/&lt;hex of digest&gt;") or 2 (external, a file
 * "[source/]fileName" on the media from startMediaNumber to
 * endMediaNumber).
 */
public class ArchiveIndexEntry {

	/**
	 * This is the count of entries made before this one, so it equals the entry's position.
	 */
	public int entryNumber;
	/**
	 * Null for a normal resource and for a folder; the array is held as given.
	 */
	public byte[] digest;
	public String fileName;
	/**
	 * This is the caller's type; resourceType below is the 0, 1 or 2 of the class comment.
	 */
	public int type;
	public long size;
	public int startMediaNumber;
	/**
	 * The archive writer stream sets this equal to startMediaNumber.
	 */
	public int endMediaNumber;
	public boolean duplicateResource;
	public FileAttributes attributes;
	public long lastModified;
	public byte resourceType;
	public String source;
	public byte[] extra;

	public ArchiveIndexEntry( int entryNumber, byte[] digest, String fileName, int type, long size,
							  int startMediaNumber, int endMediaNumber, boolean duplicateResource,
							  FileAttributes attributes, long lastModified, byte resourceType,
							  String source, byte[] extra ){
		this.entryNumber = entryNumber;
		this.digest = digest;
		this.fileName = fileName;
		this.type = type;
		this.size = size;
		this.startMediaNumber = startMediaNumber;
		this.endMediaNumber = endMediaNumber;
		this.duplicateResource = duplicateResource;
		this.attributes = attributes;
		this.lastModified = lastModified;
		this.resourceType = resourceType;
		this.source = source;
		this.extra = extra;
	}
}
