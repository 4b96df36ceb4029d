package com.installshield.util.jvm;

import com.installshield.boot.CoreFileUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Vector;

/**
 * Writes a launcher file: the launcher stub of the platform, then its entries
 * back to back - the verify class, the launch script, the JVM files, the
 * instructions and the JVM-not-found message - and last a line naming each
 * entry: "#LAUNCHER-ENTRIES &lt;purpose&gt;" followed by one
 * "&lt;type&gt;,&lt;offset&gt;,&lt;length&gt;,&lt;name&gt;" per entry, in that order, where the
 * offset counts bytes from the start of the file. An entry's index is its
 * place in that order.
 */
public class LauncherWriter {
    /** Entry types. */
    public static final int VERIFY_CLASS = 1;
    /**
     * These numbers are written into the entry line; renumbering changes the file format.
     */
    public static final int LAUNCH_SCRIPT = 2;
    public static final int JVM_FILE = 3;
    public static final int INSTRUCTIONS = 4;
    public static final int JVM_NOT_FOUND_MESSAGE = 5;

    /**
     * 1 unless set; written right after "#LAUNCHER-ENTRIES ".
     */
    private byte launcherPurpose = 1;
    private String fileName = null;
    private URL launcherStub = null;
    private URL verifyClass = null;
    private LaunchScript launchScript = null;
    private Vector jvmFiles = new Vector();
    private Instructions instructions = null;
    private JVMNotFoundMessage jvmNotFoundMessage = null;

    public LauncherWriter() {
    }

    public void addJVMFile(JVMFile file) {
        jvmFiles.addElement(file);
    }

    /**
     * Returns the entries in their order, each as {Integer type, name,
     * source}.
     */
    private Vector getEntries() {
        // This order is the file order and defines the entry indexes; a part that is not set is
        // skipped and shifts the later indexes.
        Vector entries = new Vector();
        if (verifyClass != null) {
            String path = verifyClass.getPath();
            // The entry is named by the last segment of the URL path.
            entries.addElement(new Object[] {new Integer(VERIFY_CLASS), path.substring(path.lastIndexOf('/') + 1), verifyClass});
        }
        if (launchScript != null)
            entries.addElement(new Object[] {new Integer(LAUNCH_SCRIPT), "LaunchScript", launchScript});
        for (int i = 0; i < jvmFiles.size(); i++) {
            JVMFile file = (JVMFile)jvmFiles.elementAt(i);
            entries.addElement(new Object[] {new Integer(file.getType()), file.getName(), file});
        }
        if (instructions != null)
            entries.addElement(new Object[] {new Integer(INSTRUCTIONS), "Instructions", instructions});
        if (jvmNotFoundMessage != null)
            entries.addElement(new Object[] {new Integer(JVM_NOT_FOUND_MESSAGE), jvmNotFoundMessage.getName(), jvmNotFoundMessage});
        return entries;
    }

    /**
     * Returns the index of the n-th entry (from 0) of a type, or -1.
     */
    public int getLauncherEntryIndex(int entryType, int n) {
        // Entries are rebuilt on each call, so an index holds only if nothing is set or added
        // before write.
        Vector entries = getEntries();
        for (int i = 0; i < entries.size(); i++) {
            // n counts down only on entries of the type, so n = 1 finds the second JVM file.
            if (((Integer)((Object[])entries.elementAt(i))[0]).intValue() == entryType && n-- == 0)
                return i;
        }
        return -1;
    }

    private static InputStream open(Object source) throws IOException {
        if (source instanceof URL)
            return ((URL)source).openStream();
        if (source instanceof LaunchScript)
            return ((LaunchScript)source).getInputStream();
        if (source instanceof JVMFile)
            return ((JVMFile)source).getInputStream();
        if (source instanceof Instructions)
            return ((Instructions)source).getInputStream();
        // Any other source is taken as a JVMNotFoundMessage; other classes throw
        // ClassCastException.
        return ((JVMNotFoundMessage)source).getInputStream();
    }

    private static byte[] read(Object source) throws IOException {
        InputStream in = open(source);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            CoreFileUtils.copy(in, out);
            return out.toByteArray();
        } finally {
            // The source is closed even when copying fails.
            in.close();
        }
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setInstructions(Instructions instructions) {
        this.instructions = instructions;
    }

    public void setJVMNotFoundMessage(JVMNotFoundMessage message) {
        jvmNotFoundMessage = message;
    }

    public void setLaunchScript(LaunchScript script) {
        launchScript = script;
    }

    /**
     * Sets what the launcher is for: 1 starts a product, 2 an uninstaller.
     */
    public void setLauncherPurpose(byte purpose) {
        launcherPurpose = purpose;
    }

    public void setLauncherStub(URL stub) {
        launcherStub = stub;
    }

    public void setVerifyClass(URL verifyClass) {
        this.verifyClass = verifyClass;
    }

    public void write() throws IOException {
        // An existing file is overwritten.
        OutputStream out = new FileOutputStream(fileName);
        try {
            // Offsets count from the file's start, so after a 1000-byte stub the first entry is at
            // 1000; with no stub it is at 0.
            long offset = 0;
            if (launcherStub != null) {
                byte[] stub = read(launcherStub);
                out.write(stub);
                offset = stub.length;
            }
            StringBuffer toc = new StringBuffer("#LAUNCHER-ENTRIES ").append(launcherPurpose);
            Vector entries = getEntries();
            for (int i = 0; i < entries.size(); i++) {
                Object[] entry = (Object[])entries.elementAt(i);
                // Each entry is read whole, so its length is known for the entry line.
                byte[] content = read(entry[2]);
                out.write(content);
                // Spaces and commas separate the fields of the entry line, so they become '_' in
                // names.
                String name = ((String)entry[1]).replace(' ', '_').replace(',', '_');
                // For example, " 3,1200,340,jvm" is a JVM file of 340 bytes at byte 1200.
                toc.append(' ').append(entry[0]).append(',').append(offset).append(',').append(content.length).append(',').append(name);
                offset += content.length;
            }
            // The entry line follows all the content, and its leading newline comes after the last
            // offset, so no offset shifts.
            out.write(("\n" + toc + "\n").getBytes("UTF-8"));
        } finally {
            // A failure leaves a partly written file behind.
            out.close();
        }
    }
}
