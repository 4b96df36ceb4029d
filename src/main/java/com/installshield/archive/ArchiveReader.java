package com.installshield.archive;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the entries of an archive: a zip/jar file, or a folder whose files
 * and subfolders are its entries (named relative to it with platform
 * separators, a subfolder ending with one).
 */
public class ArchiveReader {

    private File archive;
    private ZipFile zip = null;

    public ArchiveReader(String archivePath) throws IOException {
        archive = new File(archivePath);
        if (!archive.isDirectory())
            zip = new ZipFile(archive);
    }

    public void close() throws IOException {
        if (zip != null)
            zip.close();
    }

    /**
     * Returns the <code>ArchiveEntry</code> elements the filter accepts, in
     * archive order; the filter is handed the factory.
     */
    public Enumeration entries(ArchiveFilter filter, ResourceWriterFactory factory) throws IOException {
        Vector all = new Vector();
        if (zip != null) {
            Enumeration e = zip.entries();
            while (e.hasMoreElements()) {
                ZipEntry entry = (ZipEntry)e.nextElement();
                all.addElement(new ArchiveEntry(entry.getName(), new StandardResourceReaderFactory.ZipResourceReader(zip, entry)));
            }
        } else {
            addFiles(archive, "", all);
        }
        Vector accepted = new Vector();
        for (int i = 0; i < all.size(); i++) {
            ArchiveEntry entry = (ArchiveEntry)all.elementAt(i);
            if (filter.filter(entry, factory))
                accepted.addElement(entry);
        }
        return accepted.elements();
    }

    private static void addFiles(File dir, String prefix, Vector entries) {
        String[] names = dir.list();
        if (names == null)
            return;
        Arrays.sort(names);
        for (int i = 0; i < names.length; i++) {
            File f = new File(dir, names[i]);
            if (f.isDirectory()) {
                entries.addElement(new ArchiveEntry(prefix + names[i] + File.separator, new StandardResourceReaderFactory.BytesResourceReader(new byte[0])));
                addFiles(f, prefix + names[i] + File.separator, entries);
            } else {
                entries.addElement(new ArchiveEntry(prefix + names[i], new StandardResourceReaderFactory.FileResourceReader(f)));
            }
        }
    }
}
