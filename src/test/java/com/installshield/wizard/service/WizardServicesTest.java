/*
 * Loads wizards from homes written by TestWizardHome and checks their services. Services are
 * looked up by name, and the system util service runs a shell process. An unknown service gives an
 * error code. An external resource listed in an archive index is copied into a temp file this JVM
 * no longer holds open. Two calls of deleteLockedFiles leave a file in the temp directory in
 * place.
 */
package com.installshield.wizard.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.installshield.archive.index.ArchiveIndexEntry;
import com.installshield.archive.index.ArchiveIndexWriter;
import com.installshield.util.FileUtils;
import com.installshield.util.process.ExecuteProcessSupport;
import com.installshield.wizard.TestWizardHome;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardSequence;
import com.installshield.wizard.service.system.PureJavaSystemUtilServiceImpl;
import com.installshield.wizard.service.system.SystemUtilService;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.Test;

public class WizardServicesTest {

    @Test
    public void servicesAreFoundByNameAndRunProcesses() throws Exception {
        File home = TestWizardHome.write(new Wizard(), new WizardSequence());
        WizardServices services = Wizard.loadWizard(home.getPath(), new String[0]).getServices();

        SystemUtilService system = (SystemUtilService) services.getService("systemUtilService");
        String out = new File(home, "out/stdout.txt").getPath();
        // sh prints hello and exits with 4. Its output goes to out/stdout.txt under the home and
        // is read back below.
        ExecuteProcessSupport process = new ExecuteProcessSupport("/bin/sh", new String[] {"-c", "echo hello; exit 4"}, out, null);
        system.executeProcess(process, null);
        assertTrue(process.isProcessFinished());
        assertEquals(4, process.getProcessReturnCode());
        assertEquals("hello\n", FileUtils.readTextFromFile(out, null));

        // An unknown name is reported unavailable, and getService fails with a ServiceException
        // carrying code 301.
        assertFalse(services.isServiceAvailable("noSuchService"));
        try {
            services.getService("noSuchService");
            fail("no error");
        } catch (ServiceException e) {
            assertEquals(301, e.getErrorCode());
        }
    }

    @Test
    public void aDuplicateResourceIsStoredInAClosedTempFile() throws Exception {
        File home = TestWizardHome.write(new Wizard(), new WizardSequence());
        // "external" is 8 bytes, the length the index entry below gives for ext.txt.
        Files.writeString(new File(home, "ext.txt").toPath(), "external");
        ArchiveIndexWriter index = new ArchiveIndexWriter();
        index.addEntry(new ArchiveIndexEntry(0, new byte[16], "ext.txt", 0, 8, 1, 1, true, null, 0, (byte)2, home.getName(), null));
        FileOutputStream out = new FileOutputStream(new File(home, "res/index"));
        index.write(out);
        out.close();
        // Resource 0 is the entry just written to res/index.
        URL stored = Wizard.loadWizard(home.getPath(), new String[0]).getServices().getExternalResource(0);
        File temp = new File(stored.getPath());
        assertEquals("external", FileUtils.readTextFromFile(temp.getPath(), null));
        // On Linux, each open descriptor of this JVM is a symbolic link in /proc/self/fd. None of
        // them may point at the temp file.
        Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"));
        assertFalse(fds.anyMatch(fd -> readLink(fd).equals(temp.getAbsolutePath())));
        fds.close();
    }

    private static String readLink(Path fd) {
        try {
            return Files.readSymbolicLink(fd).toString();
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void handlingLockedFilesTwiceKeepsTheTempDirectory() throws Exception {
        String tmp = System.getProperty("java.io.tmpdir");
        File dir = Files.createTempDirectory("universal").toFile();
        File inUse = new File(dir, "in-use.txt");
        inUse.createNewFile();
        // Points the temp directory at a fresh one for the implementation created below. The
        // finally block restores the old value for the rest of the JVM.
        System.setProperty("java.io.tmpdir", dir.getPath());
        try {
            PureJavaSystemUtilServiceImpl system = new PureJavaSystemUtilServiceImpl();
            system.deleteLockedFiles(new String[0]);
            system.deleteLockedFiles(new String[0]);
            assertTrue(inUse.exists());
        } finally {
            System.setProperty("java.io.tmpdir", tmp);
        }
    }
}
