/*
 * Turns resource names into readers and lists the files of a folder for one search path, in one of
 * two modes the constructor fixes. With an empty search path both lookups go to the class loader
 * that loaded this class; otherwise they walk the folder and zip roots in search-path order.
 * createResourceReader returns the first match as a file, zip-entry or URL reader, and
 * listResources merges the plain file names of a folder from every root without duplicates. Zip
 * roots stay open until close, and readers made from them depend on that.
 */
package com.installshield.archive;

import com.installshield.boot.CoreURLUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Finds resources on a search path: folders and zip/jar files joined with
 * <code>File.pathSeparator</code>, searched in order. The empty search path
 * means the class path of this JVM (the class loader that loaded the
 * engine), without the classes of the Java runtime itself. An absolute path
 * of an existing file is read as that file on any search path.
 */
public class StandardResourceReaderFactory implements ResourceReaderFactory {

    // the roots of the search path: File (folder) and ZipFile elements
    private Vector roots = new Vector();
    /**
     * Set only for the empty search path; roots then stays empty, and each lookup branches on this
     * field.
     */
    private ClassLoader loader = null;

    public StandardResourceReaderFactory(String searchPath) throws IOException {
        // A null search path throws a NullPointerException here.
        if (searchPath.length() == 0) {
            loader = StandardResourceReaderFactory.class.getClassLoader();
            return;
        }
        // StringTokenizer treats adjacent separators as one, so an empty element such as the
        // middle of "a::b" yields no root.
        StringTokenizer st = new StringTokenizer(searchPath, File.pathSeparator);
        while (st.hasMoreTokens()) {
            File f = new File(st.nextToken());
            // an element that does not exist holds nothing
            if (f.isDirectory())
                roots.addElement(f);
            else if (f.isFile())
                roots.addElement(new ZipFile(f));
        }
    }

    /**
     * Only zip roots hold open files; clearing roots afterwards makes later root-mode lookups
     * return null or an empty list.
     */
    public void close() throws IOException {
        for (int i = 0; i < roots.size(); i++) {
            if (roots.elementAt(i) instanceof ZipFile)
                ((ZipFile)roots.elementAt(i)).close();
        }
        roots.removeAllElements();
    }

    public ResourceReader createResourceReader(String name) throws IOException {
        File file = new File(name);
        // This check runs before either mode, so an existing absolute file is found even in
        // class-loader mode; relative names never reach it.
        if (file.isAbsolute() && file.isFile())
            return new FileResourceReader(file);
        // ClassLoader and ZipFile names carry no leading '/': "/a/B.class" becomes "a/B.class".
        while (name.startsWith("/"))
            name = name.substring(1);
        if (loader != null) {
            URL url = loader.getResource(name);
            // A "jrt" URL is a resource of the Java runtime image, which this factory leaves out.
            if (url == null || url.getProtocol().equals("jrt"))
                return null;
            return new URLResourceReader(url);
        }
        // The first root holding a real file wins; a subfolder or a folder entry with the name is
        // passed over, so a later root can still supply the file.
        for (int i = 0; i < roots.size(); i++) {
            Object root = roots.elementAt(i);
            if (root instanceof File) {
                File f = new File((File)root, name.replace('/', File.separatorChar));
                if (f.isFile())
                    return new FileResourceReader(f);
            } else {
                ZipFile zip = (ZipFile)root;
                ZipEntry entry = zip.getEntry(name);
                if (entry != null && !entry.isDirectory())
                    return new ZipResourceReader(zip, entry);
            }
        }
        return null;
    }

    /**
     * Trimming turns "/a/b/" into "a/b", so addEntries matches the prefix "a/b/" and getResources
     * is asked for "a/b".
     */
    public String[] listResources(String folder) throws IOException {
        while (folder.startsWith("/"))
            folder = folder.substring(1);
        while (folder.endsWith("/"))
            folder = folder.substring(0, folder.length() - 1);
        Vector names = new Vector();
        if (loader != null) {
            // getResources returns the folder from every class path element; URLs with protocols
            // other than "file" and "jar" add nothing.
            Enumeration urls = loader.getResources(folder);
            while (urls.hasMoreElements()) {
                URL url = (URL)urls.nextElement();
                if (url.getProtocol().equals("file"))
                    addFiles(new File(CoreURLUtils.decode(url.getFile())), names);
                else if (url.getProtocol().equals("jar"))
                    addEntries(((JarURLConnection)url.openConnection()).getJarFile(), folder, names);
            }
        } else {
            for (int i = 0; i < roots.size(); i++) {
                Object root = roots.elementAt(i);
                if (root instanceof File)
                    addFiles(new File((File)root, folder.replace('/', File.separatorChar)), names);
                else
                    addEntries((ZipFile)root, folder, names);
            }
        }
        // Names keep first-seen order across roots.
        String[] list = new String[names.size()];
        names.copyInto(list);
        return list;
    }

    private static void addFiles(File dir, Vector names) {
        String[] files = dir.list();
        // list() returns null when dir is not a readable folder, so a root without the folder adds
        // nothing.
        for (int i = 0; files != null && i < files.length; i++) {
            // Subfolders are skipped, and a name already taken from an earlier root is not added
            // twice.
            if (new File(dir, files[i]).isFile() && !names.contains(files[i]))
                names.addElement(files[i]);
        }
    }

    private static void addEntries(ZipFile zip, String folder, Vector names) {
        String prefix = folder + "/";
        Enumeration entries = zip.entries();
        while (entries.hasMoreElements()) {
            String name = ((ZipEntry)entries.nextElement()).getName();
            if (name.startsWith(prefix)) {
                String rest = name.substring(prefix.length());
                // For folder "a": "a/B.class" gives "B.class"; "a/b/C.class" gives "b/C.class",
                // dropped for its '/'; the folder entry "a/" gives "", dropped too.
                if (rest.length() > 0 && rest.indexOf('/') == -1 && !names.contains(rest))
                    names.addElement(rest);
            }
        }
    }

    /**
     * A file of the file system.
     */
    static class FileResourceReader implements ResourceReader {
        private File file;

        FileResourceReader(File file) {
            this.file = file;
        }

        public InputStream getInputStream() throws IOException {
            return new FileInputStream(file);
        }

        public long getSize() {
            // File.length returns 0 for a missing file rather than -1.
            return file.length();
        }
    }

    /**
     * An entry of a zip file; a folder entry has no content.
     */
    static class ZipResourceReader implements ResourceReader {
        private ZipFile zip;
        private ZipEntry entry;

        ZipResourceReader(ZipFile zip, ZipEntry entry) {
            this.zip = zip;
            this.entry = entry;
        }

        public InputStream getInputStream() throws IOException {
            return zip.getInputStream(entry);
        }

        public long getSize() {
            // ZipEntry.getSize returns -1 when the zip did not record the size, matching the
            // "unknown" value of ResourceReader.
            return entry.getSize();
        }
    }

    /**
     * The content of a URL.
     */
    static class URLResourceReader implements ResourceReader {
        private URL url;

        URLResourceReader(URL url) {
            this.url = url;
        }

        public InputStream getInputStream() throws IOException {
            return url.openStream();
        }

        public long getSize() {
            // A URL's length is not known before it is read.
            return -1;
        }
    }

    /**
     * Content held in memory.
     */
    static class BytesResourceReader implements ResourceReader {
        private byte[] bytes;

        BytesResourceReader(byte[] bytes) {
            this.bytes = bytes;
        }

        public InputStream getInputStream() {
            return new ByteArrayInputStream(bytes);
        }

        public long getSize() {
            return bytes.length;
        }
    }
}
