/*
 * Runs whole wizards through the launcher class run with MainRunner, on homes written by
 * TestWizardHome, and compares standard output, error output and exit code. One tree mixes several
 * cases: a panel, a sequence turned off by a false condition, an inactive panel, print actions
 * with resolved strings, and an action that ends the run with an exit code. The other tests pass
 * options on the command line and in a file, and run with no home at all.
 */
package com.installshield.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.installshield.util.MainRunner;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

public class WizardStartupTest {

    /** True when the system property it names is set. */
    public static class PropertySetCondition extends WizardBeanCondition {
        private String property = "";

        public boolean evaluateTrueCondition() {
            // True for any set value, even an empty one; only an unset property makes this false.
            return System.getProperty(property) != null;
        }

        public String getProperty() {
            return property;
        }

        public void setProperty(String property) {
            this.property = property;
        }
    }

    private static WizardPanel panel(String id, String help) {
        WizardPanel panel = new WizardPanel();
        panel.setBeanId(id);
        panel.setHelpString(help);
        return panel;
    }

    private static PrintAction print(String text) {
        PrintAction action = new PrintAction();
        action.setText(text);
        return action;
    }

    private static MainRunner start(File home, String[] args) throws Exception {
        // Puts -home and the path first: {"-echo", "a"} becomes {"-home", path, "-echo", "a"}.
        String[] all = new String[args.length + 2];
        all[0] = "-home";
        all[1] = home.getPath();
        System.arraycopy(args, 0, all, 2, args.length);
        return MainRunner.run("run", all);
    }

    @Test
    public void runsTheTreeThroughTheSelectedUIAndEndsWithTheExitCodeABeanGives() throws Exception {
        // Created before the run so the final assert can show that the run's delete-on-exit
        // removed it.
        File doomed = File.createTempFile("deleted at exit", ".tmp");
        WizardSequence root = new WizardSequence();
        PrintAction stop = print("stopping");
        stop.setExitCode(7);
        stop.setDeleteOnExit(doomed.getPath());
        PropertySetCondition never = new PropertySetCondition();
        // No property of this name is set, so the condition fails and the skipped sequence never
        // prints.
        never.setProperty("no.such.property");
        WizardSequence skipped = new WizardSequence();
        skipped.setBeans(new WizardBean[] {print("never printed")});
        skipped.setConditions(new WizardBeanCondition[] {never});
        WizardPanel inactive = panel("inactive", "never shown");
        inactive.setActive(false);
        // Expected output, in order: the welcome panel as TestUI prints it, then the print that
        // resolves welcome's help string and a resource key, then "stopping". "after exit" never
        // appears because the run ends at stop.
        root.setBeans(new WizardBean[] {
            panel("welcome", "Hello $J(user.name)"), skipped, inactive,
            print("$W(welcome.helpString) / $L(com.installshield.wizard.i18n.WizardResources, KB)"),
            stop, print("after exit")});
        File home = TestWizardHome.write(new Wizard(), root);

        MainRunner r = start(home, new String[0]);

        assertEquals(r.err, 7, r.exitCode);
        assertEquals("panel welcome: Hello " + System.getProperty("user.name") + "\n"
            + "Hello " + System.getProperty("user.name") + " / KB\nstopping\n", r.out);
        assertFalse("file marked for deletion is deleted at exit", doomed.exists());
    }

    @Test
    public void optionsFromTheCommandLineAndAnOptionsFileReachTheOptionBeans() throws Exception {
        WizardSequence root = new WizardSequence();
        root.setBeans(new WizardBean[] {print("done")});
        File home = TestWizardHome.write(new Wizard(), root);
        File options = new File(home, "options.txt");
        FileWriter w = new FileWriter(options);
        // The expected output puts the file's echo before the command-line echo, and the # line is
        // not echoed.
        w.write("# response file\n-echo from file\n");
        w.close();

        MainRunner r = start(home, new String[] {"-echo", "a", "b", "-options", options.getPath()});
        assertEquals(r.err, 0, r.exitCode);
        assertEquals("echo: from file\necho: a b\ndone\n", r.out);

        r = start(home, new String[] {"-bogus"});
        // The process keeps only the low 8 bits of 1001, so 0x3E9 becomes 0xE9, which is 233.
        assertEquals("exit code 1001, as the system keeps it", 1001 & 0xff, r.exitCode);
        assertTrue(r.err, r.err.contains("bogus is not supported (1001) (403)"));
        assertEquals("", r.out);
        r = start(home, new String[] {"-options", new File(home, "no such file").getPath()});
        assertEquals(1001 & 0xff, r.exitCode);
    }

    @Test
    public void withoutAWizardHomeTheRunStopsWithError101() throws Exception {
        MainRunner r = MainRunner.run("run", new String[0]);
        assertEquals(101, r.exitCode);
        assertEquals("The wizard cannot continue because of the following error: No wizard home was found (101)\n", r.err);
    }
}
