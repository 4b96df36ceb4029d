package com.installshield.util.process;

import com.installshield.boot.CoreFileUtils;
import com.installshield.util.ProcessOutputHandler;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes the standard output and the standard error of a process to files of
 * their own, appending to what the files hold; a stream without a file, or
 * whose file cannot be opened, is read to its end and dropped.
 */
public class FileProcessOutputHandler implements ProcessOutputHandler {
    private String stdoutFile;
    private String stderrFile;

    public FileProcessOutputHandler(String stdoutFile, String stderrFile) {
        this.stdoutFile = stdoutFile;
        this.stderrFile = stderrFile;
    }

    public void processOutputData(InputStream stream) {
        write(stream, stdoutFile);
    }

    public void processErrorData(InputStream stream) {
        write(stream, stderrFile);
    }

    private static void write(InputStream in, String file) {
        OutputStream out = null;
        try {
            // A null file name leaves out null, so the stream is drained without being written.
            if (file != null)
                out = new FileOutputStream(file, true);
        } catch (IOException e) {
            // An unopenable file is treated like no file: the stream is still read to its end.
            out = null;
        }
        try {
            byte[] buf = new byte[4096];
            int n;
            // Reading to the end even with nowhere to write keeps the process from blocking on a
            // full pipe.
            while ((n = in.read(buf)) != -1) {
                if (out != null)
                    out.write(buf, 0, n);
            }
        } catch (IOException e) {
        } finally {
            CoreFileUtils.close(out);
        }
    }
}
