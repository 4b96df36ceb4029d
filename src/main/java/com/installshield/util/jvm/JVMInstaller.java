package com.installshield.util.jvm;

import com.installshield.util.CommandLineTokenizer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Runs the installer of a JVM bundled with a product: the installer file is
 * made executable and run with its arguments in the target folder, where it
 * installs the JVM.
 */
public class JVMInstaller {
    private String installerFile;
    private String arguments;
    private String targetDir;

    public JVMInstaller(String installerFile, String arguments, String targetDir) {
        this.installerFile = installerFile;
        this.arguments = arguments;
        this.targetDir = targetDir;
    }

    /**
     * Runs the installer and waits for it; an exit code other than 0 is an
     * IOException holding its output.
     */
    public void install() throws IOException {
        // Its result is not checked; if the file still cannot be run, start throws later.
        new File(installerFile).setExecutable(true);
        // The working folder must exist first, or ProcessBuilder.start throws IOException.
        new File(targetDir).mkdirs();
        Vector cmd = new Vector();
        // The installer path is its own element, so spaces in it are not split.
        cmd.addElement(installerFile);
        for (CommandLineTokenizer args = new CommandLineTokenizer(arguments); args.hasMoreElements();)
            cmd.addElement(args.nextElement());
        String[] cmdArray = new String[cmd.size()];
        cmd.copyInto(cmdArray);
        ProcessBuilder builder = new ProcessBuilder(cmdArray);
        builder.directory(new File(targetDir));
        // One stream carries stdout and stderr, so a single loop drains both and the error message
        // holds both.
        builder.redirectErrorStream(true);
        Process p = builder.start();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        byte[] buf = new byte[4096];
        int n;
        // Output is read to the end before waitFor, because the installer would block once the
        // pipe's buffer filled.
        while ((n = in.read(buf)) != -1)
            output.write(buf, 0, n);
        in.close();
        int code;
        try {
            code = p.waitFor();
        } catch (InterruptedException e) {
            // The installer is killed, so it does not run on after the caller stops waiting.
            p.destroy();
            throw new IOException("JVM installer interrupted");
        }
        if (code != 0)
            throw new IOException("JVM installer " + installerFile + " failed (" + code + "): " + output.toString().trim());
    }
}
