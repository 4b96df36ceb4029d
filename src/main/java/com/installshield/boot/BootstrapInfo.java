package com.installshield.boot;

/**
 * What a launcher hands to the class it starts: the command line arguments
 * and the boot information of the archive it was started from.
 */
public class BootstrapInfo {
    private String[] startupArgs;
    private BootInf bootInf;

    public BootstrapInfo(String[] startupArgs, BootInf bootInf) {
        this.startupArgs = startupArgs;
        this.bootInf = bootInf;
    }

    public BootInf getBootInf() {
        return bootInf;
    }

    /**
     * Returns the UUID of the root assembly, the one the launcher installs.
     */
    public String getRootUUID() {
        // Read from the boot information on each call, so a null BootInf makes this throw.
        return bootInf.getRootUUID();
    }

    public String getRootVersion() {
        return bootInf.getRootVersion();
    }

    public String[] getStartupArgs() {
        // The array itself is returned, not a copy, so a change to it is seen by every later
        // caller.
        return startupArgs;
    }
}
