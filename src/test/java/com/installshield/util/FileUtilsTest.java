/*
 * Checks FileUtils from outside and inside. Its main method is run in a separate JVM through
 * MainRunner, once for the -temp option and once for an unknown option after it. formatSizeAsBytes
 * is called directly with fixed sizes.
 */
package com.installshield.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class FileUtilsTest {

    @Test
    public void tempOptionPrintsTheTempDirectoryOfTheJvm() throws Exception {
        MainRunner r = MainRunner.run("com.installshield.util.FileUtils", new String[] {"-temp"});
        assertEquals(0, r.exitCode);
        String dir = r.out.trim();
        // The printed directory sits directly inside java.io.tmpdir, and its name starts with
        // "ismp".
        assertEquals(new File(System.getProperty("java.io.tmpdir")).getPath(), new File(dir).getParent());
        assertTrue(dir, new File(dir).getName().startsWith("ismp"));
    }

    @Test
    public void unknownOptionExitsWithMinusOneAfterEarlierOptions() throws Exception {
        MainRunner r = MainRunner.run("com.installshield.util.FileUtils", new String[] {"-temp", "-bogus"});
        // An exit status of -1 is reported as 255, because process exit codes are taken modulo
        // 256.
        assertEquals(255, r.exitCode);
        // The earlier -temp option still ran and printed its single line before the unknown option
        // ended the run.
        assertEquals(1, r.out.trim().split("\n").length);
        assertTrue(r.err, r.err.contains("Unknown option: -bogus"));
    }

    @Test
    public void sizesAreShownInTheLargestUnitThatShowsAtLeastOne() {
        // 1572864 bytes is 1.5 times 1048576, so it shows as MB; exactly 1048576 shows as "1024
        // KB", 100 bytes rounds up to "1 KB" and 0 gives "0 KB". trim removes any padding.
        assertEquals("1.5 MB", FileUtils.formatSizeAsBytes(1572864).trim());
        assertEquals("1024 KB", FileUtils.formatSizeAsBytes(1048576).trim());
        assertEquals("1 KB", FileUtils.formatSizeAsBytes(100).trim());
        assertEquals("0 KB", FileUtils.formatSizeAsBytes(0).trim());
    }
}
