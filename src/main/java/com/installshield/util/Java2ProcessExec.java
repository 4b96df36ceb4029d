package com.installshield.util;

import java.io.File;
import java.io.IOException;

/**
 * Starts a process in a working directory of its own.
 */
public class Java2ProcessExec {
    public Process processExec(String[] cmdArray, File workingDir) throws IOException {
        // A null environment makes the process inherit this JVM's environment; a null directory
        // uses the JVM's working directory.
        return Runtime.getRuntime().exec(cmdArray, null, workingDir);
    }
}
