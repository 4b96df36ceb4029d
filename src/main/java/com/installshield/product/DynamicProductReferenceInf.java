package com.installshield.product;

import com.installshield.boot.CoreMetaInf;

/**
 * The "ProductRef.inf" written beside an assembly archive: the name the
 * product is shown by and where it is installed.
 */
public class DynamicProductReferenceInf extends CoreMetaInf {
    /**
     * The entry names in the written file; each value is stored under its name through setValue.
     */
    private static final String DISPLAY_NAME = "Display-Name";
    private static final String INSTALL_LOCATION = "Install-Location";

    public void setDisplayName(String name) {
        setValue(DISPLAY_NAME, name);
    }

    public void setInstallLocation(String location) {
        setValue(INSTALL_LOCATION, location);
    }
}
