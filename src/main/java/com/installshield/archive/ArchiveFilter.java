package com.installshield.archive;

import java.io.IOException;

/**
 * Decides which entries of an archive are copied into another
 * (<code>ArchiveWriter.putArchive</code>, <code>ArchiveReader.entries</code>).
 */
public interface ArchiveFilter {

    /**
     * Returns true to copy the entry. A filter may give the entry another
     * writer (<code>entry.setWriter</code>), made with the factory, to store it
     * under another name.
     */
    boolean filter(ArchiveEntry entry, ResourceWriterFactory factory) throws IOException;
}
