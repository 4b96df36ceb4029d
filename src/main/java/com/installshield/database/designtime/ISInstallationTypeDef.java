package com.installshield.database.designtime;

import com.installshield.database.ConnectionDef;
import com.installshield.database.SQLProcessor;

/**
 * An installation type (setup type) of the product: its name, display name
 * and the bean ids of the features it installs.
 */
public class ISInstallationTypeDef extends SQLProcessor {
    /**
     * Key of the InstallationType row; every query goes by it.
     */
    private int id;

    ISInstallationTypeDef(ConnectionDef def, int id) {
        super(def);
        this.id = id;
    }

    public String getDisplayName() {
        return queryString(SQL.GET_DISPLAY_NAME, pack(id));
    }

    /**
     * The bean ids of the type's features; none means the type leaves the
     * features as they are.
     */
    public String[] getFeatures() {
        // Sorted by bean id (ORDER BY Feature), not in the order the features were added.
        return queryStrings(SQL.GET_FEATURES, pack(id));
    }

    public String getName() {
        return queryString(SQL.GET_NAME, pack(id));
    }

    /**
     * Adds a feature to the type or takes it out.
     */
    public void setFeature(String beanId, boolean included) {
        // Deleting first keeps one row per feature: including a feature twice leaves one row, and
        // taking out an absent one changes nothing.
        update(SQL.DELETE_FEATURE, pack(id, beanId));
        if (included)
            update(SQL.ADD_FEATURE, pack(id, beanId));
    }

    private static class SQL extends ISTableConst {
        private static final String GET_NAME = "SELECT Name FROM InstallationType WHERE InstallationTypeId=?";
        private static final String GET_DISPLAY_NAME = "SELECT DisplayName FROM InstallationType WHERE InstallationTypeId=?";
        private static final String GET_FEATURES = "SELECT Feature FROM InstallationTypeFeature WHERE InstallationTypeId_=? ORDER BY Feature";
        private static final String DELETE_FEATURE = "DELETE FROM InstallationTypeFeature WHERE InstallationTypeId_=? AND Feature=?";
        private static final String ADD_FEATURE = "INSERT INTO InstallationTypeFeature (InstallationTypeId_, Feature) VALUES (?,?)";
    }
}
