/*
 * Reads one Installed_Software_Object record of the registry database, chosen by the id given at
 * construction, one column per getter, through the SQLProcessor query helpers and the texts in the
 * nested SQL class. Parents and required objects are stored as registry ids. getParents and
 * getRequired turn them into software object keys through a SoftwareObjectKeyStore and drop those
 * the store cannot map. Only the id is kept, so every call queries again.
 */
package com.installshield.product.service.registry;

import com.installshield.database.ConnectionDef;
import com.installshield.database.ResultProcessor;
import com.installshield.database.SQLProcessor;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.product.SoftwareObjectReference;
import com.installshield.product.SoftwareVersion;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * An installed software object of the registry (Installed_Software_Object
 * row, by id), with its parents and the objects it requires.
 */
public class ISLoggedSoftwareObjectDef extends SQLProcessor {
    /**
     * Installed_Software_Object_Id of the record; the only parameter of every query here.
     */
    private int id;

    public ISLoggedSoftwareObjectDef(ConnectionDef def, int id) {
        super(def);
        this.id = id;
    }

    /**
     * Boolean.valueOf yields true only for the text "true" in any case. A null column or any other
     * text gives false.
     */
    private boolean getFlag(String sql) {
        return Boolean.valueOf(queryString(sql, pack(id))).booleanValue();
    }

    public String getDescription() {
        return queryString(SQL.GET_DESCRIPTION, pack(id));
    }

    public String getDisplayName() {
        return queryString(SQL.GET_DISPLAY_NAME, pack(id));
    }

    public String getEngineVersion() {
        return queryString(SQL.GET_ENGINE_VERSION, pack(id));
    }

    public boolean getIncludesUninstallerEngine() {
        return getFlag(SQL.GET_INCLUDES_UNINSTALLER_ENGINE);
    }

    public String getInstallLocation() {
        return queryString(SQL.GET_INSTALL_LOCATION, pack(id));
    }

    public int getInstallStatus() {
        return queryInt(SQL.GET_INSTALL_STATUS, pack(id));
    }

    public boolean getIsProduct() {
        return getFlag(SQL.GET_IS_PRODUCT);
    }

    /**
     * The UID, version and instance of the object, or null when no object has
     * the id.
     */
    public SoftwareObjectKey getKey() {
        // query gives one entry per row, each being what process returned. The column order of
        // SQL.GET_KEY must match the indexes 1 to 3 read here.
        ArrayList keys = query(SQL.GET_KEY, pack(id), new ResultProcessor() {
            public Object process(ResultSet rs) throws SQLException {
                SoftwareObjectKey key = new SoftwareObjectKey();
                key.setUID(rs.getString(1));
                // The Version column is text, split by parseVersion. Instance uses getInt, so a
                // SQL NULL becomes 0.
                key.setVersion(parseVersion(rs.getString(2)));
                key.setInstance(rs.getInt(3));
                return key;
            }
        });
        // An id with no row yields an empty list and so null. Only the first row is used if there
        // are several.
        return keys.size() > 0 ? (SoftwareObjectKey)keys.get(0) : null;
    }

    public String getName() {
        return queryString(SQL.GET_NAME, pack(id));
    }

    /**
     * The keys of the object's parents that the store knows.
     */
    public SoftwareObjectKey[] getParents(SoftwareObjectKeyStore store) {
        // Parent ids come from Parent_Software_Object_Table, where this object is the child.
        Integer[] ids = queryIntegers(SQL.GET_PARENT_IDS, pack(id));
        ArrayList keys = new ArrayList();
        for (int i = 0; i < ids.length; i++) {
            // A null id is skipped rather than looked up. An id the store does not know also
            // yields no key. Both cases leave the parent out, so the array can be shorter than
            // ids.
            SoftwareObjectKey key = ids[i] != null ? store.getSoftwareObjectKey(ids[i]) : null;
            if (key != null)
                keys.add(key);
        }
        return (SoftwareObjectKey[])keys.toArray(new SoftwareObjectKey[keys.size()]);
    }

    /**
     * The references to the required objects that the store knows (a
     * requirement that was not recorded when the object was has no key).
     */
    public SoftwareObjectReference[] getRequired(final SoftwareObjectKeyStore store) {
        // Columns are Required_Id, Resolution_Reference and Display_Name of the rows whose So_Id
        // is this object.
        ArrayList references = query(SQL.GET_REQUIRED, pack(id), new ResultProcessor() {
            public Object process(ResultSet rs) throws SQLException {
                // getInt returns 0 for a SQL NULL, so a missing Required_Id is looked up as id 0.
                SoftwareObjectKey key = store.getSoftwareObjectKey(new Integer(rs.getInt(1)));
                if (key == null)
                    return null;
                SoftwareObjectReference reference = new SoftwareObjectReference();
                reference.setKey(key);
                // The Resolution_Reference column becomes the reference's resolution preference.
                reference.setResolutionPreference(rs.getInt(2));
                reference.setDisplayName(rs.getString(3));
                return reference;
            }
        });
        // Copies only the non-null entries, so the result holds exactly the requirements the store
        // could resolve.
        ArrayList known = new ArrayList();
        for (int i = 0; i < references.size(); i++) {
            if (references.get(i) != null)
                known.add(references.get(i));
        }
        return (SoftwareObjectReference[])known.toArray(new SoftwareObjectReference[known.size()]);
    }

    public String getUninstallInformation() {
        return queryString(SQL.GET_UNINSTALL_INFORMATION, pack(id));
    }

    public String getVendor() {
        return queryString(SQL.GET_VENDOR, pack(id));
    }

    public String getVendorWebsite() {
        return queryString(SQL.GET_VENDOR_WEBSITE, pack(id));
    }

    public boolean isActive() {
        return getFlag(SQL.GET_ACTIVE);
    }

    public boolean isPublicShared() {
        return getFlag(SQL.GET_PUBLICLY_SHARED);
    }

    /**
     * Reads a version as SoftwareVersion.toString writes it: major, minor,
     * maintenance and update joined with dots.
     */
    static SoftwareVersion parseVersion(String text) {
        SoftwareVersion version = new SoftwareVersion();
        // At most four parts are made, so any later dots stay in the update: "1.2.3.4.5" gives
        // major 1, minor 2, maintenance 3 and update "4.5". Null becomes the empty string, which
        // splits to one empty major. For "2.1" only major and minor are set, and the other parts
        // keep whatever SoftwareVersion starts with.
        String[] parts = (text != null ? text : "").split("\\.", 4);
        version.setMajor(parts[0]);
        if (parts.length > 1)
            version.setMinor(parts[1]);
        if (parts.length > 2)
            version.setMaintenance(parts[2]);
        if (parts.length > 3)
            version.setUpdate(parts[3]);
        return version;
    }

    /**
     * Every query takes the object id as its single parameter, except the two at the end, which
     * look the id up in link tables.
     */
    private static class SQL extends VPDTableConst {
        private static final String GET_KEY = "SELECT Software_Object_Uid, Version, Instance FROM Installed_Software_Object WHERE Installed_Software_Object_Id=?";
        private static final String GET_INSTALL_LOCATION = "SELECT Install_Location FROM Installed_Software_Object WHERE Installed_Software_Object_Id=?";
        private static final String GET_INSTALL_STATUS = "SELECT Install_Status FROM Installed_Software_Object WHERE Installed_Software_Object_Id=?";
        private static final String GET_ACTIVE = "SELECT Active FROM Installed_Software_Object WHERE Installed_Software_Object_Id=?";
        private static final String GET_PUBLICLY_SHARED = "SELECT Publicly_Shared FROM Installed_Software_Object WHERE Installed_Software_Object_Id=?";
        private static final String GET_VENDOR = "SELECT Vendor_Name FROM Installed_Software_Object WHERE Installed_Software_Object_Id=?";
        private static final String GET_VENDOR_WEBSITE = "SELECT Vendor_Website FROM Installed_Software_Object WHERE Installed_Software_Object_Id=?";
        private static final String GET_NAME = "SELECT Name FROM Installed_Software_Object WHERE Installed_Software_Object_Id=?";
        private static final String GET_DISPLAY_NAME = "SELECT Display_Name FROM Installed_Software_Object WHERE Installed_Software_Object_Id=?";
        private static final String GET_DESCRIPTION = "SELECT Description FROM Installed_Software_Object WHERE Installed_Software_Object_Id=?";
        private static final String GET_UNINSTALL_INFORMATION = "SELECT Uninstall_Information FROM Installed_Software_Object WHERE Installed_Software_Object_Id=?";
        private static final String GET_IS_PRODUCT = "SELECT IsProduct FROM Installed_Software_Object WHERE Installed_Software_Object_Id=?";
        private static final String GET_INCLUDES_UNINSTALLER_ENGINE = "SELECT Includes_Uninstaller_Engine FROM Installed_Software_Object WHERE Installed_Software_Object_Id=?";
        private static final String GET_ENGINE_VERSION = "SELECT Engine_Version FROM Installed_Software_Object WHERE Installed_Software_Object_Id=?";
        private static final String GET_PARENT_IDS = "SELECT Parent_Software_Object_Id FROM Parent_Software_Object_Table WHERE Child_Software_Object_Id=?";
        /**
         * Resolution_Reference is the source of the reference's resolution preference in
         * getRequired.
         */
        private static final String GET_REQUIRED = "SELECT Required_Id, Resolution_Reference, Display_Name FROM Required_Software_Object WHERE So_Id=?";
    }
}
