package com.installshield.archive;

/**
 * One entry an archive output stream writes. Types: 0 an external resource
 * (a file on a media folder), 1 a plain archive entry, 2 a normal indexed
 * resource, 3 an indexed resource stored by its MD5 digest (GZIP-compressed).
 * Indexed entries carry their index entry number and reference
 * ("0:&lt;file&gt;", "1:&lt;md5&gt;", "2:&lt;media&gt;|&lt;source&gt;|&lt;file&gt;").
 */
public class ArchiveWriterEntry {

    private int entryType;
    private String name;
    private String indexRef;
    /**
     * -1 until setArchiveIndex gives the entry its index entry number.
     */
    private int archiveIndex = -1;
    /**
     * Media 1 unless setMediaNumber changes it; the zip stream reads it when it opens an external
     * entry.
     */
    private int mediaNumber = 1;

    public ArchiveWriterEntry(int entryType, String name) {
        this(entryType, name, null);
    }

    public ArchiveWriterEntry(int entryType, String name, String indexRef) {
        this.entryType = entryType;
        this.name = name;
        this.indexRef = indexRef;
    }

    public int getArchiveIndex() {
        return archiveIndex;
    }

    public int getEntryType() {
        return entryType;
    }

    /**
     * Returns a printable form of the entry: its type and name.
     */
    public String getId() {
        // Used in error messages; for example, type 3 and name "a/b" give "3:a/b".
        return entryType + ":" + name;
    }

    public String getIndexRef() {
        return indexRef;
    }

    /**
     * Returns the media an external entry is written to (1 for the others).
     */
    public int getMediaNumber() {
        return mediaNumber;
    }

    public String getName() {
        return name;
    }

    public void setArchiveIndex(int entryNumber) {
        archiveIndex = entryNumber;
    }

    public void setMediaNumber(int mediaNumber) {
        this.mediaNumber = mediaNumber;
    }
}
