/*
 * Runs the hello example end to end in child JVMs. Each test copies examples/hello to a fresh
 * temporary folder, builds it with its shell script or with Build, and starts the installer,
 * launcher or uninstaller that was written. Installs target a home folder inside the copy, passed
 * as user.home, and the tests then check files under it. Before building, tests change product.xml
 * through QJML, or patch sources and definitions as text, to raise the version, add an assembly,
 * make a suite or add silent handlers. One test writes its definitions in this process and calls
 * Build.build directly.
 */
package com.installshield.build;

import com.installshield.boot.CoreZipUtils;
import com.installshield.database.ConnectionDef;
import com.installshield.database.designtime.ISDatabaseDef;
import com.installshield.event.ui.ISDialogContext;
import com.installshield.product.DynamicProductReference;
import com.installshield.product.DynamicSuite;
import com.installshield.product.Product;
import com.installshield.product.ProductComponent;
import com.installshield.product.ProductTree;
import com.installshield.product.RequiredAssembly;
import com.installshield.product.TestProductHome;
import com.installshield.qjml.QJML;
import com.installshield.util.MainRunner;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardBean;
import com.installshield.wizard.WizardSequence;
import com.installshield.wizard.WizardTree;
import com.installshield.wizard.WizardUI;
import com.installshield.wizard.console.ConsoleWizardUI;
import com.installshield.wizardx.actions.LegacyInstallLocation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.zip.ZipFile;

import org.junit.Test;

/**
 * The README's example: its build script writes the installer, which
 * installs the product in the console, and a later version over it; the
 * launcher it writes starts the application and the uninstaller it writes
 * removes the product and its record, also when the engine runs from its
 * class folder. A definition naming a missing file and an archive that
 * cannot be written fail the build.
 */
public class ExampleInstallerTest {
    /**
     * Path of the java launcher of the JVM running the tests, so every child process uses the same
     * Java.
     */
    public static final String JAVA = new File(System.getProperty("java.home"), "bin/java").getPath();

    public static String run(File dir, String[] command, String input, int exitCode) throws Exception {
        // Gives the child only a PATH with this JVM's bin folder first, feeds input on standard
        // input, passes exitCode on to MainRunner.exec and returns its result, which the tests
        // search for messages.
        return MainRunner.exec(command, dir, new String[] {"PATH=" + new File(JAVA).getParent() + File.pathSeparator + System.getenv("PATH")}, input, exitCode);
    }

    public static File copyExample() throws Exception {
        // Copies examples/hello, taken relative to the working folder, to examples/hello under a
        // new temporary base and returns the copy; paths containing target and files named isdb
        // are left out.
        Path from = new File("examples/hello").toPath();
        Path base = Files.createTempDirectory("example");
        Path to = base.resolve("examples/hello");
        // Files.walk visits a folder before its contents, so createDirectories runs before any
        // copy into it; a skipped target folder's contents are skipped too, since their paths also
        // contain target.
        for (Iterator i = Files.walk(from).iterator(); i.hasNext(); ) {
            Path p = (Path) i.next();
            if (p.toString().indexOf("target") != -1 || p.getFileName().toString().equals("isdb"))
                continue;
            Path target = to.resolve(from.relativize(p).toString());
            if (Files.isDirectory(p))
                Files.createDirectories(target);
            else
                Files.copy(p, target, StandardCopyOption.COPY_ATTRIBUTES);
        }
        // the engine the script builds with, as at the project's root
        Files.createSymbolicLink(base.resolve("target"), new File("target").getAbsoluteFile().toPath());
        return to.toFile();
    }

    @Test
    public void theExampleBuildsInstallsRunsAndUninstalls() throws Exception {
        File example = copyExample();
        run(example, new String[] {"sh", "build.sh"}, "", 0);
        File home = new File(example, "home");
        // The script writes the installer to target/installer/disk1/setup.jar inside the copy.
        String setup = new File(example, "target/installer/disk1/setup.jar").getPath();

        // Four newlines accept the default at each console prompt, so the product lands in
        // hello-world under the test's home.
        String out = run(example, new String[] {JAVA, "-Duser.home=" + home, "-jar", setup, "-console"}, "\n\n\n\n", 0);
        File installed = new File(home, "hello-world");
        assertTrue(out, out.indexOf("Hello World is installed in " + installed) != -1);
        assertTrue(new File(installed, "README.txt").isFile());
        // The installed launcher under bin is run directly and must print the greeting with its
        // argument.
        assertEquals("Hello, there!\n", run(example, new String[] {new File(installed, "bin/hello").getPath(), "there"}, "", 0));

        // version 2.0 over it, in the same folder
        File next = copyExample();
        // The second copy differs only in its product's major version, 2; it is built, then run
        // silently against the same home so it installs over the first.
        ProductTree tree = (ProductTree) QJML.read(new File(next, "product.xml").toURI().toURL(), ProductTree.class);
        ((Product) tree.getRoot()).getKey().getVersion().setMajor("2");
        QJML.write(tree, ProductTree.class, new File(next, "product.xml").getPath());
        run(next, new String[] {"sh", "build.sh"}, "", 0);
        out = run(example, new String[] {JAVA, "-Duser.home=" + home, "-jar", new File(next, "target/installer/disk1/setup.jar").getPath(), "-silent"}, "", 0);
        // The silent upgrade's output must contain no err: text.
        assertTrue(out, out.indexOf("err:") == -1);

        // Three newlines accept the uninstaller's console prompts; afterwards the registry script
        // must no longer hold the quoted hello-world id and nothing of the install folder may
        // remain.
        run(example, new String[] {JAVA, "-Duser.home=" + home, "-jar", new File(installed, "_uninst/uninstall.jar").getPath(), "-console"}, "\n\n\n", 0);
        String registry = new String(Files.readAllBytes(new File(home, ".installer/registry/software.script").toPath()));
        assertTrue(registry, registry.indexOf("'9f3c2a4e-hello-world'") == -1);
        assertFalse(new File(installed, "README.txt").exists());
        assertFalse(new File(installed, "bin").exists());
        assertFalse(new File(installed, "_uninst").exists());
        assertFalse(installed.exists());
    }

    @Test
    public void theExampleInstallsSilentlyWithPropertiesFromTheCommandLineAndFailsWithoutItsFiles() throws Exception {
        File example = copyExample();
        // the panels report their variable in their silent events
        Files.write(new File(example, "src/hello/SilentHandlers.java").toPath(), ("package hello;\npublic class SilentHandlers {\n"
            + "    public void report(com.installshield.event.ui.ISDialogContext context) {\n"
            + "        System.out.println(context.getISPanel().getName() + \" \" + context.getServices().resolveString(\"$V(INSTALL_DIR)\"));\n"
            + "    }\n}\n").getBytes());
        // Inserts the handler class and a silentExecute event before each occurrence of the return
        // line in Dialogs.java, so each panel built there prints its name and the resolved
        // INSTALL_DIR when run silently.
        File dialogs = new File(example, "src/hello/Dialogs.java");
        Files.write(dialogs.toPath(), new String(Files.readAllBytes(dialogs.toPath())).replace("        return panel;",
            "        panel.setSilentClassName(\"hello.SilentHandlers\");\n"
            + "        panel.createDialogEvent(\"silentExecute\", \"silent\", ISActionDef.JAVA_METHOD, \"report\");\n        return panel;").getBytes());
        run(example, new String[] {"sh", "build.sh"}, "", 0);
        File home = new File(example, "home");
        String setup = new File(example, "target/installer/disk1/setup.jar").getPath();

        File installed = new File(home, "hello-world");
        String out = run(example, new String[] {JAVA, "-Duser.home=" + home, "-jar", setup, "-silent"}, "", 0);
        // The Destination panel's line must show the default folder under home.
        assertTrue(out, out.indexOf("Destination " + installed + "\n") != -1);
        assertTrue(new File(installed, "README.txt").isFile());
        File other = new File(example, "other place");
        // With -P setting the install location property, the launcher must then be found under the
        // other folder.
        run(example, new String[] {JAVA, "-Duser.home=" + home, "-jar", setup, "-silent", "-P", "helloWorld.installLocation=" + other}, "", 0);
        assertEquals("Hello, World!\n", run(example, new String[] {new File(other, "bin/hello").getPath()}, "", 0));
        // Only the low byte of an exit status reaches the parent, so the expected code is 1001 &
        // 0xff, which is 233.
        out = run(example, new String[] {JAVA, "-Duser.home=" + home, "-jar", setup, "-silent", "-console"}, "", 1001 & 0xff);
        assertTrue(out, out.indexOf("console cannot be used when silent is also used") != -1);

        // an installer that lost a file ends with the error
        FileSystem archive = FileSystems.newFileSystem(new File(setup).toPath(), (ClassLoader) null);
        // The jar was opened as a zip file system just above; the first file listed under md5 is
        // deleted, and close writes the change back into the jar.
        Path md5 = archive.getPath("HelloWorldInstaller/md5");
        Files.delete((Path) Files.list(md5).iterator().next());
        archive.close();
        // The install into a fresh folder must end with exit code 1 and report that the product
        // could not be installed.
        out = run(example, new String[] {JAVA, "-Duser.home=" + home, "-jar", setup, "-silent", "-P", "helloWorld.installLocation=" + other + "2"}, "", 1);
        assertTrue(out, out.indexOf("Hello World could not be installed") != -1);
    }

    @Test
    public void anAssemblyTheBuildWritesIsInstalledWithAProductOfASpannedInstaller() throws Exception {
        File example = copyExample();
        run(example, new String[] {"sh", "build.sh"}, "", 0);
        // the assembly: the example's wizard and dialogs, a product of its own
        File shared = new File(example, "shared");
        // shared gets copies of the example's wizard.xml, wizardTree.xml and isdb; Files.copy
        // fails if a target already exists.
        shared.mkdir();
        String[] names = {"wizard.xml", "wizardTree.xml", "isdb"};
        for (int i = 0; i < names.length; i++)
            Files.copy(new File(example, names[i]).toPath(), new File(shared, names[i]).toPath());
        Product lib = new Product();
        lib.setKey(TestProductHome.key("shared-lib", "1"));
        lib.setInstallLocation("$J(user.home)/shared-lib");
        ProductTree libTree = new ProductTree(lib);
        // The assembly's tree writes no uninstaller archive.
        libTree.getUninstallerArchive().setActive(false);
        ProductComponent core = new ProductComponent();
        core.setKey(TestProductHome.key("shared-lib-core", "1"));
        libTree.add(lib, core);
        // Fully qualified because java.nio.file.Files is imported; this action takes its content
        // from the source folder files.
        com.installshield.product.actions.Files files = new com.installshield.product.actions.Files();
        files.setSource("files");
        libTree.add(core, files);
        QJML.write(libTree, ProductTree.class, new File(shared, "product.xml").getPath());
        // The class path is relative to the example copy: the engine through the link made by
        // copyExample, plus the example's compiled classes. Slots 4 to 6 take a flag and two
        // folders for each run.
        String[] build = {JAVA, "-cp", "../../target/classes:../../target/lib/*:target/classes", "com.installshield.build.Build", "", "", ""};
        build[4] = "-assembly";
        build[5] = "shared";
        build[6] = "target/assemblies";
        // Writes the assembly under target/assemblies, where the required assembly below looks for
        // target/assemblies/shared-lib/1/assembly.dat.
        run(example, build, "", 0);

        // the example's product requires it, and its installer spans it
        File productXml = new File(example, "product.xml");
        ProductTree tree = (ProductTree) QJML.read(productXml.toURI().toURL(), ProductTree.class);
        RequiredAssembly ra = new RequiredAssembly();
        ra.setKey(TestProductHome.key("shared-lib", "1"));
        ra.setLocation("$J(user.home)/shared-lib");
        ra.setSource("target/assemblies/shared-lib/1/assembly.dat");
        tree.add(tree.getRoot(), ra);
        QJML.write(tree, ProductTree.class, productXml.getPath());
        build[4] = "-span";
        build[5] = ".";
        build[6] = "target/spanned";
        // Builds the example folder as a spanned installer into target/spanned; one silent run
        // from its disk1 must then install both products.
        run(example, build, "", 0);

        File home = new File(example, "home");
        run(example, new String[] {JAVA, "-Duser.home=" + home, "-jar", "target/spanned/disk1/setup.jar", "-silent"}, "", 0);
        assertTrue(new File(home, "shared-lib/README.txt").isFile());
        assertTrue(new File(home, "hello-world/README.txt").isFile());
    }

    /**
     * Rewrites file with every occurrence of from replaced by to, using the platform charset for
     * both reading and writing.
     */
    private static void replace(File file, String from, String to) throws Exception {
        Files.write(file.toPath(), new String(Files.readAllBytes(file.toPath())).replace(from, to).getBytes());
    }

    @Test
    public void aSuiteInstallsTheProductOfAChildInstallerWithClassesOfItsOwnAndItsUninstallerRemovesIt() throws Exception {
        // the child: the example, its action a class the suite does not hold
        File child = copyExample();
        Files.move(new File(child, "src/hello/InstallAction.java").toPath(), new File(child, "src/hello/ChildInstallAction.java").toPath());
        // String.replace changes every occurrence of InstallAction, so the class declaration and
        // both trees' references all become ChildInstallAction.
        String[] uses = {"src/hello/ChildInstallAction.java", "wizardTree.xml", "uninstall/wizardTree.xml"};
        for (int i = 0; i < uses.length; i++)
            replace(new File(child, uses[i]), "InstallAction", "ChildInstallAction");
        run(child, new String[] {"sh", "build.sh"}, "", 0);

        // the suite: the example with a suite of one product reference for its product
        File suite = copyExample();
        DynamicSuite root = new DynamicSuite();
        root.setKey(TestProductHome.key("hello-suite", "1"));
        root.setInstallLocation("$J(user.home)/suite");
        // The suite root carries its own uninstaller engine and uses the example's uninstall
        // wizard files.
        root.setIncludesUninstallerEngine(true);
        ProductTree tree = new ProductTree(root);
        tree.getUninstallerArchive().setUninstallerWizard("uninstall/wizard.xml");
        tree.getUninstallerArchive().setUninstallerWizardTree("uninstall/wizardTree.xml");
        DynamicProductReference ref = new DynamicProductReference();
        // The reference names child.jar, which is copied next to the suite's setup.jar only after
        // the suite is built; the child product goes to hello under the suite's location.
        ref.setInstaller("child.jar");
        ref.setInstallLocation("hello");
        tree.add(root, ref);
        QJML.write(tree, ProductTree.class, new File(suite, "product.xml").getPath());
        run(suite, new String[] {"sh", "build.sh"}, "", 0);
        Files.copy(new File(child, "target/installer/disk1/setup.jar").toPath(), new File(suite, "target/installer/disk1/child.jar").toPath());

        File home = new File(suite, "home");
        run(suite, new String[] {JAVA, "-Duser.home=" + home, "-jar", "target/installer/disk1/setup.jar", "-silent"}, "", 0);
        File installed = new File(home, "suite/hello");
        assertTrue(new File(installed, "README.txt").isFile());
        assertTrue(new File(installed, "_uninst/uninstall.jar").isFile());
        assertEquals("Hello, World!\n", run(suite, new String[] {new File(installed, "bin/hello").getPath()}, "", 0));
        // The suite's uninstaller must also remove the child product and leave no suite folder
        // behind.
        run(suite, new String[] {JAVA, "-Duser.home=" + home, "-jar", new File(home, "suite/_uninst/uninstall.jar").getPath(), "-silent"}, "", 0);
        assertFalse(installed.exists());
        assertFalse(new File(home, "suite").exists());
    }

    @Test
    public void theEngineRunFromItsClassFolderWritesAWorkingUninstaller() throws Exception {
        File example = copyExample();
        run(example, new String[] {"sh", "build.sh"}, "", 0);
        File home = new File(example, "home");
        File wizardHome = new File(example, "target/wizard");
        // Unpacks the built installer into target/wizard, which then serves as the wizard home.
        CoreZipUtils.uncompress(wizardHome.getPath(), new File(example, "target/installer/disk1/setup.jar").toURI().toURL());

        // as the README runs it, the home on the class path too
        File installed = new File(home, "typed");
        // Starts the engine class named run from the class folders with -home; the input takes the
        // first default, types installed as the location, then accepts the rest.
        run(example, new String[] {JAVA, "-Duser.home=" + home, "-cp", "../../target/classes:../../target/lib/*:" + wizardHome,
            "run", "-home", wizardHome.getPath(), "-console"}, "\n" + installed + "\n\n\n", 0);
        assertTrue(new File(installed, "README.txt").isFile());
        String out = run(example, new String[] {JAVA, "-Duser.home=" + home, "-jar", new File(installed, "_uninst/uninstall.jar").getPath(), "-console"}, "\n\n\n", 0);
        // The uninstaller written by an engine run this way must still work and report the
        // removal.
        assertTrue(out, out.indexOf("Hello World was removed.") != -1);
        assertFalse(installed.exists());
    }

    /**
     * A modal dialog's handler, with a class of its own inside.
     */
    public static class AboutHandlers {
        /**
         * The anonymous Runnable compiles to AboutHandlers$1, an inner class the build must pack
         * along with the handler.
         */
        public void content(ISDialogContext context) {
            new Runnable() {
                public void run() {
                }
            }.run();
        }
    }

    @Test
    public void theBuildPutsEveryDialogsClassesAndTheServicesItsBeansNeed() throws Exception {
        File folder = Files.createTempDirectory("definitions").toFile();
        // Two folders, each with one empty HTML file: help dir becomes a help directory of the
        // database, and help source becomes the wizard's help source.
        File[] help = {new File(folder, "help dir"), new File(folder, "help source")};
        for (int i = 0; i < help.length; i++) {
            help[i].mkdir();
            Files.write(new File(help[i], i + ".html").toPath(), new byte[0]);
        }
        Wizard wizard = new Wizard();
        wizard.setId("res");
        wizard.setHelpSource(help[1].getPath());
        wizard.setInterfaces(new WizardUI[] {new ConsoleWizardUI()});
        wizard.setInterfaceName("console");
        QJML.write(wizard, Wizard.class, new File(folder, "wizard.xml").getPath());
        WizardSequence root = new WizardSequence();
        // LegacyInstallLocation is the only bean; the built services.xml must then name
        // legacyregistryService.
        root.setBeans(new WizardBean[] {new LegacyInstallLocation()});
        WizardTree tree = new WizardTree();
        tree.setRoot(root);
        QJML.write(tree, WizardTree.class, new File(folder, "wizardTree.xml").getPath());
        // The dialog definitions are made in a temporary database, written out as the isdb script
        // beside the definitions, and the database is shut down before the build.
        ISDatabaseDef db = new ISDatabaseDef(ConnectionDef.createTempDatabase(null));
        db.createModalDialog("About").setEventClassName(AboutHandlers.class.getName());
        db.addHelpDirectory(help[0].getPath());
        OutputStream isdb = new FileOutputStream(new File(folder, "isdb"));
        db.writeScript(isdb);
        isdb.close();
        db.shutdown();

        // Build.build returns 0 here, and a positive count at the end when the output cannot be
        // written.
        assertEquals(0, Build.build(folder, new File(folder, "out").getPath()));
        ZipFile setup = new ZipFile(new File(folder, "out/disk1/setup.jar"));
        // Both the handler class and its inner $1 class must be in the jar.
        assertNotNull(setup.getEntry(AboutHandlers.class.getName().replace('.', '/') + ".class"));
        assertNotNull(setup.getEntry(AboutHandlers.class.getName().replace('.', '/') + "$1.class"));
        String services = new String(setup.getInputStream(setup.getEntry("res/services.xml")).readAllBytes());
        setup.close();
        assertTrue(services, services.indexOf("legacyregistryService") != -1);
        // the help directories and the help source keep keys of their own
        Wizard built = (Wizard) QJML.read(new URL("jar:" + new File(folder, "out/disk1/setup.jar").toURI() + "!/res/wizard.xml"), Wizard.class);
        // The help directory is stored as help0.jar, and the help source under a name ending in
        // /help.jar.
        assertArrayEquals(new String[] {"help0.jar"}, built.getHelpDirResources());
        assertTrue(built.getHelpResource(), built.getHelpResource().endsWith("/help.jar"));

        // what the archive writer cannot write counts as an error
        File plain = new File(folder, "plain");
        // plain is an ordinary file, so no output folder can be created under it.
        plain.createNewFile();
        assertTrue(Build.build(folder, new File(plain, "out").getPath()) > 0);
    }

    @Test
    public void aDefinitionNamingAMissingFileFailsTheBuild() throws Exception {
        File example = copyExample();
        run(example, new String[] {"sh", "build.sh"}, "", 0);
        File product = new File(example, "product.xml");
        // Pointing the Files source at a folder that does not exist must end the build with exit
        // code 1, a message naming that source, and one error.
        Files.write(product.toPath(), new String(Files.readAllBytes(product.toPath())).replace("<string>files</string>", "<string>no such files</string>").getBytes());
        String out = run(example, new String[] {JAVA, "-cp", "../../target/classes:../../target/lib/*:target/classes",
            "com.installshield.build.Build", ".", "target/again"}, "", 1);
        assertTrue(out, out.indexOf("Files source not found: no such files") != -1);
        assertTrue(out, out.indexOf("Build failed: 1 error(s)") != -1);

        // With wizardTree.xml also deleted, the run still ends with exit code 1 and reports one
        // error.
        new File(example, "wizardTree.xml").delete();
        out = run(example, new String[] {JAVA, "-cp", "../../target/classes:../../target/lib/*:target/classes",
            "com.installshield.build.Build", ".", "target/again"}, "", 1);
        assertTrue(out, out.indexOf("Build failed: 1 error(s)") != -1);
    }
}
