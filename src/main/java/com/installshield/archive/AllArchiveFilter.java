package com.installshield.archive;

/**
 * An archive filter that copies every entry.
 */
public class AllArchiveFilter implements ArchiveFilter {

    public boolean filter(ArchiveEntry entry, ResourceWriterFactory factory) {
        return true;
    }
}
