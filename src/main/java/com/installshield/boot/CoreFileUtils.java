package com.installshield.boot;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * File helpers the bootstrap and the engine share: path joining and
 * normalising, stream copying and the registry of temporary files.
 */
public class CoreFileUtils {
    private static Vector tempFiles = new Vector();
    private static String currentTempDir = null;

    /**
     * Adds a separator to the end of a path that does not end with one.
     */
    public static String appendSeparator(String path) {
        if (path.endsWith("/") || path.endsWith(File.separator))
            return path;
        return path + File.separator;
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
        if (dir == null || dir.length() == 0 || new File(name).isAbsolute() || name.startsWith("/"))
            return name;
        return appendSeparator(dir) + name;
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
            int n = (int)(System.currentTimeMillis() % 100000);
            do {
                currentTempDir = createFileName(getIsjeTempDir(), "ismp" + n++);
            } while (new File(currentTempDir).exists());
        }
        return currentTempDir;
    }

    public static Vector getTempFiles() {
        return tempFiles;
    }

    public static boolean isFileSystemCaseSensitive() {
        return System.getProperty("os.name").toLowerCase().indexOf("windows") == -1;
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
        return name.replace('/', separator).replace('\\', separator);
    }

    /**
     * Forgets the registered temporary files and the directory of this JVM,
     * once they are deleted.
     */
    public static synchronized void resetCurrentTempDir() {
        tempFiles.removeAllElements();
        currentTempDir = null;
    }
}
