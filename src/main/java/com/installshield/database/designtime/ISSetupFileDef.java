/*
 * Reads and writes one row of the SetupFile table by its SetupFileId. Each accessor issues its own
 * statement and nothing is cached, so a key written by setStorageKey is what the next
 * getStorageKey reads.
 */
package com.installshield.database.designtime;

import com.installshield.database.ConnectionDef;
import com.installshield.database.SQLProcessor;

/**
 * A file the dialog database names to be packed with the installer; the
 * build records the key it is stored under.
 */
public class ISSetupFileDef extends SQLProcessor {
    private int id;

    ISSetupFileDef(ConnectionDef def, int id) {
        super(def);
        this.id = id;
    }

    public String getFile() {
        return queryString(SQL.GET_FILE, pack(id));
    }

    /**
     * The column is read as text and parsed by Boolean.valueOf, so only "true" in any letter case
     * gives true, and null or any other text gives false.
     */
    public boolean getIncludeLocalizedFiles() {
        return Boolean.valueOf(queryString(SQL.GET_INCLUDE_LOCALIZED, pack(id))).booleanValue();
    }

    public String getStorageKey() {
        return queryString(SQL.GET_STORAGE_KEY, pack(id));
    }

    /**
     * Overwrites only the StorageKey column of this row; File and IncludeLocalizedFiles stay as
     * they were.
     */
    public void setStorageKey(String storageKey) {
        update(SQL.SET_STORAGE_KEY, pack(storageKey, id));
    }

    private static class SQL extends ISTableConst {
        private static final String GET_FILE = "SELECT File FROM SetupFile WHERE SetupFileId=?";
        private static final String GET_INCLUDE_LOCALIZED = "SELECT IncludeLocalizedFiles FROM SetupFile WHERE SetupFileId=?";
        private static final String GET_STORAGE_KEY = "SELECT StorageKey FROM SetupFile WHERE SetupFileId=?";
        private static final String SET_STORAGE_KEY = "UPDATE SetupFile SET StorageKey=? WHERE SetupFileId=?";
    }
}
