package com.installshield.archive;

/**
 * What the output stream of an archive build tells about the archive: its
 * file, and the entry its index is stored under.
 */
public interface ArchiveBuildInfo {

    String getApplicationArchiveName();

    /**
     * Returns the entry name of the archive index ("&lt;resId&gt;/index").
     */
    String getArchiveIndexName();

    void setArchiveIndexName(String name);
}
