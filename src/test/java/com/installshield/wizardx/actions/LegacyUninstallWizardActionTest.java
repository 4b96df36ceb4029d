/*
 * Runs end-to-end checks of the legacy uninstall support. Each test writes a version 1 install and
 * its vpd.properties entry under a temporary directory, builds a version 2 wizard home from a
 * chosen bean sequence, runs it through MainRunner, and inspects exit code, stdout, stderr and the
 * files left behind. Version 1's uninstaller is either a jar whose main class is OldUninstaller or
 * a shell launcher. Each writes the arguments it received to a file one level above the install
 * location, so tests can check what the action passed. The README example test instead builds and
 * runs a copied example installer, filling its registry with an external single-file Java program.
 */
package com.installshield.wizardx.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.installshield.build.ExampleInstallerTest;
import com.installshield.product.Product;
import com.installshield.product.ProductComponent;
import com.installshield.product.ProductTree;
import com.installshield.product.TestProductHome;
import com.installshield.product.service.legacyregistry.LegacyRegistryService;
import com.installshield.product.service.product.ProductService;
import com.installshield.qjml.QJML;
import com.installshield.util.MainRunner;
import com.installshield.wizard.PrintAction;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBean;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.WizardSequence;
import com.installshield.wizard.WizardTree;
import com.installshield.wizard.service.AsynchronousOperation;
import com.installshield.wizard.service.ServiceDef;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.ServicesDefinition;
import com.installshield.wizard.service.StringResolverMethodDef;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Before;
import org.junit.Test;

/**
 * Version 2 of an installer, run by the launcher in a JVM of its own, finds
 * version 1 in the legacy registry (vpd.properties in the wizard's VPD
 * location), installs where it lives after running its uninstaller silently
 * as a program of its own, and installs as usual when nothing is recorded.
 */
public class LegacyUninstallWizardActionTest {
    /**
     * Temporary root for one test; uninstalled.txt and launched.txt land here because the
     * uninstallers write one level above the "my app" location.
     */
    private File dir;
    /**
     * Folder set as the wizard's VPD location; record appends vpd.properties lines inside it.
     */
    private File registry;
    /**
     * Version 1's install location; its name holds a space, so the paths reaching the uninstaller
     * contain one too.
     */
    private File version1;
    /**
     * Version 2's configured install location; tests assert it stays absent when the install
     * moves, and some place version 1 here so no move is needed.
     */
    private File defaultLocation;

    @Before
    public void setUp() throws Exception {
        // A fresh directory per test keeps appended registry records from leaking between tests.
        dir = Files.createTempDirectory("legacy").toFile();
        registry = new File(dir, "registry");
        registry.mkdir();
        version1 = new File(dir, "my app");
        defaultLocation = new File(dir, "default");
    }

    /**
     * The uninstall archive of version 1: records its arguments and the
     * response file's content next to the install location, then deletes it.
     */
    public static class OldUninstaller {
        public static void main(String[] args) throws Exception {
            // The code source is uninstall.jar, its parent the uninstaller directory, and that
            // one's parent the install location; for a jar in "my app/_uninst" this gives "my
            // app".
            File location = new File(OldUninstaller.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile().getParentFile();
            String record = "";
            // Each argument becomes one line, and the argument after -options is followed by that
            // file's content; "-silent -log x -options f" yields -silent, -log, x, -options, f,
            // then f's lines, which tests read as indexes 0 to 5.
            for (int i = 0; i < args.length; i++)
                record += args[i] + "\n" + (i > 0 && args[i - 1].equals("-options") ? new String(Files.readAllBytes(new File(args[i]).toPath())) : "");
            // Written beside the install location, in dir, so it survives the deletion below.
            Files.write(new File(location.getParentFile(), "uninstalled.txt").toPath(), record.getBytes());
            // Removes the whole install location, uninstaller included; tests then assert old.txt
            // and _uninst are gone.
            delete(location);
        }

        private static void delete(File f) {
            File[] children = f.listFiles();
            // listFiles gives null for a plain file, which ends the recursion there; a directory's
            // children go before the directory itself, since File.delete fails on a non-empty
            // directory.
            for (int i = 0; children != null && i < children.length; i++)
                delete(children[i]);
            f.delete();
        }
    }

    /** The install step of version 2. */
    public static class Install extends WizardAction {
        public void execute(WizardBeanEvent event) {
            try {
                ProductService ps = (ProductService)getService("productService");
                // Prints the error count of installing the product and the absolute location it
                // went to; tests compare this line to see whether the location moved to version
                // 1's.
                System.out.println("errors " + ps.installProduct("/product.xml", new AsynchronousOperation(), 1, 1)
                    + " in " + ps.getProductBeanProperty("/product.xml", null, "absoluteInstallLocation"));
            } catch (Exception e) {
                // execute declares no checked exceptions, so failures are rethrown unchecked
                // rather than swallowed.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Supplies a response file of its own; its responseFile property stays
     * unset. Its bean id is set here, as its definition holds only its own
     * properties and those of the BeanInfo of its superclass.
     */
    public static class OwnResponseFile extends LegacyUninstallWizardAction {
        /**
         * Path handed back as the response file; it must be set before version2 builds the bean.
         */
        private String own;

        public OwnResponseFile() {
            setBeanId("legacyUninstall");
        }

        protected String configureResponseFile() {
            // Overrides the response file hook; the test expects this file's path and content
            // among the uninstaller's arguments.
            return own;
        }

        public String getOwn() {
            return own;
        }

        public void setOwn(String own) {
            this.own = own;
        }
    }

    /** Puts the resources a bean's build puts where the wizard home's resources are. */
    static class HomeBuilder implements WizardBuilderSupport {
        File res;

        HomeBuilder(File res) {
            this.res = res;
        }

        public void putResource(String path, String key) throws java.io.IOException {
            // Copies the file at path to res/key, creating parent folders, so the resources a bean
            // puts appear in the built home under the key it gives.
            File file = new File(res, key);
            file.getParentFile().mkdirs();
            Files.copy(new File(path).toPath(), file.toPath());
        }

        public Locale[] getSelectedLocales() { return new Locale[] {Locale.getDefault()}; }
        public Wizard getWizard() { return null; }
        public boolean isBuildCanceled() { return false; }
        /**
         * Any event logged during a bean's build fails the test at once, showing its type and
         * details.
         */
        public void logEvent(Object source, String type, Object details) { throw new AssertionError(type + ": " + details); }
        public void putClass(String className) { }
        public void putDefinition(Object bean, Class type, String archivePath) { }
        public void putPackage(String packageName) { }
        public void putRequiredService(String serviceName) { }
        public void putResource(InputStream in, String key) { }
        public void putResource(URL url, String key) { }
        public void putStringResolverMethod(StringResolverMethodDef method) { }
    }

    /**
     * The bean id is what $W(id.failedUninstall) refers to in the print beans; tests pass null uid
     * or launcher name where they do not set one.
     */
    private static LegacyUninstallWizardAction uninstallAction(String beanId, String uid, String launcherName) {
        LegacyUninstallWizardAction action = new LegacyUninstallWizardAction();
        action.setBeanId(beanId);
        action.setUid(uid);
        action.setLauncherName(launcherName);
        return action;
    }

    /**
     * Prints its text after resolving it at run time; the tests read failedUninstall through this
     * output.
     */
    private static PrintAction print(String text) {
        PrintAction print = new PrintAction();
        print.setText(text);
        return print;
    }

    /**
     * Version 2's wizard home, built with the given beans: product MYAPP 2
     * (new.txt) at the default location, the VPD location in the registry
     * folder, a response file for the uninstall actions.
     */
    private File version2(WizardBean[] beans, boolean systemUtilService) throws Exception {
        TestProductHome productHome = new TestProductHome();
        Product product = new Product();
        product.setKey(TestProductHome.key("MYAPP", "2"));
        product.setInstallLocation(defaultLocation.getPath());
        ProductTree tree = new ProductTree(product);
        tree.getUninstallerArchive().setActive(false);
        ProductComponent core = new ProductComponent();
        core.setBeanId("core");
        core.setKey(TestProductHome.key("MYAPP-CORE", "2"));
        tree.add(product, core);
        // Component core installs one file, new.txt holding "version 2", which tests read back at
        // whichever location was chosen.
        tree.add(core, productHome.files(new String[][] {{"new.txt", "version 2"}}, false));
        File home = productHome.write(tree);
        File res = new File(home, "res");

        Wizard wizard = (Wizard)QJML.read(new File(res, "wizard.xml").toURI().toURL(), Wizard.class);
        // Points the wizard's VPD location at the registry folder; wizard.xml is read, changed and
        // written back in place.
        wizard.setVpdLocation(registry.getPath());
        QJML.write(wizard, Wizard.class, new File(res, "wizard.xml").getPath());
        // Default response file for actions that have none; its single line shows up as args[5] in
        // the uninstaller's record.
        File options = new File(dir, "uninstall options.txt");
        Files.write(options.toPath(), "-P removeAll=true\n".getBytes());
        for (int i = 0; i < beans.length; i++) {
            if (beans[i] instanceof LegacyUninstallWizardAction) {
                // Only an unset responseFile gets the default, so a value already set on the bean
                // is kept.
                if (((LegacyUninstallWizardAction)beans[i]).getResponseFile() == null)
                    ((LegacyUninstallWizardAction)beans[i]).setResponseFile(options.getPath());
                // Each legacy action builds into res before the tree is written, so the resources
                // it puts are in the home when the wizard runs.
                beans[i].build(new HomeBuilder(res));
            }
        }
        WizardSequence root = new WizardSequence();
        root.setBeans(beans);
        WizardTree wizardTree = new WizardTree();
        wizardTree.setRoot(root);
        QJML.write(wizardTree, WizardTree.class, new File(res, "wizardTree.xml").getPath());

        ServicesDefinition services = (ServicesDefinition)QJML.read(new File(res, "services.xml").toURI().toURL(), ServicesDefinition.class);
        // Registers the legacy registry service with its pure-Java implementation in services.xml.
        services.putServiceDef(new ServiceDef("legacyregistryService", LegacyRegistryService.class.getName(),
            "com.installshield.product.service.legacyregistry.PureJavaLegacyRegistryServiceImpl"));
        // With false, every systemUtilService definition is dropped from services.xml; the last
        // test uses this to make starting the uninstaller fail.
        if (!systemUtilService) {
            Vector defs = new Vector();
            for (int i = 0; i < services.getServiceDefs().length; i++) {
                if (!services.getServiceDefs()[i].getName().equals("systemUtilService"))
                    defs.addElement(services.getServiceDefs()[i]);
            }
            services.setServiceDefs((ServiceDef[])defs.toArray(new ServiceDef[0]));
        }
        QJML.write(services, ServicesDefinition.class, new File(res, "services.xml").getPath());
        return home;
    }

    /**
     * Version 1 as an earlier engine left it at a location: old.txt, an
     * uninstaller directory holding the uninstall archive, and its entry in
     * vpd.properties.
     */
    private File version1(String n, String uid, File location, String uninstallerDir) throws Exception {
        uninstallJar(new File(location, uninstallerDir));
        Files.write(new File(location, "old.txt").toPath(), "version 1".getBytes());
        // Appends four keys under index n: uid, version 1.0, location, and uninstaller as
        // directory|file.
        record(n + ".uid=" + uid + "\n" + n + ".version=1.0\n" + n + ".location=" + location.getPath() + "\n"
            + n + ".uninstaller=" + uninstallerDir + "|uninstall.jar\n");
        return location;
    }

    /** Writes uninstall.jar, running OldUninstaller, into a directory. */
    private static void uninstallJar(File uninstallerDir) throws Exception {
        uninstallerDir.mkdirs();
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // Main-Class lets java -jar uninstall.jar start OldUninstaller directly.
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, OldUninstaller.class.getName());
        JarOutputStream jar = new JarOutputStream(Files.newOutputStream(new File(uninstallerDir, "uninstall.jar").toPath()), manifest);
        // Copies just this one class file from the test classpath; OldUninstaller uses only
        // platform classes, so the jar needs nothing else.
        String entry = OldUninstaller.class.getName().replace('.', '/') + ".class";
        jar.putNextEntry(new JarEntry(entry));
        InputStream in = OldUninstaller.class.getResourceAsStream("/" + entry);
        in.transferTo(jar);
        in.close();
        jar.close();
    }

    private void record(String entry) throws Exception {
        // Append mode lets several records share one vpd.properties, in the order of the calls.
        FileWriter w = new FileWriter(new File(registry, "vpd.properties"), true);
        w.write(entry);
        w.close();
    }

    private static MainRunner run(File home) throws Exception {
        // Runs the built home and returns its exit code, out and err for the assertions.
        return MainRunner.run("run", new String[] {"-home", home.getPath()});
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()));
    }

    @Test
    public void version2FindsVersion1RemovesItSilentlyAndInstallsInItsPlace() throws Exception {
        // An earlier MYAPP record at "older", a location with no files, comes before version 1's;
        // the install must still land in version 1's location.
        record("1.uid=MYAPP\n1.version=0.9\n1.location=" + new File(dir, "older").getPath() + "\n1.uninstaller=_uninst|uninstall.jar\n");
        version1("2", "MYAPP", version1, "_uninst");
        // LegacyInstallLocation precedes the uninstall action and Install; the print bean reads
        // failedUninstall last.
        File home = version2(new WizardBean[] {new LegacyInstallLocation(), uninstallAction("legacyUninstall", null, null),
            new Install(), print("failed $W(legacyUninstall.failedUninstall)")}, true);

        MainRunner r = run(home);

        assertEquals(r.err, 0, r.exitCode);
        // Exactly two output lines: no install errors at version 1's location, then
        // failedUninstall false.
        assertEquals(r.err, "errors 0 in " + version1.getPath() + "\nfailed false\n", r.out);
        // the uninstall archive ran silently in a JVM of its own, with its log and the response file
        String[] args = read(new File(dir, "uninstalled.txt")).split("\n");
        assertEquals("-silent", args[0]);
        assertEquals("-log", args[1]);
        // Only the log path's leading "!" is checked.
        assertTrue(args[2], args[2].startsWith("!"));
        assertEquals("-options", args[3]);
        assertTrue(args[4], args[4].endsWith("uninstall options.txt"));
        assertEquals("-P removeAll=true", args[5]);
        assertFalse("version 1 is gone", new File(version1, "old.txt").exists());
        assertFalse(new File(version1, "_uninst").exists());
        // Version 2's file now sits in version 1's old location, and the default location was
        // never created.
        assertEquals("version 2", read(new File(version1, "new.txt")));
        assertFalse(defaultLocation.exists());
    }

    /**
     * Version 2 of the README's example, with the two beans before its
     * install, in the console: it shows the action's panel, which its dialog
     * database lacks, and replaces the earlier install that the stand-in
     * recorded; the registry's other records stay.
     */
    @Test
    public void version2OfTheExampleReplacesTheStandInsEarlierInstallInTheConsole() throws Exception {
        // Works on a copy of the example and edits its wizardTree.xml in place.
        File example = ExampleInstallerTest.copyExample();
        File wizardTree = new File(example, "wizardTree.xml");
        String beans = "";
        String[] added = {LegacyInstallLocation.class.getName(), LegacyUninstallWizardAction.class.getName()};
        // Builds two bean entries at indexes 2 and 3, with bean ids legacy0 and legacy1.
        for (int i = 0; i < added.length; i++)
            beans += "<void index=\"" + (i + 2) + "\"><object class=\"" + added[i] + "\"><void property=\"beanId\"><string>legacy" + i + "</string></void></object></void>";
        // The order matters: index 3 becomes 5 first, then index 2 becomes the two new beans
        // followed by index 4. Reversed, the new bean at 3 would be renamed to 5. The array length
        // goes from 4 to 6.
        Files.write(wizardTree.toPath(), read(wizardTree).replace("length=\"4\"", "length=\"6\"").replace("<void index=\"3\">", "<void index=\"5\">")
            .replace("<void index=\"2\">", beans + "<void index=\"4\">").getBytes());
        // Builds the example with its build.sh, expecting exit code 0.
        ExampleInstallerTest.run(example, new String[] {"sh", "build.sh"}, "", 0);
        File home = new File(example, "home");
        // The installer below runs with user.home set to home, and the test reads its registry at
        // home/.installer/registry.
        registry = new File(home, ".installer/registry");
        File old = new File(home, "old hello");
        // Each run of the stub passes the registry path, then a uid, a version and a location.
        String[] stub = {ExampleInstallerTest.JAVA, new File("stubs/LegacyUninstaller.java").getAbsolutePath(), registry.getPath()};
        ExampleInstallerTest.run(example, new String[] {stub[0], stub[1], stub[2], "OTHER", "3.1", new File(home, "other").getPath()}, "", 0);
        // Registry content holding only the OTHER record; it must be identical after the install,
        // so only the hello-world record is removed.
        String other = read(new File(registry, "vpd.properties"));
        ExampleInstallerTest.run(example, new String[] {stub[0], stub[1], stub[2], "9f3c2a4e-hello-world", "0.9", old.getPath()}, "", 0);

        // The four newlines answer the console prompts.
        String out = ExampleInstallerTest.run(example, new String[] {ExampleInstallerTest.JAVA, "-Duser.home=" + home, "-jar",
            "target/installer/disk1/setup.jar", "-console"}, "\n\n\n\n", 0);
        // The action's panel appears in the console under Progress with its uninstall text.
        assertTrue(out, out.indexOf("Progress\n\nUninstalling the previous version") != -1);
        assertEquals(other, read(new File(registry, "vpd.properties")));
        // The new version's README now sits at the old location.
        assertTrue(read(new File(old, "README.txt")).startsWith("Hello World, installed by the example installer."));
    }

    @Test
    public void aResponseFileASubclassSuppliesIsBuiltInAndPassedToTheUninstaller() throws Exception {
        version1("1", "MYAPP", version1, "_uninst");
        OwnResponseFile action = new OwnResponseFile();
        // The own response file sits in dir, under a name with a space.
        action.setOwn(new File(dir, "own options.txt").getPath());
        Files.write(new File(action.getOwn()).toPath(), "-P keep=true\n".getBytes());
        // Built with only the two legacy beans; no Install step runs.
        File home = version2(new WizardBean[] {new LegacyInstallLocation(), action}, true);

        MainRunner r = run(home);

        assertEquals(r.err, 0, r.exitCode);
        String[] args = read(new File(dir, "uninstalled.txt")).split("\n");
        assertEquals("-options", args[3]);
        // The subclass's file, not the shared default, reaches the uninstaller with its "-P
        // keep=true" line.
        assertTrue(args[4], args[4].endsWith("own options.txt"));
        assertEquals("-P keep=true", args[5]);
    }

    @Test
    public void withNothingRecordedTheActionsFindNothingAndTheInstallGoesOn() throws Exception {
        // No record was written, so vpd.properties does not exist for this run.
        File home = version2(new WizardBean[] {new LegacyInstallLocation(), uninstallAction("legacyUninstall", null, null),
            new Install(), print("failed $W(legacyUninstall.failedUninstall)")}, true);

        MainRunner r = run(home);

        assertEquals(r.err, 0, r.exitCode);
        // The install goes to the default location and failedUninstall stays false.
        assertEquals(r.err, "errors 0 in " + defaultLocation.getPath() + "\nfailed false\n", r.out);
        assertEquals("version 2", read(new File(defaultLocation, "new.txt")));
    }

    @Test
    public void aLauncherGetsTheResponseFileAndANonZeroExitIsAFailedUninstall() throws Exception {
        version1("1", "MYAPP", version1, "_uninst");
        File launcher = new File(version1, "_uninst/uninstall");
        // The script changes to its own directory, prints each argument plus the file after
        // -options into ../../launched.txt (dir), then exits with 3.
        Files.write(launcher.toPath(), ("#!/bin/sh\ncd \"$(dirname \"$0\")\"\n"
            + "for a in \"$@\"; do echo \"$a\"; [ \"$prev\" = -options ] && cat \"$a\"; prev=\"$a\"; done > ../../launched.txt\nexit 3\n").getBytes());
        launcher.setExecutable(true);
        // Launcher name "uninstall" makes the action start this script; there is no Install bean.
        File home = version2(new WizardBean[] {new LegacyInstallLocation(), uninstallAction("legacyUninstall", null, "uninstall"),
            print("failed $W(legacyUninstall.failedUninstall)")}, true);

        MainRunner r = run(home);

        assertEquals(r.err, 0, r.exitCode);
        // Exit code 3 sets failedUninstall true while the wizard itself still exits 0.
        assertEquals(r.err, "failed true\n", r.out);
        String[] args = read(new File(dir, "launched.txt")).split("\n");
        assertEquals("-silent", args[0]);
        // The launcher gets -is:log where the jar got -log.
        assertEquals("-is:log", args[1]);
        assertEquals("-options", args[3]);
        assertTrue(args[4], args[4].endsWith("uninstall options.txt"));
        assertEquals("-P removeAll=true", args[5]);
        // The script deletes nothing, so version 1's file remains.
        assertTrue(new File(version1, "old.txt").exists());
    }

    @Test
    public void noUninstallerRunsForANewerEngineAMovedDestinationOrABrokenRecord() throws Exception {
        // A: an uninstaller of the present engine (assembly.dat); B: at another location than
        // version 2's; C: no location recorded (its uninstaller, in an absolute directory, is there)
        Files.write(new File(version1("1", "A", defaultLocation, "_uninst"), "_uninst/assembly.dat").toPath(), new byte[0]);
        // Record 1 (A) sits at the default location with an assembly.dat; B sits in "my app", but
        // no LegacyInstallLocation bean moves version 2 there.
        version1("2", "B", version1, "_uninst");
        // C's uninstaller lives in an absolute directory, and its record carries no location key.
        File c = new File(dir, "c app/_uninst");
        uninstallJar(c);
        record("3.uid=C\n3.version=1.0\n3.uninstaller=" + c.getPath() + "|uninstall.jar\n");
        // Each action's uid picks one record; no location bean runs first.
        File home = version2(new WizardBean[] {uninstallAction("a", "A", null), uninstallAction("b", "B", null),
            uninstallAction("c", "C", null), print("failed $W(a.failedUninstall) $W(b.failedUninstall) $W(c.failedUninstall)")}, true);

        MainRunner r = run(home);

        assertEquals(r.err, 0, r.exitCode);
        assertEquals(r.err, "failed false false false\n", r.out);
        // A's assembly.dat, B's differing destination and C's missing location each log a message
        // in err, and none sets failedUninstall.
        assertTrue(r.err, r.err.contains("The uninstaller found is not a legacy uninstaller."));
        assertTrue(r.err, r.err.contains("Destination Changed to " + defaultLocation.getPath()));
        assertTrue(r.err, r.err.contains("NullPointerException"));
        assertFalse("no uninstaller ran", new File(dir, "uninstalled.txt").exists());
        assertTrue(new File(version1, "old.txt").exists());
        assertTrue(new File(defaultLocation, "old.txt").exists());
        // Every version 1 file and C's uninstaller are untouched.
        assertTrue(new File(c, "uninstall.jar").exists());
    }

    @Test
    public void theActionEndsWhenItsUninstallerCannotBeStarted() throws Exception {
        // Version 1 sits at the default location, so no location bean is needed.
        version1("1", "MYAPP", defaultLocation, "_uninst");
        // false drops systemUtilService from the services definition.
        File home = version2(new WizardBean[] {uninstallAction("legacyUninstall", null, null),
            print("failed $W(legacyUninstall.failedUninstall)")}, false);

        MainRunner r = run(home);

        assertEquals(r.err, 0, r.exitCode);
        assertEquals(r.err, "failed false\n", r.out);
        // The ServiceException is logged under the action's class name; failedUninstall stays
        // false and the run still exits 0.
        assertTrue(r.err, r.err.contains("[err] " + LegacyUninstallWizardAction.class.getName() + ": " + ServiceException.class.getName()));
        assertTrue(new File(defaultLocation, "old.txt").exists());
    }
}
