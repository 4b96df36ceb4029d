/*
 * Reads one Files_Table row of the registry database, chosen by the file key given at
 * construction, plus the ids of the software objects linked to that file in
 * Software_Object_File_Table. Each getter runs its own query from the nested SQL class through the
 * SQLProcessor helpers, with the key as the only parameter. The class holds nothing but the key,
 * so every call reads the database again.
 */
package com.installshield.product.service.registry;

import com.installshield.database.ConnectionDef;
import com.installshield.database.SQLProcessor;

/**
 * A file of the registry (Files_Table row, by file key) and the ids of the
 * software objects that own it.
 */
public class ISLoggedFileDef extends SQLProcessor {
    /**
     * Key of the Files_Table row, fixed at construction and bound to every query below.
     */
    private int fileKey;

    public ISLoggedFileDef(ConnectionDef def, int fileKey) {
        super(def);
        this.fileKey = fileKey;
    }

    public int getAttributes() {
        return queryInt(SQL.GET_PERMISSION, pack(fileKey));
    }

    public String getDigest() {
        return queryString(SQL.GET_DIGEST, pack(fileKey));
    }

    public Integer[] getFileParentIds() {
        return queryIntegers(SQL.GET_PARENT_IDS, pack(fileKey));
    }

    public String getFileName() {
        return queryString(SQL.GET_NAME, pack(fileKey));
    }

    /**
     * The size in bytes; 0 when not known.
     */
    public long getfileSize() {
        String size = queryString(SQL.GET_SIZE, pack(fileKey));
        // File_Size is read as text. A null column gives 0, and text that is not a whole number
        // makes Long.parseLong throw NumberFormatException.
        return size == null ? 0 : Long.parseLong(size);
    }

    public String getGroup() {
        return queryString(SQL.GET_GROUP, pack(fileKey));
    }

    public String getOwner() {
        return queryString(SQL.GET_OWNER, pack(fileKey));
    }

    /**
     * Query texts, each with exactly one placeholder for the file key.
     */
    private static class SQL extends VPDTableConst {
        private static final String GET_NAME = "SELECT File_Name FROM Files_Table WHERE File_Key=?";
        private static final String GET_SIZE = "SELECT File_Size FROM Files_Table WHERE File_Key=?";
        private static final String GET_PERMISSION = "SELECT File_Permission FROM Files_Table WHERE File_Key=?";
        private static final String GET_OWNER = "SELECT File_Owner FROM Files_Table WHERE File_Key=?";
        private static final String GET_GROUP = "SELECT File_Group FROM Files_Table WHERE File_Key=?";
        private static final String GET_DIGEST = "SELECT File_Digest FROM Files_Table WHERE File_Key=?";
        private static final String GET_PARENT_IDS = "SELECT Software_Object_Id FROM Software_Object_File_Table WHERE File_Key=?";
    }
}
