package com.installshield.database;

import com.installshield.boot.CoreFileUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Names one HSQLDB database by its JDBC URL; two definitions with the same URL
 * are the same database. A file database ("jdbc:hsqldb:file:<path>") keeps its
 * tables in the script file "<path>.script".
 */
public class ConnectionDef {
    private static final String FILE_PREFIX = "jdbc:hsqldb:file:";

    private String url;

    public ConnectionDef(String url) {
        this.url = url;
    }

    /**
     * Creates a file database in a new temporary directory from an HSQLDB
     * script as SQLProcessor.writeScript writes it; a null script gives an
     * empty database.
     */
    public static ConnectionDef createTempDatabase(InputStream script) throws IOException {
        // Each call makes a new temporary directory, so each call gives a separate database
        // "<dir>/db".
        String path = CoreFileUtils.createFileName(CoreFileUtils.createTempDir(), "db");
        if (script != null) {
            // The script stream is copied but not closed; the caller owns it.
            OutputStream out = new FileOutputStream(path + ".script");
            try {
                CoreFileUtils.copy(script, out);
            } finally {
                out.close();
            }
        }
        return new ConnectionDef(FILE_PREFIX + path);
    }

    /**
     * Only the URL counts, matching hashCode, since ConnectionManager uses definitions as
     * Hashtable keys.
     */
    public boolean equals(Object o) {
        return o instanceof ConnectionDef && ((ConnectionDef) o).url.equals(url);
    }

    /**
     * Returns the script file of a file database, or null for any other.
     */
    public String getScriptFile() {
        // "jdbc:hsqldb:file:/t/db" gives "/t/db.script"; any other URL gives null.
        if (!url.startsWith(FILE_PREFIX))
            return null;
        return url.substring(FILE_PREFIX.length()) + ".script";
    }

    public String getURL() {
        return url;
    }

    public int hashCode() {
        return url.hashCode();
    }

    public String toString() {
        return url;
    }
}
