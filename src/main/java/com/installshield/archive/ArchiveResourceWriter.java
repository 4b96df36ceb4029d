package com.installshield.archive;

import com.installshield.boot.CoreFileUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Writes a resource as one entry of an archive output stream.
 */
public class ArchiveResourceWriter implements ResourceWriter {

    private ArchiveWriterOutputStream out;
    private ArchiveWriterEntry entry;

    public ArchiveResourceWriter(ArchiveWriterOutputStream out, ArchiveWriterEntry entry) {
        this.out = out;
        this.entry = entry;
    }

    public void write(InputStream in) throws IOException {
        out.putNextEntry(entry);
        try {
            if (in != null)
                CoreFileUtils.copy(in, out);
        } finally {
            out.closeEntry(entry);
        }
    }
}
