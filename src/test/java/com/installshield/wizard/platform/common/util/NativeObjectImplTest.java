/*
 * Tests NativeObjectImpl against the helper script named by HELPER. It runs the class's main
 * method, then makes invokeMethod calls that must pass a file name full of shell metacharacters
 * unchanged. A helper failure must become a ServiceException carrying the helper's message, and
 * destroy must end the helper process.
 */
package com.installshield.wizard.platform.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.installshield.util.MainRunner;
import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class NativeObjectImplTest {
    /**
     * A relative path, resolved against the working directory of the test run.
     */
    private static final String HELPER = new File("stubs/native-helper.sh").getAbsolutePath();

    @Test
    public void mainPrintsTheOwnerAndReportsTheHelperError() throws Exception {
        MainRunner r = MainRunner.run("com.installshield.wizard.platform.common.util.NativeObjectImpl", new String[] {HELPER});
        String owner = Files.getOwner(new File("/etc/passwd").toPath()).getName();
        // main's output is expected to hold the owner of /etc/passwd on each of five lines.
        assertEquals(("got =" + owner + "\n").repeat(5), r.out);
        assertTrue(r.err, r.err.contains("function setFileOwner Reported Error: "));
    }

    @Test
    public void parametersArriveVerbatimAndErrorsCarryTheHelperMessage() throws Exception {
        File dir = Files.createTempDirectory("noi").toFile();
        // A shell would expand or split the quotes, $HOME, backquotes and backslash in this name.
        // The owner lookup succeeds only if the name arrives verbatim.
        File file = new File(dir, "a \"b\" $HOME `id` \\n 'c'");
        file.createNewFile();
        NativeObject helper = new NativeObjectImpl(HELPER);
        try {
            assertEquals(System.getProperty("user.name"), helper.invokeMethod("getFileOwner", new String[] {file.getPath()}));
            try {
                helper.invokeMethod("getFileOwner", new String[] {new File(dir, "missing").getPath()});
                fail("no error");
            } catch (ServiceException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("missing"));
            }
        } finally {
            helper.destroy();
            file.delete();
            dir.delete();
        }
        assertFalse(helper.isAlive());
    }
}
