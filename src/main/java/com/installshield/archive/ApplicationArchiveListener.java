package com.installshield.archive;

/**
 * Told by an archive output stream when the application archive it wrote is
 * closed.
 */
public interface ApplicationArchiveListener {

    void applicationArchiveClosed(String applicationArchiveName);
}
