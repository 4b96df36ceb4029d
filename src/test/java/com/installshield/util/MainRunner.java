package com.installshield.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.junit.Assert;

/**
 * Runs a class's main in a JVM of its own, as a user starts it, and keeps
 * its exit code and output.
 */
public class MainRunner {
    public int exitCode;
    public String out;
    public String err;

    public static MainRunner run(String className, String[] args) throws Exception {
        return run(className, args, "");
    }

    /**
     * Runs the main with the given text as its standard input.
     */
    public static MainRunner run(String className, String[] args, String input) throws Exception {
        Vector cmd = new Vector();
        // The same Java installation and the test's class path let the child find the class.
        cmd.addElement(new File(System.getProperty("java.home"), "bin/java").getPath());
        cmd.addElement("-cp");
        cmd.addElement(System.getProperty("java.class.path"));
        cmd.addElement(className);
        for (int i = 0; i < args.length; i++)
            cmd.addElement(args[i]);
        String[] cmdArray = new String[cmd.size()];
        cmd.copyInto(cmdArray);
        Process p = new ProcessBuilder(cmdArray).start();
        OutputStream stdin = p.getOutputStream();
        // The whole input is written, then closed, so the main sees end of input after the last
        // line.
        stdin.write(input.getBytes());
        stdin.close();
        MainRunner r = new MainRunner();
        // Each stream is read on its own thread, so a child filling one pipe cannot stall on it.
        StreamReader outReader = new StreamReader(p.getInputStream());
        StreamReader errReader = new StreamReader(p.getErrorStream());
        outReader.start();
        errReader.start();
        // After 60 seconds the child is killed and the run fails.
        if (!p.waitFor(60, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new AssertionError(className + " did not end");
        }
        // Joining after the exit makes sure all of the output has been read.
        outReader.join();
        errReader.join();
        r.exitCode = p.exitValue();
        r.out = outReader.text();
        r.err = errReader.text();
        return r;
    }

    /**
     * Runs a command in a folder (null: the current one) with NAME=value
     * settings added to its environment and the text as its standard input,
     * checks its exit code, and returns its output and error output.
     */
    public static String exec(String[] command, File dir, String[] environment, String input, int exitCode) throws Exception {
        // Errors are merged into the output.
        ProcessBuilder pb = new ProcessBuilder(command).directory(dir).redirectErrorStream(true);
        for (int i = 0; environment != null && i < environment.length; i++) {
            // The split is at the first '=', so a value may contain '='; an entry without '='
            // throws.
            int eq = environment[i].indexOf('=');
            pb.environment().put(environment[i].substring(0, eq), environment[i].substring(eq + 1));
        }
        Process p = pb.start();
        OutputStream stdin = p.getOutputStream();
        stdin.write(input.getBytes());
        stdin.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // All output is read before the wait, so the 300-second limit counts only after the output
        // ends.
        p.getInputStream().transferTo(out);
        if (!p.waitFor(300, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new AssertionError(command[0] + " did not end");
        }
        Assert.assertEquals(out.toString(), exitCode, p.exitValue());
        return out.toString();
    }

    static class StreamReader extends Thread {
        private InputStream in;
        private ByteArrayOutputStream buf = new ByteArrayOutputStream();

        StreamReader(InputStream in) {
            this.in = in;
        }

        /**
         * A read error is dropped; text() gives whatever was read before it.
         */
        public void run() {
            try {
                in.transferTo(buf);
            } catch (Exception e) {
            }
        }

        String text() {
            return buf.toString();
        }
    }
}
