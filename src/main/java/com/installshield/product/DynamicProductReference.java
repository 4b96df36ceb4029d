package com.installshield.product;

/**
 * A product of a dynamic suite: the installer (a wizard home, relative to the
 * suite's) that installs it, with its UID, version and install location,
 * which is relative to the suite's.
 */
public class DynamicProductReference extends ProductBean implements Locatable {
    /**
     * All four values are null until set; none is checked or resolved here.
     */
    private String installer = null;
    private String uuid = null;
    private String version = null;
    private String installLocation = null;

    public DynamicProductReference() {
    }

    /**
     * A wizard home relative to the suite's; the suite product iterator reads its /product.xml.
     */
    public String getInstaller() {
        return installer;
    }

    public void setInstaller(String installer) {
        this.installer = installer;
    }

    public String getUUID() {
        return uuid;
    }

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getInstallLocation() {
        return installLocation;
    }

    public void setInstallLocation(String installLocation) {
        this.installLocation = installLocation;
    }
}
