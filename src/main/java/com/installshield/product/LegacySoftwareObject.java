package com.installshield.product;

/**
 * A software object that an earlier engine generation recorded as installed,
 * as the legacy registry service reads it back: its key, its install location
 * and its uninstaller value (encoded as UninstallerInfo.encodeRegistryValue
 * writes it).
 */
public class LegacySoftwareObject {
    /**
     * None of the fields changes after construction.
     */
    private SoftwareObjectKey key;
    private String installLocation;
    private String uninstaller;

    /**
     * Nothing is checked or decoded here: the values are kept as given, with the uninstaller still
     * in its registry encoding.
     */
    public LegacySoftwareObject(SoftwareObjectKey key, String installLocation, String uninstaller) {
        this.key = key;
        this.installLocation = installLocation;
        this.uninstaller = uninstaller;
    }

    public SoftwareObjectKey getKey() {
        return key;
    }

    public String getInstallLocation() {
        return installLocation;
    }

    public String getUninstaller() {
        return uninstaller;
    }
}
