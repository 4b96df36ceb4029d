/*
 * Runs the main method of GenericUnixFileAttributes with the mode 493, which is 755 in octal
 * because 7×64 + 5×8 + 5 = 493, and checks its six printed lines.
 */
package com.installshield.wizard.platform.common.util;

import static org.junit.Assert.assertEquals;

import com.installshield.util.MainRunner;

import org.junit.Test;

public class GenericUnixFileAttributesTest {

    @Test
    public void mainPrintsTheModeAndItsOctalForm() throws Exception {
        MainRunner r = MainRunner.run("com.installshield.wizard.platform.common.util.GenericUnixFileAttributes", new String[] {"493"});
        assertEquals(0, r.exitCode);
        assertEquals("493\n755\n755\n755\n755\n755\n", r.out);
    }
}
