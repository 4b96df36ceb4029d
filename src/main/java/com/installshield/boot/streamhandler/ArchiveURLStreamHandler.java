package com.installshield.boot.streamhandler;

import com.installshield.boot.CoreURLUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Handler of "archive:" URLs. The path, encoded by
 * <code>CoreURLUtils.encodeArchiveURLPath</code>, is
 * "&lt;file-or-dir&gt;+/&lt;entry&gt;": the part before "+/" is a zip/jar
 * file or a directory, the rest names the entry, read as a file under the
 * directory or as the zip entry of that name ('/' separators, no leading
 * '/'). Open zip files are cached until <code>closeArchive</code> or
 * <code>closeAllArchives</code>, and reopened when the file changed on disk.
 * A missing entry throws FileNotFoundException on connect.
 */
public class ArchiveURLStreamHandler extends URLStreamHandler {

    /** canonical path of the archive -> CachedArchive */
    private static Hashtable archives = new Hashtable();

    protected URLConnection openConnection(URL u) throws IOException {
        return new ArchiveURLConnection(u);
    }

    /**
     * The URL constructor has already cut any '#' fragment off at limit and stored it as the ref,
     * which u.getRef() carries over.
     */
    protected void parseURL(URL u, String spec, int start, int limit) {
        // the whole rest of the spec is the encoded path; it has no host
        setURL(u, u.getProtocol(), "", -1, null, null, spec.substring(start, limit), null, u.getRef());
    }

    /**
     * Closes the cached archive at a location: a file system path or an
     * "archive:" URL.
     */
    public static void closeArchive(String location) throws IOException {
        // A null location closes nothing.
        if (location == null)
            return;
        // An "archive:" URL is decoded and split, and only its archive part is closed, whatever
        // entry it names.
        if (location.startsWith("archive:"))
            location = splitArchivePath(CoreURLUtils.decodeArchiveURLPath(location.substring("archive:".length())))[0];
        // The key is the canonical path, as getArchive stores it, so two spellings of one file
        // close the same entry. A location that was never cached does nothing.
        CachedArchive cached = (CachedArchive)archives.remove(new File(location).getCanonicalPath());
        if (cached != null)
            cached.zip.close();
    }

    /**
     * Closes every cached archive.
     */
    public static void closeAllArchives() {
        // Holding the lock keeps getArchive from caching a new zip between the close loop and the
        // clear.
        synchronized (archives) {
            Enumeration e = archives.elements();
            while (e.hasMoreElements()) {
                // A failed close is ignored so the rest still close and the table is still
                // cleared.
                try {
                    ((CachedArchive)e.nextElement()).zip.close();
                } catch (IOException ex) {
                }
            }
            archives.clear();
        }
    }

    /**
     * Splits a decoded path into the archive location and the entry name.
     * A location may itself hold "+/" (say "/opt/c++/setup.jar"), so the
     * first "+/" after an existing file is taken, else the last one after an
     * existing directory, else the first one.
     */
    static String[] splitArchivePath(String path) {
        int sep = -1;
        // First pass: the earliest "+/" whose prefix is an existing file. For
        // "/opt/c++/setup.jar+/res/a", "/opt/c+" is no file, so the split falls after "setup.jar".
        for (int i = path.indexOf("+/"); i != -1 && sep == -1; i = path.indexOf("+/", i + 1)) {
            if (new File(path.substring(0, i)).isFile())
                sep = i;
        }
        // Runs only when no file matched: the last "+/" whose prefix is an existing directory
        // wins. For "/a+/b+/c", with both "/a" and "/a+/b" directories, this gives "/a+/b" and
        // "c".
        for (int i = path.lastIndexOf("+/"); i != -1 && sep == -1; i = path.lastIndexOf("+/", i - 1)) {
            if (new File(path.substring(0, i)).isDirectory())
                sep = i;
        }
        // Nothing on disk matched; the first "+/" is used, and openEntry then throws
        // FileNotFoundException.
        if (sep == -1)
            sep = path.indexOf("+/");
        // "/x/setup.jar" gives {"/x/setup.jar", ""}, and "/x/dir+" gives {"/x/dir", ""}.
        if (sep == -1) {
            // no entry: only the archive is named ("<dir>+" or "<file>")
            if (path.endsWith("+"))
                path = path.substring(0, path.length() - 1);
            return new String[] {path, ""};
        }
        // "/x/setup.jar+//res\a" gives the entry "res/a".
        return new String[] {path.substring(0, sep), normalizeEntryName(path.substring(sep + 2))};
    }

    /**
     * Gives an entry name in the form it has inside a zip: '/' separators,
     * no "//" and no leading '/'.
     */
    public static String normalizeEntryName(String name) {
        // Backslashes turn into '/' first, so runs of them collapse too.
        name = name.replace('\\', '/');
        int i;
        // Each pass drops one slash: "a///b" becomes "a/b" after two passes.
        while ((i = name.indexOf("//")) != -1)
            name = name.substring(0, i) + name.substring(i + 1);
        // An empty or all-slash name gives "".
        while (name.startsWith("/"))
            name = name.substring(1);
        return name;
    }

    /**
     * The path is decoded and split on every open. Directory entries are read straight from disk
     * and are never cached.
     */
    static InputStream openEntry(URL u) throws IOException {
        String[] parts = splitArchivePath(CoreURLUtils.decodeArchiveURLPath(u.getFile()));
        File home = new File(parts[0]);
        if (home.isDirectory()) {
            File file = new File(home, parts[1].replace('/', File.separatorChar));
            // An empty entry name is refused; the File would otherwise name the directory itself.
            if (parts[1].length() == 0 || !file.isFile())
                throw new FileNotFoundException(u.toExternalForm());
            return new FileInputStream(file);
        }
        if (!home.isFile())
            throw new FileNotFoundException(u.toExternalForm());
        ZipFile zip = getArchive(home);
        // An empty entry name counts as missing, so "" is never looked up.
        ZipEntry entry = parts[1].length() == 0 ? null : zip.getEntry(parts[1]);
        if (entry == null)
            throw new FileNotFoundException(u.toExternalForm());
        // The stream reads from the cached ZipFile, so closing that archive also ends the stream.
        return zip.getInputStream(entry);
    }

    private static ZipFile getArchive(File file) throws IOException {
        // The canonical path is taken outside the lock, since it touches the file system.
        String key = file.getCanonicalPath();
        synchronized (archives) {
            CachedArchive cached = (CachedArchive)archives.get(key);
            // Only the modification time and the length are compared; a rewrite that keeps both
            // reuses the old zip.
            if (cached != null && (cached.lastModified != file.lastModified() || cached.length != file.length())) {
                // the file was rewritten since it was opened
                archives.remove(key);
                try {
                    // The entry is already gone, so a failed close still leads to a fresh open.
                    cached.zip.close();
                } catch (IOException e) {
                }
                cached = null;
            }
            if (cached == null) {
                cached = new CachedArchive();
                // Nothing is put in the table if the ZipFile constructor throws, so the next call
                // tries again.
                cached.lastModified = file.lastModified();
                cached.length = file.length();
                cached.zip = new ZipFile(file);
                archives.put(key, cached);
            }
            return cached.zip;
        }
    }

    private static class CachedArchive {
        ZipFile zip;
        long lastModified;
        long length;
    }

    private static class ArchiveURLConnection extends URLConnection {
        private InputStream in = null;

        ArchiveURLConnection(URL u) {
            super(u);
        }

        /**
         * Later calls keep the first stream. If openEntry throws, connected stays false and the
         * next call retries.
         */
        public void connect() throws IOException {
            if (!connected) {
                in = openEntry(url);
                connected = true;
            }
        }

        /**
         * Every call returns the same stream.
         */
        public InputStream getInputStream() throws IOException {
            connect();
            return in;
        }
    }
}
