package com.installshield.archive;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the content of one resource found by a reader factory or held in an
 * archive.
 */
public interface ResourceReader {

    /**
     * Opens the content; the caller closes the stream.
     */
    InputStream getInputStream() throws IOException;

    /**
     * Returns the size of the content in bytes, or -1 when it is not known
     * before it is read.
     */
    long getSize();
}
