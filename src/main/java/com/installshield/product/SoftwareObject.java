package com.installshield.product;

import java.util.Date;

/**
 * A piece of software that can be installed and registered: a product,
 * feature or component of a product tree, or an object read back from the
 * registry of installed software.
 */
public interface SoftwareObject {

    /**
     * Install status values: not known yet, installed, failed to install,
     * about to replace an installed instance, uninstalled.
     */
    public static final int STATUS_UNKNOWN = 0;
    public static final int INSTALLED = 1;
    public static final int INSTALL_FAILED = 2;
    public static final int REPLACE = 3;
    public static final int UNINSTALLED = 4;

    /**
     * Identity by UID and version; the key's instance tells several installations of one version
     * apart.
     */
    public SoftwareObjectKey getKey();

    public String getInstallLocation();

    /**
     * One of STATUS_UNKNOWN, INSTALLED, INSTALL_FAILED, REPLACE or UNINSTALLED.
     */
    public int getInstallStatus();

    public boolean isActive();

    public boolean isActiveForUninstall();

    public boolean isPubliclyShareable();

    public boolean getIsProduct();

    public boolean getIncludesUninstallerEngine();

    public String getEngineVersion();

    public String getVendor();

    public String getVendorWebsite();

    public String getName();

    public String getDisplayName();

    public String getDescription();

    public String getUninstaller();

    public SoftwareObjectKey[] getParents();

    /**
     * Each reference holds the key of a required object and the name to show for it.
     */
    public SoftwareObjectReference[] getRequired();

    public SoftwareVersion[] getCompatibleVersions();

    public String[] getSources();

    public Date getDateBuilt();

    public int getInstallFailureOption();

    public String getLocale();

    public String getProductNumber();

    public int getRemoveOption();

    public int getReplaceFailureOption();

    public int getReplaceOption();
}
