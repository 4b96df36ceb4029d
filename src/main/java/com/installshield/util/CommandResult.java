package com.installshield.util;

/**
 * What a command run by CommandUtils wrote on its standard output.
 */
public class CommandResult {
    /**
     * Empty, not null, when the command wrote nothing.
     */
    private String stdout;

    public CommandResult(String stdout) {
        this.stdout = stdout;
    }

    public String getStdout() {
        return stdout;
    }
}
