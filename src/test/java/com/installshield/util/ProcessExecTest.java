/*
 * Runs processes through ProcessExec and checks what it records. One test runs a shell command
 * that writes to both streams and exits with 3, with capture files in a directory that does not
 * yet exist. The other starts a command that does not exist and expects an exception and the ERROR
 * status.
 */
package com.installshield.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ProcessExecTest {

    @Test
    public void capturesOutputAndErrorIntoFilesAndReportsTheExitCode() throws Exception {
        File dir = Files.createTempDirectory("pe").toFile();
        String out = new File(dir, "logs/out.txt").getPath();
        String err = new File(dir, "logs/err.txt").getPath();
        // The shell prints one line to standard output and one to standard error, then exits with
        // 3; the capture files go under a logs directory that ProcessExec must create.
        ProcessExec pe = new ProcessExec("/bin/sh", new String[] {"-c", "echo to out; echo to err >&2; exit 3"}, out, err);
        // The delay is set to zero before executeProcess is called.
        pe.setProcessExecDelay(0);
        pe.executeProcess();
        assertEquals(ProcessExec.FINISHED, pe.getStatus());
        assertEquals(3, pe.getExitCode());
        assertEquals("to out\n", FileUtils.readTextFromFile(out, null));
        assertEquals("to err\n", FileUtils.readTextFromFile(err, null));
        // The logs directory made for the capture files is recorded as the first created
        // directory.
        assertEquals(new File(dir, "logs").getPath(), pe.getCreatedDirectories()[0]);
        FileUtils.deleteDirectory(dir.getPath());
    }

    @Test
    public void aCommandThatDoesNotExistReportsAnError() {
        ProcessExec pe = new ProcessExec("/no/such/command", new String[] {"x"});
        try {
            // Starting a missing command raises ProcessExecException rather than returning, and
            // the status is left as ERROR.
            pe.executeProcess();
            fail("no error");
        } catch (ProcessExecException e) {
            assertEquals(ProcessExec.ERROR, pe.getStatus());
        }
    }
}
