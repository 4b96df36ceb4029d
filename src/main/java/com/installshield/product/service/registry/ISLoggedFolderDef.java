/*
 * Reads one Folders_Table row of the registry database, chosen by the folder key given at
 * construction, plus the ids of the software objects linked to that folder in
 * Software_Object_Folder_Table. Each getter runs its own query from the nested SQL class with the
 * key as its single parameter. Only the key is kept, so each call goes back to the database.
 */
package com.installshield.product.service.registry;

import com.installshield.database.ConnectionDef;
import com.installshield.database.SQLProcessor;

/**
 * A folder of the registry (Folders_Table row, by folder key) and the ids of
 * the software objects that own it.
 */
public class ISLoggedFolderDef extends SQLProcessor {
    /**
     * Key of the Folders_Table row, bound to every query below.
     */
    private int folderKey;

    public ISLoggedFolderDef(ConnectionDef def, int folderKey) {
        super(def);
        this.folderKey = folderKey;
    }

    public int getAttributes() {
        return queryInt(SQL.GET_ATTRIBUTES, pack(folderKey));
    }

    public String getFolder() {
        return queryString(SQL.GET_PATH, pack(folderKey));
    }

    public Integer[] getFolderParentIds() {
        // Returns the raw owner ids only; turning them into software object keys is left to the
        // caller.
        return queryIntegers(SQL.GET_PARENT_IDS, pack(folderKey));
    }

    public String getGroup() {
        return queryString(SQL.GET_GROUP, pack(folderKey));
    }

    public String getOwner() {
        return queryString(SQL.GET_OWNER, pack(folderKey));
    }

    private static class SQL extends VPDTableConst {
        private static final String GET_PATH = "SELECT Folder_Path FROM Folders_Table WHERE Folder_Key=?";
        private static final String GET_ATTRIBUTES = "SELECT Folder_Attributes FROM Folders_Table WHERE Folder_Key=?";
        private static final String GET_OWNER = "SELECT Folder_Owner FROM Folders_Table WHERE Folder_Key=?";
        private static final String GET_GROUP = "SELECT Folder_Group FROM Folders_Table WHERE Folder_Key=?";
        private static final String GET_PARENT_IDS = "SELECT Software_Object_Id FROM Software_Object_Folder_Table WHERE Folder_Key=?";
    }
}
