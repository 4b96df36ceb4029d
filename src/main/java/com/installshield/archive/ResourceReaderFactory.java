package com.installshield.archive;

import java.io.IOException;

/**
 * Finds the class files and class resources an archive writer puts: names
 * are '/'-separated paths below the roots of a search path ("a/b/C.class").
 */
public interface ResourceReaderFactory {

    /**
     * Returns the reader of a resource, or null when the search path has none
     * of that name.
     */
    ResourceReader createResourceReader(String name) throws IOException;

    /**
     * Returns the names of the files directly in a folder of the search path
     * (the files of a package), from every root that has the folder.
     */
    String[] listResources(String folder) throws IOException;

    /**
     * Closes the archives of the search path.
     */
    void close() throws IOException;
}
