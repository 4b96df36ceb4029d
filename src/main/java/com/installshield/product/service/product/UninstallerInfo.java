package com.installshield.product.service.product;

import com.installshield.boot.CoreFileUtils;

/**
 * Where the uninstaller of an installed product is: its directory (absolute,
 * or relative to the product's install location) and archive name. The
 * registry keeps it as the software object's "uninstaller" value, written by
 * encodeRegistryValue as "directory|archive".
 */
public class UninstallerInfo {
    private String installLocation = null;
    private String archiveName = null;
    private String productInstallLocation = null;

    public UninstallerInfo() {
    }

    public String getInstallLocation() {
        return installLocation;
    }

    public void setInstallLocation(String installLocation) {
        this.installLocation = installLocation;
    }

    public String getArchiveName() {
        return archiveName;
    }

    public void setArchiveName(String archiveName) {
        this.archiveName = archiveName;
    }

    public String getProductInstallLocation() {
        return productInstallLocation;
    }

    public void setProductInstallLocation(String productInstallLocation) {
        this.productInstallLocation = productInstallLocation;
    }

    /**
     * The uninstaller archive with its full path.
     */
    public String getAbsoluteArchiveFileName() {
        // A relative uninstaller directory is taken under the product's install location.
        String dir = CoreFileUtils.createFileName(productInstallLocation, installLocation);
        return CoreFileUtils.createFileName(dir, archiveName);
    }

    public String encodeRegistryValue() {
        // A null part is written as the text "null".
        return installLocation + "|" + archiveName;
    }

    public void decodeRegistryValue(String value) {
        // Split at the last bar, so a directory may hold "|" but an archive name may not.
        int bar = value.lastIndexOf('|');
        // With no bar the whole value is the directory and the archive name is null.
        installLocation = bar < 0 ? value : value.substring(0, bar);
        archiveName = bar < 0 ? null : value.substring(bar + 1);
    }
}
