package com.installshield.archive;

import com.installshield.archive.index.ArchiveIndexWriter;
import com.installshield.boot.CoreFileUtils;
import com.installshield.boot.streamhandler.ArchiveURLStreamHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes an archive in the media layout the run time reads: media folders
 * "&lt;root&gt;/&lt;prefix&gt;N" ("disk1", "disk2", ...), the application
 * archive (a zip) in the first, external entries as files
 * "[externalFolder/][source/]fileName" in the folder of their media, and a
 * "media.inf" naming its number in each media folder used. Entry names are
 * stored with '/' separators, no leading '/' and no "//". MD5 entries
 * (type 3) are stored GZIP-compressed, once per digest. A subclass that
 * writes a single archive names its file in
 * <code>getApplicationArchiveName</code>.
 */
public class ArchiveWriterZipOutputStream extends ArchiveWriterOutputStream {

    private String archiveRootFolder;
    private String mediaPrefix;
    private String archiveName;
    private String externalFolder;
    private ZipOutputStream zip = null;
    // where the content of the open internal entry goes; skip: an MD5 entry already stored
    private OutputStream sink = null;
    private GZIPOutputStream gzip = null;
    private boolean skip = false;
    private OutputStream external = null;
    // names of the internal entries written
    private Hashtable entryNames = new Hashtable();
    // media numbers (Integer) of the external entries written
    private Hashtable mediaNumbers = new Hashtable();
    private boolean finished = false;

    /**
     * @param archiveRootFolder the folder that holds the media folders
     * @param mediaPrefix the name of a media folder before its number
     * @param archiveName the file name of the application archive
     * @param externalFolder the folder of external entries in a media folder
     * ("" for the media folder itself)
     * @param indexWriter the archive index; null writes none
     */
    public ArchiveWriterZipOutputStream(String archiveRootFolder, String mediaPrefix, String archiveName,
        String externalFolder, ArchiveIndexWriter indexWriter) {
        super(indexWriter);
        this.archiveRootFolder = archiveRootFolder;
        this.mediaPrefix = mediaPrefix;
        this.archiveName = archiveName;
        this.externalFolder = externalFolder;
    }

    public void close() throws IOException {
        // finish opens the zip through getZip, so zip is set here even when no entry was ever
        // written.
        finish();
        zip.close();
        // Listeners hear of the archive only after its file is closed.
        fireApplicationArchiveClosed();
    }

    /**
     * Closes an entry opened by <code>putNextArchiveEntry</code>.
     */
    protected void closeArchiveEntry(ArchiveWriterEntry entry) throws IOException {
        if (gzip != null) {
            // finish writes the GZIP trailer without closing the zip stream; closing gzip would
            // close the zip as well.
            gzip.finish();
            gzip = null;
        }
        // A skipped MD5 entry never opened a zip entry, so there is none to close.
        if (!skip)
            zip.closeEntry();
        // Reset so the next entry starts unskipped with no sink.
        skip = false;
        sink = null;
    }

    protected void closeExternalEntry(ArchiveWriterEntry entry) throws IOException {
        if (external != null) {
            external.close();
            external = null;
        }
    }

    protected void closeInternalEntry(ArchiveWriterEntry entry) throws IOException {
        switch (entry.getEntryType()) {
            case 1:
            case 2:
            case 3:
                closeArchiveEntry(entry);
                break;

            default:
                throw new IOException("Unknown archive entry type: " + entry.getId());
        }
    }

    /**
     * Stores the archive index under the index name.
     */
    protected void finalizeArchiveIndex(ArchiveIndexWriter indexWriter) throws IOException {
        // The index is a plain entry (type 1), so it is never skipped as a repeated MD5 name.
        ArchiveWriterEntry entry = new ArchiveWriterEntry(1, getArchiveIndexName());
        putNextArchiveEntry(entry);
        indexWriter.write(zip);
        closeArchiveEntry(entry);
    }

    public void finish() throws IOException {
        // finish runs only once, so close after an explicit finish does not store the index twice.
        if (finished)
            return;
        // This is set before any work, so a finish that failed partway is not run again.
        finished = true;
        if (getArchiveIndexWriter() != null)
            finalizeArchiveIndex(getArchiveIndexWriter());
        // getZip rather than zip, so an archive with no entries still gets its zip file.
        getZip().finish();
        if (requireMediaInfs()) {
            // Media 1 always holds the application archive, so it always gets a media.inf.
            mediaNumbers.put(Integer.valueOf(1), "");
            // Hashtable order is unspecified; each media.inf stands alone, so the order does not
            // matter.
            Enumeration e = mediaNumbers.keys();
            while (e.hasMoreElements()) {
                int media = ((Integer)e.nextElement()).intValue();
                File folder = new File(getMediaFolder(media));
                // A media may have no folder yet, for example media 1 when the archive sits
                // elsewhere.
                folder.mkdirs();
                OutputStream out = new FileOutputStream(new File(folder, "media.inf"));
                try {
                    new MediaInf(media).write(out);
                } finally {
                    out.close();
                }
            }
        }
    }

    public void flush() throws IOException {
        if (zip != null)
            zip.flush();
    }

    public String getApplicationArchiveName() {
        return CoreFileUtils.createFileName(getMediaFolder(1), archiveName);
    }

    protected String getArchiveName() {
        return archiveName;
    }

    protected String getArchiveRootFolder() {
        return archiveRootFolder;
    }

    /**
     * Returns the folder of a media.
     */
    protected String getMediaFolder(int mediaNumber) {
        // For example, prefix "disk" and media 2 give the folder "disk2" under the root folder.
        return CoreFileUtils.createFileName(archiveRootFolder, mediaPrefix + mediaNumber);
    }

    /**
     * Opens the application archive at the first entry.
     */
    private ZipOutputStream getZip() throws IOException {
        if (zip == null) {
            File file = new File(getApplicationArchiveName());
            // A bare file name has no parent folder to create.
            if (file.getParentFile() != null)
                file.getParentFile().mkdirs();
            zip = new ZipOutputStream(new FileOutputStream(file));
        }
        return zip;
    }


    /**
     * Opens a plain entry of the application archive. A second MD5 entry
     * (type 3) of a name is the same content and is not stored again.
     */
    protected void putNextArchiveEntry(ArchiveWriterEntry entry) throws IOException {
        String name = ArchiveURLStreamHandler.normalizeEntryName(entry.getName());
        ZipOutputStream zip = getZip();
        // Only type 3 entries are deduplicated. A repeated name of type 1 or 2 reaches
        // ZipOutputStream, which throws a ZipException for a duplicate entry.
        if (entry.getEntryType() == 3 && entryNames.containsKey(name)) {
            // sink stays null; writeToArchive tests skip before using it.
            skip = true;
        } else {
            zip.putNextEntry(new ZipEntry(name));
            // Every stored name is recorded, so a type 3 entry is also skipped when a type 1 or 2
            // entry already used its name.
            entryNames.put(name, "");
            sink = zip;
        }
    }

    protected void putNextExternalEntry(ArchiveWriterEntry entry) throws IOException {
        String folder = getMediaFolder(entry.getMediaNumber());
        // A null or empty externalFolder puts external files directly in the media folder.
        if (externalFolder != null && externalFolder.length() > 0)
            folder = CoreFileUtils.createFileName(folder, externalFolder);
        String name = ArchiveURLStreamHandler.normalizeEntryName(entry.getName());
        File file = new File(folder, name.replace('/', File.separatorChar));
        // The media is recorded for folders too, so it gets a media.inf.
        mediaNumbers.put(Integer.valueOf(entry.getMediaNumber()), "");
        // A trailing '/' marks a folder; external stays null, so writing to it fails.
        if (name.endsWith("/")) {
            // a folder
            file.mkdirs();
        } else {
            // The file is built under the media folder, so it always has a parent.
            file.getParentFile().mkdirs();
            external = new FileOutputStream(file);
        }
    }

    protected void putNextInternalEntry(ArchiveWriterEntry entry) throws IOException {
        switch (entry.getEntryType()) {
            case 1:
            case 2:
                putNextArchiveEntry(entry);
                break;

            case 3:
                // the run time reads these through "compressed:" URLs (GZIP)
                putNextArchiveEntry(entry);
                if (!skip) {
                    // gzip wraps the zip entry, so the content is GZIP data inside a zip entry
                    // that is itself deflated by default.
                    gzip = new GZIPOutputStream(zip);
                    sink = gzip;
                }
                break;

            default:
                throw new IOException("Unknown archive entry type: " + entry.getId());
        }
    }

    protected void writeToArchive(byte[] b, int off, int len) throws IOException {
        // The caller still writes a skipped entry's content; it is dropped here.
        if (!skip)
            sink.write(b, off, len);
    }

    protected void writeToExternalArchive(byte[] b, int off, int len) throws IOException {
        // external is null only for a folder entry or when no external entry is open.
        if (external == null)
            throw new IOException("a folder has no content");
        external.write(b, off, len);
    }
}
