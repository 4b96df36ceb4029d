package com.installshield.archive;

/**
 * The kind of installer archive a build writes: the file name of the
 * archive in its media folder (such as "setup.jar").
 */
public class ArchiveTypeInfo {

    private String archiveName;

    public ArchiveTypeInfo(String archiveName) {
        this.archiveName = archiveName;
    }

    public String getArchiveName() {
        return archiveName;
    }
}
