package com.installshield.wizard.service.exitcode;

import com.installshield.wizard.service.AbstractServiceImplementor;

/**
 * Exit code service implementor: the process exits with the recorded code unchanged.
 */
public class PureJavaExitCodeServiceImpl extends AbstractServiceImplementor {
    /**
     * -1 means no exit code has been recorded yet.
     */
    private int exitCode = -1;

    /**
     * Synchronized so a code set on one thread is seen on another.
     */
    public synchronized int getExitCode() {
        return exitCode;
    }

    public synchronized void setExitCode(int code) {
        exitCode = code;
    }

    /**
     * No translation here: the same value as getExitCode, including -1.
     */
    public synchronized int getTranslatedExitCode() {
        return exitCode;
    }
}
