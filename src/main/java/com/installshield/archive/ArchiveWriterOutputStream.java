package com.installshield.archive;

import com.installshield.archive.index.ArchiveIndexEntry;
import com.installshield.archive.index.ArchiveIndexWriter;
import com.installshield.boot.CoreURLUtils;
import com.installshield.util.FileAttributes;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

/**
 * The stream an archive is written to, entry by entry
 * (<code>putNextEntry</code>, <code>write</code>, <code>closeEntry</code>):
 * internal entries go into the application archive, external ones (type 0)
 * to files beside it. It keeps the archive index: each
 * <code>add...ToArchiveIndex</code> makes the next index entry, numbered by
 * its position, and <code>finish</code> stores the index.
 */
public abstract class ArchiveWriterOutputStream extends OutputStream implements ArchiveBuildInfo {

    private Vector listeners = new Vector();
    private ArchiveIndexWriter indexWriter;
    // the number of index entries made when there is no index writer
    private int entryCount = 0;
    private String archiveIndexName = "index";
    private ArchiveWriterEntry currentEntry = null;

    /**
     * @param indexWriter the index the entries are added to; null writes no
     * index
     */
    protected ArchiveWriterOutputStream(ArchiveIndexWriter indexWriter) {
        this.indexWriter = indexWriter;
    }

    public void addApplicationArchiveListener(ApplicationArchiveListener l) {
        listeners.addElement(l);
    }

    /**
     * Makes the index entry of an external resource (type 2): the file
     * "[source/]fileName" on the media <code>mediaNumber</code>.
     */
    public ArchiveIndexEntry addExternalFileToArchiveIndex(URL url, int type, String fileName, FileAttributes attributes,
        long lastModified, String source, byte[] extra, int mediaNumber) throws IOException {
        // A one-element array lets digest return the byte count beside the digest. digest adds to
        // size[0], which a new array starts at 0.
        long[] size = new long[1];
        byte[] digest = digest(url, size);
        // The entry number is taken before addEntry, so it equals the entry's position: after 3
        // entries the next one gets 3. The start and end media are the same media.
        return addEntry(new ArchiveIndexEntry(getCurrentArchiveIndexOffset(), digest, fileName, type, size[0],
            mediaNumber, mediaNumber, false, attributes, lastModified, (byte)2, source, extra));
    }

    /**
     * Makes the index entry of an indexed resource (type 1), stored by the MD5
     * digest of its content, which is read here.
     */
    public ArchiveIndexEntry addIndexedFileToArchiveIndex(URL url, int type, String fileName, FileAttributes attributes,
        long lastModified, byte[] extra) throws IOException {
        long[] size = new long[1];
        byte[] digest = digest(url, size);
        // The digest is null and the size 0 when the URL is a folder.
        return addEntry(new ArchiveIndexEntry(getCurrentArchiveIndexOffset(), digest, fileName, type, size[0],
            1, 1, false, attributes, lastModified, (byte)1, null, extra));
    }

    /**
     * Makes the index entry of a normal resource (type 0), stored as
     * "&lt;resource root&gt;/&lt;name&gt;".
     */
    public ArchiveIndexEntry addNormalFileToArchiveIndex(String name) throws IOException {
        // A normal resource has no digest, size 0 and media 1.
        return addEntry(new ArchiveIndexEntry(getCurrentArchiveIndexOffset(), null, name, 0, 0,
            1, 1, false, null, 0, (byte)0, null, null));
    }

    private ArchiveIndexEntry addEntry(ArchiveIndexEntry entry) {
        // Without an index writer the entries are only counted, so entry numbers run the same with
        // or without an index.
        if (indexWriter != null)
            indexWriter.addEntry(entry);
        else
            entryCount++;
        return entry;
    }

    /**
     * Closes the entry opened by <code>putNextEntry</code>.
     */
    public void closeEntry(ArchiveWriterEntry entry) throws IOException {
        // This is cleared before the subclass closes the entry, so writes fail even when that
        // close throws.
        currentEntry = null;
        if (entry.getEntryType() == 0)
            closeExternalEntry(entry);
        else
            closeInternalEntry(entry);
    }

    protected abstract void closeExternalEntry(ArchiveWriterEntry entry) throws IOException;

    protected abstract void closeInternalEntry(ArchiveWriterEntry entry) throws IOException;

    /**
     * Returns the MD5 digest of a URL's content and its size in
     * <code>size[0]</code>; a folder has no digest and size 0.
     */
    private static byte[] digest(URL url, long[] size) throws IOException {
        String protocol = url.getProtocol();
        // The folder test applies only to "file" and "ismpfile" URLs; any other protocol is always
        // opened and read. The path is decoded because a URL path may be percent-encoded.
        if ((protocol.equals("file") || protocol.equals("ismpfile")) && new File(CoreURLUtils.decode(url.getFile())).isDirectory())
            return null;
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5; wrapping the exception keeps the
            // IOException-only signature.
            throw new IOException(e.getMessage());
        }
        InputStream in = url.openStream();
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                md.update(buf, 0, n);
                // size[0] counts every byte fed to the digest.
                size[0] += n;
            }
        } finally {
            // The stream is closed even when reading fails.
            in.close();
        }
        return md.digest();
    }

    protected abstract void finalizeArchiveIndex(ArchiveIndexWriter indexWriter) throws IOException;

    /**
     * Writes what is left (the index, media information) and finishes the
     * archive without closing its file.
     */
    public abstract void finish() throws IOException;

    /**
     * Marks the end of the resources of fixed place; what follows is written
     * after them.
     */
    public void finishFixedResources() throws IOException {
        // Here this only flushes; subclasses may do more.
        flush();
    }

    /**
     * Tells the listeners that the application archive is closed.
     */
    protected void fireApplicationArchiveClosed() {
        for (int i = 0; i < listeners.size(); i++)
            ((ApplicationArchiveListener)listeners.elementAt(i)).applicationArchiveClosed(getApplicationArchiveName());
    }

    public abstract String getApplicationArchiveName();

    public String getArchiveIndexName() {
        return archiveIndexName;
    }

    protected ArchiveIndexWriter getArchiveIndexWriter() {
        return indexWriter;
    }

    /**
     * Returns the number of index entries made so far, which is the number the
     * next one gets.
     */
    public int getCurrentArchiveIndexOffset() throws IOException {
        // Both branches give the next entry number, so the two modes number entries alike.
        return indexWriter != null ? indexWriter.getEntryCount() : entryCount;
    }

    /**
     * Opens an entry; what is written until <code>closeEntry</code> is its
     * content.
     */
    public void putNextEntry(ArchiveWriterEntry entry) throws IOException {
        if (entry.getEntryType() == 0)
            putNextExternalEntry(entry);
        else
            putNextInternalEntry(entry);
        // This is set only after the subclass has opened the entry, so a failed open leaves writes
        // rejected.
        currentEntry = entry;
    }

    protected abstract void putNextExternalEntry(ArchiveWriterEntry entry) throws IOException;

    protected abstract void putNextInternalEntry(ArchiveWriterEntry entry) throws IOException;

    public void removeApplicationArchiveListener(ApplicationArchiveListener l) {
        listeners.removeElement(l);
    }

    /**
     * Returns whether each media folder gets a "media.inf" naming its number.
     */
    protected boolean requireMediaInfs() {
        return true;
    }

    public void setArchiveIndexName(String name) {
        archiveIndexName = name;
    }

    public void write(int b) throws IOException {
        // A single byte goes through the array form, so the open-entry check and the routing stay
        // in one place.
        write(new byte[] {(byte)b}, 0, 1);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        // Content written outside putNextEntry/closeEntry is refused rather than going to the last
        // entry.
        if (currentEntry == null)
            throw new IOException("no archive entry is open");
        if (currentEntry.getEntryType() == 0)
            writeToExternalArchive(b, off, len);
        else
            writeToArchive(b, off, len);
    }

    /**
     * Writes content of the open internal entry.
     */
    protected abstract void writeToArchive(byte[] b, int off, int len) throws IOException;

    /**
     * Writes content of the open external entry.
     */
    protected abstract void writeToExternalArchive(byte[] b, int off, int len) throws IOException;
}
