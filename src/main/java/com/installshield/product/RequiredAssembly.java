package com.installshield.product;

/**
 * An assembly (a shared sub-installer) that a product or feature needs: its
 * key, and the location to install it at, relative to the parent's unless
 * absolute, or anywhere an instance is installed already.
 */
public class RequiredAssembly extends ProductBean {
    private SoftwareObjectKey key = new SoftwareObjectKey();
    private String location = null;
    private boolean useInstalledAnywhere = false;

    public RequiredAssembly() {
    }

    public SoftwareObjectKey getKey() {
        return key;
    }

    public void setKey(SoftwareObjectKey key) {
        this.key = key;
    }

    public String getUID() {
        return key.getUID();
    }

    public SoftwareVersion getVersion() {
        return key.getVersion();
    }

    /**
     * The install location; it may hold $X(...) macros.
     */
    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public boolean isUseInstalledAnywhere() {
        return useInstalledAnywhere;
    }

    public void setUseInstalledAnywhere(boolean useInstalledAnywhere) {
        this.useInstalledAnywhere = useInstalledAnywhere;
    }
}
