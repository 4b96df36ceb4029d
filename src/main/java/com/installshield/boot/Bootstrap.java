package com.installshield.boot;

/**
 * The class a launcher starts: it receives the launch's boot information and
 * runs until the process ends.
 */
public interface Bootstrap {

    /**
     * Receives the launch's arguments and the boot information of the archive that was started.
     */
    public void startup(BootstrapInfo info);
}
