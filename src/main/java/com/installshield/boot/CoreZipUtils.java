package com.installshield.boot;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Packs a directory into a zip file, unpacks a zip file into a directory and
 * tells whether a zip file is empty.
 */
public class CoreZipUtils {

    /**
     * Writes the files and directories below <code>dir</code> into the zip
     * file <code>jarPath</code>, named relative to <code>dir</code>.
     */
    public static void compressDirectory(String jarPath, String dir) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jarPath));
        try {
            // The empty prefix names top-level entries by their file name alone.
            compressEntries(out, new File(dir), "");
        } finally {
            out.close();
        }
    }

    private static void compressEntries(ZipOutputStream out, File dir, String prefix) throws IOException {
        // list is null when dir is no directory or cannot be read. That is an error here, not an
        // empty zip.
        String[] list = dir.list();
        if (list == null)
            throw new IOException("cannot list directory " + dir);
        for (int i = 0; i < list.length; i++) {
            File f = new File(dir, list[i]);
            String name = prefix + list[i];
            if (f.isDirectory()) {
                // A trailing '/' marks a directory entry, which is how ZipEntry.isDirectory
                // recognises it; this also keeps empty directories.
                out.putNextEntry(new ZipEntry(name + "/"));
                out.closeEntry();
                compressEntries(out, f, name + "/");
            } else {
                ZipEntry entry = new ZipEntry(name);
                // Keeps the modification time, which uncompress restores.
                entry.setTime(f.lastModified());
                out.putNextEntry(entry);
                InputStream in = new FileInputStream(f);
                try {
                    CoreFileUtils.copy(in, out);
                } finally {
                    in.close();
                }
                out.closeEntry();
            }
        }
    }

    /**
     * Tells whether a zip file holds no entry; an empty file is an empty zip.
     */
    public static boolean isZipEmpty(String path) throws IOException {
        // A zero-length file cannot be opened as a zip, so it counts as empty. A missing file also
        // has length 0.
        if (new File(path).length() == 0)
            return true;
        ZipFile zip = new ZipFile(path);
        try {
            return zip.size() == 0;
        } finally {
            zip.close();
        }
    }

    /**
     * Writes the entries of the zip file at <code>zip</code> below
     * <code>destDir</code>.
     */
    public static void uncompress(String destDir, URL zip) throws IOException {
        // Read as a stream, so any URL works, not only a local file.
        ZipInputStream in = new ZipInputStream(zip.openStream());
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File f = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    f.mkdirs();
                } else {
                    if (f.getParentFile() != null)
                        f.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(f);
                    try {
                        // Copies only the current entry, because ZipInputStream reports end of
                        // stream at the end of each entry.
                        CoreFileUtils.copy(in, out);
                    } finally {
                        out.close();
                    }
                    // -1 means the entry carries no time.
                    if (entry.getTime() != -1)
                        f.setLastModified(entry.getTime());
                }
            }
        } finally {
            in.close();
        }
    }
}
