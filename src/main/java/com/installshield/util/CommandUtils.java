package com.installshield.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs a command with its arguments through ProcessExec, waits for it to end
 * and returns what it wrote on its standard output; its error output is read
 * and dropped.
 */
public class CommandUtils {

    public static CommandResult executeCommand(String command, String[] args) throws ProcessExecException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        ProcessExec exec = new ProcessExec(command, args);
        exec.setProcessExecDelay(0);
        exec.setProcessOutputHandler(new ProcessOutputHandler() {
            public void processOutputData(InputStream stream) {
                read(stream, out);
            }

            public void processErrorData(InputStream stream) {
                // The error stream is still read to its end, so the process does not block on a
                // full pipe.
                read(stream, null);
            }
        });
        exec.executeProcess();
        // The bytes are turned into text with the platform's default charset.
        return new CommandResult(out.toString());
    }

    private static void read(InputStream in, ByteArrayOutputStream out) {
        byte[] buf = new byte[1024];
        int n;
        try {
            // Reads to the end of the stream in 1024-byte chunks; a null target discards the
            // bytes.
            while ((n = in.read(buf)) != -1) {
                if (out != null)
                    out.write(buf, 0, n);
            }
        } catch (IOException e) {
            // the process ended; what was read is kept
        }
    }
}
