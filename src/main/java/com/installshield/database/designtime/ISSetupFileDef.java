package com.installshield.database.designtime;

/**
 * A file the dialog database names to be packed with the installer.
 */
public class ISSetupFileDef {
    private String file;
    private String storageKey;
    private boolean includeLocalizedFiles;

    public String getFile() {
        return file;
    }

    public boolean getIncludeLocalizedFiles() {
        return includeLocalizedFiles;
    }

    public String getStorageKey() {
        return storageKey;
    }

    public void setStorageKey(String storageKey) {
        this.storageKey = storageKey;
    }
}
