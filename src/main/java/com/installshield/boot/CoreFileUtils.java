package com.installshield.boot;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Vector;

/**
 * File helpers the bootstrap and the engine share: path joining and
 * normalising, stream copying and the registry of temporary files.
 */
public class CoreFileUtils {
    /**
     * The platform's line separator, for example "\r\n" on Windows.
     */
    public static String systemLF = System.getProperty("line.separator");
    /**
     * Absolute paths as they were registered. deleteTempFile removes only a path that matches one
     * exactly.
     */
    private static Vector tempFiles = new Vector();
    private static String currentTempDir = null;

    /**
     * Adds a separator to the end of a path that does not end with one.
     */
    public static String appendSeparator(String path) {
        // Both '/' and the platform separator count as an ending, so "a/" stays "a/" on Windows.
        if (path.endsWith("/") || path.endsWith(File.separator))
            return path;
        return path + File.separator;
    }

    /**
     * Returns the canonical form of a path, or its absolute form when the
     * canonical one cannot be had; null stays null.
     */
    public static String canonizePath(String path) {
        if (path == null)
            return null;
        File f = new File(path);
        try {
            return f.getCanonicalPath();
        } catch (IOException e) {
            // The absolute form leaves ".." and links unresolved, so two paths to one file may
            // still compare unequal.
            return f.getAbsolutePath();
        }
    }

    public static void close(InputStream in) {
        try {
            if (in != null)
                in.close();
        } catch (IOException e) {
        }
    }

    public static void close(OutputStream out) {
        try {
            if (out != null)
                out.close();
        } catch (IOException e) {
        }
    }

    /**
     * Tells whether two paths name the same file; a null path matches
     * nothing.
     */
    public static boolean comparePaths(String path1, String path2) {
        if (path1 == null || path2 == null)
            return false;
        String p1 = canonizePath(path1);
        String p2 = canonizePath(path2);
        // Case sensitivity is judged from the OS name alone: any "windows" in it means case is
        // ignored.
        if (isFileSystemCaseSensitive())
            return p1.equals(p2);
        return p1.equalsIgnoreCase(p2);
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1)
            out.write(buf, 0, n);
    }

    /**
     * Creates the missing directories of a path and returns the ones that were
     * created, outermost first.
     */
    public static String[] createDirs(File dir) {
        Vector created = new Vector();
        File f = dir.getAbsoluteFile();
        // Walks up to the first existing ancestor, recording each missing level outermost first.
        // For example, for /a/b/c with only /a present, the result is {"/a/b", "/a/b/c"}.
        while (f != null && !f.exists()) {
            created.insertElementAt(f.getPath(), 0);
            f = f.getParentFile();
        }
        dir.mkdirs();
        String[] list = new String[created.size()];
        created.copyInto(list);
        return list;
    }

    /**
     * Joins a directory and a name; an absolute name comes back unchanged.
     */
    public static String createFileName(String dir, String name) {
        // A name starting with '/' counts as absolute even on Windows, where File does not treat
        // it so.
        if (dir == null || dir.length() == 0 || new File(name).isAbsolute() || name.startsWith("/"))
            return name;
        return appendSeparator(dir) + name;
    }

    /**
     * Creates a new empty directory in the temporary directory of this JVM; it
     * goes when that directory goes.
     */
    public static synchronized String createTempDir() throws IOException {
        // createTempFile reserves a unique name. Deleting that file and making a directory of the
        // same name gives a fresh directory.
        File dir = File.createTempFile("dir", "", createCurrentTempDir());
        if (!dir.delete() || !dir.mkdir())
            throw new IOException("cannot create temporary directory " + dir);
        return dir.getAbsolutePath();
    }

    /**
     * Creates a new empty file in the temporary directory of this JVM and
     * registers it.
     */
    public static synchronized String createTempFile() throws IOException {
        File f = File.createTempFile("tmp", ".tmp", createCurrentTempDir());
        // Registered so that deleteTempFile can remove it later.
        tempFiles.addElement(f.getAbsolutePath());
        return f.getAbsolutePath();
    }

    /**
     * Copies the content of a URL into a new temporary file.
     */
    public static String createTempFile(URL url) throws IOException {
        String name = createTempFile();
        InputStream in = url.openStream();
        OutputStream out = null;
        try {
            out = new FileOutputStream(name);
            copy(in, out);
        } finally {
            close(in);
            close(out);
        }
        return name;
    }

    /**
     * Copies the content of a URL into a new temporary file of the given
     * name, in a new temporary directory.
     */
    public static String createTempFile(URL url, String name) throws IOException {
        // Each call uses a new directory, so a name never collides with an earlier copy of the
        // same name.
        String file = createFileName(createTempDir(), name);
        InputStream in = url.openStream();
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            copy(in, out);
        } finally {
            close(in);
            close(out);
        }
        return file;
    }

    /**
     * Creates the temporary directory of this JVM, registering it, when it
     * does not exist yet.
     */
    private static File createCurrentTempDir() throws IOException {
        File dir = new File(getTempDir());
        if (!dir.isDirectory()) {
            if (!dir.mkdirs())
                throw new IOException("cannot create temporary directory " + dir);
            // Registered only by the call that creates the directory.
            tempFiles.addElement(dir.getAbsolutePath());
        }
        return dir;
    }

    /**
     * Deletes a registered temporary file and forgets it; unknown paths and
     * "" are ignored.
     */
    public static synchronized void deleteTempFile(String path) {
        if (tempFiles.removeElement(path))
            new File(path).delete();
    }

    /**
     * Returns the temporary directory shared by every JVM of one installation.
     */
    public static String getIsjeTempDir() {
        return System.getProperty("java.io.tmpdir");
    }

    /**
     * Returns the temporary directory of this JVM, a directory of its own
     * below the shared one.
     */
    public static synchronized String getTempDir() {
        if (currentTempDir == null) {
            // Starts at a number from the clock between 0 and 99999 and counts up until "ismp<n>"
            // is free. For example, at a time ending in 12345 it tries "ismp12345", then
            // "ismp12346". The directory itself is made later, by createCurrentTempDir.
            int n = (int)(System.currentTimeMillis() % 100000);
            do {
                currentTempDir = createFileName(getIsjeTempDir(), "ismp" + n++);
            } while (new File(currentTempDir).exists());
        }
        return currentTempDir;
    }

    /**
     * Returns the parent directory of a path, or null when it has none.
     */
    public static String getParent(String path) {
        if (path == null)
            return null;
        return new File(path).getParent();
    }

    public static Vector getTempFiles() {
        return tempFiles;
    }

    public static boolean isFileSystemCaseSensitive() {
        return System.getProperty("os.name").toLowerCase().indexOf("windows") == -1;
    }

    public static boolean isAbsolute(String path) {
        return new File(path).isAbsolute();
    }

    public static String normalizeFileName(String name) {
        return normalizeFileName(name, File.separatorChar);
    }

    /**
     * Replaces every '/' and '\' of a path with the given separator.
     */
    public static String normalizeFileName(String name, char separator) {
        if (name == null)
            return null;
        // Both separators become the given one, so "a\b/c" with '/' gives "a/b/c".
        return name.replace('/', separator).replace('\\', separator);
    }

    /**
     * Forgets the registered temporary files and the directory of this JVM,
     * once they are deleted.
     */
    public static synchronized void resetCurrentTempDir() {
        // Deletes nothing on disk. The next getTempDir call picks a new directory name.
        tempFiles.removeAllElements();
        currentTempDir = null;
    }
}
