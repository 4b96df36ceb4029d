package com.installshield.archive;

import com.installshield.archive.index.ArchiveIndexEntry;

import java.io.IOException;
import java.io.InputStream;

/**
 * The writer of an indexed resource, with the archive index entry that was
 * made for it.
 */
public class IndexedResourceWriter implements ResourceWriter {

    private ResourceWriter writer;
    private ArchiveIndexEntry entry;

    public IndexedResourceWriter(ResourceWriter writer, ArchiveIndexEntry entry) {
        this.writer = writer;
        this.entry = entry;
    }

    public ArchiveIndexEntry getArchiveIndexEntry() {
        return entry;
    }

    public void write(InputStream in) throws IOException {
        // The content goes to the wrapped writer unchanged; the index entry plays no part in
        // writing.
        writer.write(in);
    }
}
