package com.installshield.product.actions;

/**
 * JVM resolution settings for Unix platforms (platform id "unix").
 */
public class UnixJVMResolutionExtra extends JVMResolutionExtra {

    public UnixJVMResolutionExtra() {
    }

    protected String getPlatformIdImpl() {
        // The same id UnixLauncherExtra returns.
        return "unix";
    }
}
