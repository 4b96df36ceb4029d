package com.installshield.archive;

import java.io.IOException;
import java.io.InputStream;

/**
 * Writes the content of one resource to the place its factory gave it (an
 * entry of an archive, a file on a media folder).
 */
public interface ResourceWriter {

    /**
     * Writes the whole content of the resource; null writes an empty one (a
     * folder). The stream is read to its end and left open.
     */
    void write(InputStream in) throws IOException;
}
