package com.installshield.archive;

/**
 * An entry of an archive read by <code>ArchiveReader</code>: its name in the
 * archive (platform or '/' separators, a folder ends with one), its content
 * and, once a filter chose one, the writer that stores it elsewhere.
 */
public class ArchiveEntry {

    private String name;
    private ResourceReader reader;
    private ResourceWriter writer = null;

    public ArchiveEntry(String name, ResourceReader reader) {
        this.name = name;
        this.reader = reader;
    }

    public String getName() {
        return name;
    }

    public ResourceReader getReader() {
        return reader;
    }

    /**
     * Returns the writer a filter set, or null for a copy under the same name.
     */
    public ResourceWriter getWriter() {
        return writer;
    }

    public void setWriter(ResourceWriter writer) {
        this.writer = writer;
    }
}
