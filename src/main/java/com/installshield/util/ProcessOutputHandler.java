package com.installshield.util;

import java.io.InputStream;

/**
 * Reads the standard output and error of a process started by ProcessExec.
 */
public interface ProcessOutputHandler {
    /**
     * Each stream should be read to its end, or the process may block on a full pipe.
     */
    public void processOutputData(InputStream stream);

    public void processErrorData(InputStream stream);
}
