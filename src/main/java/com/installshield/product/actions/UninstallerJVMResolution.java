package com.installshield.product.actions;

/**
 * The JVM resolution of a product's uninstaller, which the product tree holds
 * beside its beans; the product service runs it before the uninstaller is
 * written and undoes it when the product is uninstalled.
 */
public class UninstallerJVMResolution extends JVMResolution {

    public UninstallerJVMResolution() {
    }
}
