/*
 * Builds, once for the whole class, five noarch packages with rpmbuild from a single spec: my-base
 * 1, my-app 1, 2 and 3 requiring my-base, and my-app 2 with an epoch. It also prepares a plain
 * copy of the files and builds three installers with Build.build. Each test gets a fresh temporary
 * folder holding its own HOME, rpm database and product location. The installers run in child JVMs
 * through main, whose install, uninstall and condition modes print the lines the tests search for.
 * The class is skipped when rpm or rpmbuild is missing, and tests that install packages are
 * skipped unless they run as root.
 */
package com.installshield.product.actions.rpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.installshield.build.Build;
import com.installshield.database.runtime.ISVariable;
import com.installshield.product.Product;
import com.installshield.product.ProductComponent;
import com.installshield.product.ProductTree;
import com.installshield.product.TestProductHome;
import com.installshield.product.actions.CreateDirectory;
import com.installshield.product.actions.Files;
import com.installshield.product.service.product.ProductService;
import com.installshield.qjml.QJML;
import com.installshield.util.FileUtils;
import com.installshield.util.MainRunner;
import com.installshield.wizard.PrintAction;
import com.installshield.wizard.TestUI;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardBean;
import com.installshield.wizard.WizardBeanCondition;
import com.installshield.wizard.WizardSequence;
import com.installshield.wizard.WizardTree;
import com.installshield.wizard.WizardUI;
import com.installshield.wizard.service.AsynchronousOperation;
import com.installshield.wizard.service.MutableOperationState;

import java.io.File;
import java.util.Vector;

import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Installers of a product whose components install RPM packages
 * (RPMOrFiles) are built with the build command; a JVM of their own installs
 * the product through the product service, as an installer runs, with the
 * run's rpm settings in its HOME: the run's own database (%_dbpath in
 * .rpmmacros) and Debian's switch that keeps rpm's install tests quiet
 * (--force-debian, through .popt). The packages, made with rpmbuild, are
 * relocated into the product's folder, the system property test.location.
 */
public class RPMOrFilesTest {
    /**
     * Set once before any test: the spec, the RPMS and epoch package folders, the plain files, the
     * definitions and the built installers all lie below it.
     */
    private static File packages;
    /**
     * Installs my-app 2 from RPMS with the default upgrade behavior.
     */
    private static File eraseInstaller;
    /**
     * Same as eraseInstaller, but with the upgrade behavior "Upgrade".
     */
    private static File upgradeInstaller;
    /**
     * Installs the my-app 2 package that carries an epoch, from the epoch folder.
     */
    private static File epochInstaller;
    /**
     * Per-test state, recreated by setUp: the temporary folder, the HOME with the rpm settings,
     * the rpm database, the product location and the uninstaller home.
     */
    private File dir;
    private File home;
    private File db;
    private File location;
    private File uninstaller;

    @BeforeClass
    public static void makePackagesAndInstallers() throws Exception {
        Assume.assumeTrue("rpm and rpmbuild", found("rpm") && found("rpmbuild"));
        packages = java.nio.file.Files.createTempDirectory("rpms").toFile();
        // The spec reads the macros n, v, e and req, which each rpmbuild call defines; "none" for
        // e or req leaves out the Epoch or Requires line. Every package holds /opt/<n>/bin/<n>, a
        // script echoing "<n> <v>", and /opt/<n>/<n>.txt containing "<n> <v>", the text read
        // checks after an install.
        java.nio.file.Files.write(new File(packages, "test.spec").toPath(), ("Name: %{n}\nVersion: %{v}\nRelease: 1\n"
            + "%if \"%{e}\" != \"none\"\nEpoch: %{e}\n%endif\nSummary: test\nLicense: none\nBuildArch: noarch\nPrefix: /opt/%{n}\nAutoReqProv: no\n"
            + "%if \"%{req}\" != \"none\"\nRequires: %{req}\n%endif\n%description\ntest\n%install\nmkdir -p %{buildroot}/opt/%{n}/bin\n"
            + "printf '#!/bin/sh\\necho %{n} %{v}\\n' > %{buildroot}/opt/%{n}/bin/%{n}\nchmod 755 %{buildroot}/opt/%{n}/bin/%{n}\n"
            + "echo %{n} %{v} > %{buildroot}/opt/%{n}/%{n}.txt\n%files\n/opt/%{n}\n").getBytes());
        // my-app 2 with an epoch goes to a folder of its own, "epoch"
        String[][] made = {{"my-base", "1", "none", "none"}, {"my-app", "1", "my-base", "none"}, {"my-app", "2", "my-base", "none"},
            {"my-app", "3", "my-base", "none"}, {"my-app", "2", "my-base", "1"}};
        for (int i = 0; i < made.length; i++) {
            // The row {"my-app", "2", "my-base", "1"} adds "Epoch: 1" and "Requires: my-base" and
            // writes its rpm below packages/epoch instead of packages/RPMS. rpmbuild runs with
            // packages as HOME and must exit with 0.
            exec(new String[] {"rpmbuild", "-bb", "--define", "_topdir " + packages, "--define", "_tmppath " + packages,
                "--define", "_rpmdir " + packages + (made[i][3].equals("none") ? "/RPMS" : "/epoch"), "--define", "e " + made[i][3],
                "--define", "n " + made[i][0], "--define", "v " + made[i][1], "--define", "req " + made[i][2], new File(packages, "test.spec").getPath()},
                packages, null, 0);
        }
        // The plain copy used when rpm is unavailable: an executable bin/my-app and my-app.txt,
        // whose "my-app files" text tells it apart from the packaged "my-app 2".
        File src = new File(packages, "files");
        new File(src, "bin").mkdirs();
        java.nio.file.Files.write(new File(src, "bin/my-app").toPath(), "#!/bin/sh\necho my-app files\n".getBytes());
        new File(src, "bin/my-app").setExecutable(true);
        java.nio.file.Files.write(new File(src, "my-app.txt").toPath(), "my-app files\n".getBytes());
        eraseInstaller = build(null, "RPMS");
        upgradeInstaller = build("Upgrade", "RPMS");
        epochInstaller = build(null, "epoch");
    }

    @Before
    public void setUp() throws Exception {
        dir = java.nio.file.Files.createTempDirectory("rpmorfiles").toFile();
        home = new File(dir, "home");
        home.mkdir();
        db = new File(dir, "rpmdb");
        java.nio.file.Files.write(new File(home, ".rpmmacros").toPath(), ("%_dbpath " + db + "\n").getBytes());
        java.nio.file.Files.write(new File(home, ".popt").toPath(), "rpm alias --test --test --force-debian\n".getBytes());
        location = new File(dir, "my app");
        // An uninstaller home from an empty tree; the install mode writes the installed product's
        // tree into it for the uninstall mode.
        uninstaller = new TestProductHome().write(new ProductTree());
        // Creates the run's empty database at the %_dbpath set above, before any test queries or
        // installs.
        rpm(new String[] {"--initdb"});
    }

    /**
     * True only when "<command> --version" starts and exits with 0; a command that is not on the
     * PATH throws, which yields false.
     */
    private static boolean found(String command) {
        try {
            return new ProcessBuilder(new String[] {command, "--version"}).start().waitFor() == 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * For example, "my-app-2" maps to RPMS/noarch/my-app-2-1.noarch.rpm, since every package is
     * release 1 and noarch.
     */
    private static File rpmFile(String nameVersion) {
        return new File(packages, "RPMS/noarch/" + nameVersion + "-1.noarch.rpm");
    }

    /**
     * Runs a command with the HOME and PATH given (if any) and returns its
     * output and error output, after checking its exit code.
     */
    private static String exec(String[] cmd, File home, String path, int exitCode) throws Exception {
        // Without a path, only HOME is passed in the environment; the output comes back trimmed.
        String[] environment = path == null ? new String[] {"HOME=" + home} : new String[] {"HOME=" + home, "PATH=" + path};
        return MainRunner.exec(cmd, null, environment, "", exitCode).trim();
    }

    /**
     * rpm on the run's database.
     */
    private String rpm(String[] args) throws Exception {
        // For example, {"-qa", "my-app"} becomes "rpm --dbpath <db> -qa my-app", run with the
        // run's HOME so .rpmmacros and .popt are read, and it must exit with 0.
        String[] cmd = new String[args.length + 3];
        cmd[0] = "rpm";
        cmd[1] = "--dbpath";
        cmd[2] = db.getPath();
        System.arraycopy(args, 0, cmd, 3, args.length);
        return exec(cmd, home, null, 0);
    }

    private String query(String name) throws Exception {
        return rpm(new String[] {"-qa", name});
    }

    private void rpmInstall(String nameVersion) throws Exception {
        // The name is everything before the last '-': "my-base-1" gives "my-base", whose
        // /opt/my-base is relocated into the product's folder.
        String name = nameVersion.substring(0, nameVersion.lastIndexOf('-'));
        rpm(new String[] {"-i", "--relocate", "/opt/" + name + "=" + location.getPath(), rpmFile(nameVersion).getPath()});
    }

    private static RPMOrFiles rpmOrFiles(String nameVersion) {
        String name = nameVersion.substring(0, nameVersion.lastIndexOf('-'));
        RPMOrFiles action = new RPMOrFiles();
        action.setRPMPackageFile(rpmFile(nameVersion).getPath());
        // Adds the release, so "my-app-2" becomes the package name "my-app-2-1". The relocation
        // target $J(test.location) refers to the property run sets with -Dtest.location.
        action.setRPMPackageName(nameVersion + "-1");
        action.setRelocateDirs(new String[] {"/opt/" + name + "=$J(test.location)"});
        return action;
    }

    private static ProductComponent component(String id) {
        ProductComponent c = new ProductComponent();
        c.setBeanId(id);
        c.setKey(TestProductHome.key("MYAPP." + id, "1"));
        return c;
    }

    /**
     * Builds the installer of my-app 2: component base installs my-base 1,
     * component app installs my-app 2 (which requires my-base), or, without
     * rpm, the same files and a logs folder in its folder "app". The
     * package of my-app 2 is the one in the folder rpms of the packages.
     */
    private static File build(String upgradeBehavior, String rpms) throws Exception {
        Product product = new Product();
        product.setDisplayName("my-app");
        // a UID that is no shell name: the scripts export it
        product.setKey(TestProductHome.key("9f3c-my-app", "2"));
        product.setInstallLocation("$J(test.location)");
        ProductTree tree = new ProductTree(product);
        // No uninstaller archive is written; the uninstall mode works from the tree that install
        // writes into the uninstaller home instead.
        tree.getUninstallerArchive().setActive(false);
        ProductComponent base = component("base");
        tree.add(product, base);
        tree.add(base, rpmOrFiles("my-base-1"));
        ProductComponent app = component("app");
        app.setInstallLocation("app");
        tree.add(product, app);
        RPMOrFiles appRpm = rpmOrFiles("my-app-2");
        // Replaces the file rpmOrFiles chose, so the epoch installer takes the epoch variant while
        // the package name stays my-app-2-1.
        appRpm.setRPMPackageFile(new File(packages, rpms + "/noarch/my-app-2-1.noarch.rpm").getPath());
        if (upgradeBehavior != null)
            appRpm.setUpgradeBehavior(upgradeBehavior);
        // Lets the component fall back to the plain files and the logs folder below when rpm
        // cannot be used, as withoutRpmTheFilesAreInstalledAsPlainFiles checks.
        appRpm.setUseFileServiceIfRPMNotSupported(true);
        RPMFiles files = new RPMFiles();
        files.setSource(new File(packages, "files").getPath());
        appRpm.setFilesActions(new Files[] {files});
        RPMCreateDirectory logs = new RPMCreateDirectory();
        logs.setDirectory("logs");
        appRpm.setCreateDirectoryActions(new CreateDirectory[] {logs});
        tree.add(app, appRpm);

        // The folder name holds both arguments, so the three builds stay apart: "definitions null
        // RPMS", "definitions Upgrade RPMS" and "definitions null epoch".
        File definitions = new File(packages, "definitions " + upgradeBehavior + " " + rpms);
        definitions.mkdir();
        Wizard wizard = new Wizard();
        wizard.setId("res");
        wizard.setInterfaces(new WizardUI[] {new TestUI()});
        wizard.setInterfaceName("test");
        QJML.write(wizard, Wizard.class, new File(definitions, "wizard.xml").getPath());
        // a bean on the condition of the product's package, which the build hands it on
        PrintAction problem = new PrintAction();
        problem.setBeanId("problem");
        problem.setConditions(new WizardBeanCondition[] {new RPMInstallTestCondition()});
        WizardSequence root = new WizardSequence();
        root.setBeans(new WizardBean[] {problem});
        WizardTree wizardTree = new WizardTree();
        wizardTree.setRoot(root);
        QJML.write(wizardTree, WizardTree.class, new File(definitions, "wizardTree.xml").getPath());
        QJML.write(tree, ProductTree.class, new File(definitions, "product.xml").getPath());
        File out = new File(packages, "installer " + upgradeBehavior + " " + rpms);
        // Build.build returns 0 on success; the installer lands in the output folder's
        // disk1/setup.jar.
        assertEquals(0, Build.build(definitions, out.getPath()));
        return new File(out, "disk1/setup.jar");
    }

    /**
     * Runs main below in a JVM of its own with the run's HOME and the PATH
     * given, if any.
     */
    private String run(String[] args, String path) throws Exception {
        // java.io.tmpdir points into the run's folder, where the condition test later searches for
        // leftover scripts. user.home and test.location point at the run's HOME and location, and
        // the child uses the current class path with this class as its main class.
        Vector cmd = new Vector();
        cmd.addElement(new File(System.getProperty("java.home"), "bin/java").getPath());
        cmd.addElement("-Djava.io.tmpdir=" + dir);
        cmd.addElement("-Duser.home=" + home);
        cmd.addElement("-Dtest.location=" + location);
        cmd.addElement("-cp");
        cmd.addElement(System.getProperty("java.class.path"));
        cmd.addElement(RPMOrFilesTest.class.getName());
        for (int i = 0; i < args.length; i++)
            cmd.addElement(args[i]);
        String[] cmdArray = new String[cmd.size()];
        cmd.copyInto(cmdArray);
        return exec(cmdArray, home, path, 0);
    }

    /**
     * "install &lt;installer&gt; &lt;uninstaller home&gt;" installs the
     * installer's product, printing the errors, the percent complete when
     * the status detail names a package, and at the end; the tree the
     * install leaves goes to the uninstaller home. "uninstall &lt;home&gt;"
     * uninstalls the product of the uninstaller home. "condition
     * &lt;installer&gt;" evaluates the RPMInstallTestCondition of the
     * installer's bean "problem" and prints the result and RPMPackageSummary.
     */
    public static void main(String[] args) throws Exception {
        // args[1] is an installer for install and condition, and the uninstaller home for
        // uninstall.
        Wizard wizard = Wizard.loadWizard(args[1], new String[0]);
        ProductService ps = (ProductService)wizard.getServices().getService("productService");
        if (args[0].equals("install")) {
            // Prints "<description> <detail> at <percent>" only for details that start with "my-",
            // i.e. the package names, which is the line the progress check parses.
            MutableOperationState state = new MutableOperationState() {
                public void setStatusDetail(String detail) {
                    super.setStatusDetail(detail);
                    if (detail != null && detail.startsWith("my-"))
                        System.out.println(getStatusDescription() + " " + detail + " at " + getPercentComplete());
                }
            };
            System.out.println("errors " + ps.installProduct("/product.xml", new AsynchronousOperation(state), 1, 1));
            System.out.println("done " + state.getPercentComplete());
            // Writes the tree as the install left it into <uninstaller home>/res/product.xml,
            // where the uninstall mode's wizard reads it.
            ps.writeProductTree("/product.xml", new File(args[2], "res/product.xml").getPath());
        } else if (args[0].equals("uninstall")) {
            ps.uninstallProduct("/product.xml", new AsynchronousOperation());
            System.out.println("uninstalled");
        } else {
            // The first condition of the bean "problem" is the RPMInstallTestCondition that build
            // attached.
            RPMInstallTestCondition condition = (RPMInstallTestCondition)wizard.getWizardTree().getBean("problem").getConditions()[0];
            boolean problem = condition.evaluateTrueCondition();
            ISVariable summary = wizard.getServices().getISDatabase().getVariable(RPMInstallTestCondition.SUMMARY_KEY);
            // The summary is appended after ": " only when the condition stored one in the
            // wizard's database under SUMMARY_KEY.
            System.out.println("problem " + problem + (summary != null ? ": " + summary.getValue() : ""));
        }
        // Ends the child with exit code 0, the code exec expects, once the output is printed.
        System.exit(0);
    }

    private String install(File installer, String path) throws Exception {
        return run(new String[] {"install", installer.getPath(), uninstaller.getPath()}, path);
    }

    private String read(String name) throws Exception {
        // Relative to the product's location, with surrounding whitespace trimmed.
        return FileUtils.readTextFromFile(new File(location, name).getPath(), null).trim();
    }

    private static void assumeRoot() {
        // Compares the user.name property with "root"; any other user skips the test.
        Assume.assumeTrue("the code installs RPM packages as root only", "root".equals(System.getProperty("user.name")));
    }

    @Test
    public void installsThePackagesThroughRpmAndUninstallRemovesThem() throws Exception {
        assumeRoot();
        String out = install(eraseInstaller, null);
        assertTrue(out, out.indexOf("errors 0") != -1 && out.indexOf("done 100") != -1);
        // the first of the two packages is about half of the progress
        String at = out.substring(out.indexOf("Installing the RPM package... my-app-2-1 at ") + 44).split("\\s")[0];
        assertTrue(out, Integer.parseInt(at) > 0 && Integer.parseInt(at) < 100);
        assertEquals("my-app 2", read("my-app.txt"));
        assertTrue(new File(location, "bin/my-app").canExecute());
        // rpm -qa prints name-version-release.arch.
        assertEquals("my-base-1-1.noarch", query("my-base"));
        assertEquals("my-app-2-1.noarch", query("my-app"));

        out = run(new String[] {"uninstall", uninstaller.getPath()}, null);
        assertTrue(out, out.indexOf("uninstalled") != -1);
        // An empty -qa shows that both packages were erased from the run's database.
        assertEquals("", rpm(new String[] {"-qa"}));
        assertFalse(location.exists());
    }

    @Test
    public void anOlderVersionIsErasedOrUpgradedAndTheSameOneLeftAsItIs() throws Exception {
        assumeRoot();
        // my-base 1 and an older my-app 1 are installed through rpm first, so the installer meets
        // an older version of the product's package.
        rpmInstall("my-base-1");
        rpmInstall("my-app-1");
        String out = install(eraseInstaller, null);
        assertTrue(out, out.indexOf("errors 0") != -1);
        assertEquals("my-app-2-1.noarch", query("my-app"));
        assertEquals("my-app 2", read("my-app.txt"));

        // Marks the installed file, so the unchanged text after the second install shows the
        // package was not installed again.
        java.nio.file.Files.write(new File(location, "my-app.txt").toPath(), "changed".getBytes());
        out = install(eraseInstaller, null);
        assertTrue(out, out.indexOf("errors 0") != -1 && out.indexOf("The RPM package my-app-2-1 is already installed.") != -1);
        assertEquals("changed", read("my-app.txt"));

        rpm(new String[] {"-e", "my-app"});
        // An older my-app again, this time for the installer built with "Upgrade".
        rpmInstall("my-app-1");
        out = install(upgradeInstaller, null);
        assertTrue(out, out.indexOf("errors 0") != -1);
        assertEquals("my-app-2-1.noarch", query("my-app"));
        assertEquals("my-app 2", read("my-app.txt"));

        // rpm refuses to go back to an older version: an error, and no plain files
        rpm(new String[] {"-e", "my-app"});
        rpmInstall("my-app-3");
        out = install(upgradeInstaller, null);
        // With an error there is no "errors 0"; the newer my-app 3 and its file stay.
        assertTrue(out, out.indexOf("errors 0") == -1 && out.indexOf("Error installing the RPM package my-app-2-1") != -1);
        assertEquals("my-app-3-1.noarch", query("my-app"));
        assertEquals("my-app 3", read("my-app.txt"));
    }

    @Test
    public void withoutRpmTheFilesAreInstalledAsPlainFiles() throws Exception {
        // A PATH holding only sh, so the installer's scripts can run while rpm is not found; this
        // test needs neither root nor real packages.
        File bin = new File(dir, "bin");
        bin.mkdir();
        java.nio.file.Files.createSymbolicLink(new File(bin, "sh").toPath(), new File("/bin/sh").toPath());
        String out = install(eraseInstaller, bin.getPath());
        // my-base may not be installed as files
        assertTrue(out, out.indexOf("The rpm command is not available") != -1);
        // The plain files go to the component's folder "app" below the product's location.
        assertEquals("my-app files", read("app/my-app.txt"));
        assertTrue(new File(location, "app/bin/my-app").canExecute());
        assertTrue(new File(location, "app/logs").isDirectory());
        // Nothing reached the rpm database.
        assertEquals("", rpm(new String[] {"-qa"}));

        out = run(new String[] {"uninstall", uninstaller.getPath()}, bin.getPath());
        assertTrue(out, out.indexOf("uninstalled") != -1);
        assertFalse(location.exists());
    }

    @Test
    public void theTestConditionTellsWhetherThePackageCanBeInstalled() throws Exception {
        String[] condition = {"condition", eraseInstaller.getPath()};
        // Nothing is installed in the run's fresh database, so the test install of my-app 2 fails
        // on its dependency on my-base.
        assertEquals("problem true: RPM Test Failed: Failed dependency: my-base is needed by my-app-2-1", run(condition, null));
        // rpm names it my-app-1:2-1.noarch
        assertEquals("epoch", "problem true: RPM Test Failed: Failed dependency: my-base is needed by my-app-2-1",
            run(new String[] {"condition", epochInstaller.getPath()}, null));
        rpmInstall("my-base-1");
        rpmInstall("my-app-1");
        // With an older my-app installed, the condition reports no problem.
        assertEquals("older", "problem false", run(condition, null));
        // the erase test's script, left in the temporary folder, is writable by its owner only
        assertEquals("", exec(new String[] {"find", dir.getPath(), "-name", "*.tmp", "-perm", "-o+w"}, home, null, 0));
        rpm(new String[] {"-e", "my-app"});
        rpmInstall("my-app-3");
        assertEquals("newer", "problem false", run(condition, null));
        rpm(new String[] {"-e", "my-app"});
        rpmInstall("my-app-2");
        // The very same package installed makes the condition true, with that reason as its
        // summary.
        assertEquals("problem true: RPM Package my-app-2-1 is already present.", run(condition, null));
    }
}
