/*
 * Builds an installer archive, setup.jar, whose wizard installs a one-component product that only
 * creates a logs folder and writes a data-and-engine uninstaller. The installer runs in a JVM of
 * its own with java -jar, and then the written uninstall.jar runs the same way. Both runs execute
 * ProductRun, whose uninstall flag picks installing or uninstalling, and both share the registry
 * folder passed as the system property test.registry, which Registry reads. The test checks the
 * child processes' printed lines, the four uninstaller files in _uninst, and the engine copied
 * into the registry folder. It also checks the size estimate against the bytes actually written,
 * and that the uninstall removes both the logs folder and _uninst.
 */
package com.installshield.product.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.installshield.archive.ArchiveEntry;
import com.installshield.archive.ArchiveFilter;
import com.installshield.archive.ArchiveTypeInfo;
import com.installshield.archive.ResourceWriterFactory;
import com.installshield.archive.writers.ArchiveWriterFactory;
import com.installshield.archive.writers.InstallWriter;
import com.installshield.boot.CoreMetaInf;
import com.installshield.product.Product;
import com.installshield.product.ProductComponent;
import com.installshield.product.ProductTree;
import com.installshield.product.TestProductHome;
import com.installshield.product.service.product.GenericProductService;
import com.installshield.product.service.product.ProductBeansPropertiesMethod;
import com.installshield.product.service.product.ProductService;
import com.installshield.util.MainRunner;
import com.installshield.wizard.JavaPropertiesMethod;
import com.installshield.wizard.TestUI;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBean;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardInf;
import com.installshield.wizard.WizardLoader;
import com.installshield.wizard.WizardSequence;
import com.installshield.wizard.WizardTree;
import com.installshield.wizard.WizardUI;
import com.installshield.wizard.service.AsynchronousOperation;
import com.installshield.wizard.service.ServiceDef;
import com.installshield.wizard.service.ServicesDefinition;
import com.installshield.wizard.service.StringResolverMethodDef;
import com.installshield.wizard.service.system.SystemUtilServiceInitialize;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * An installer, started with "java -jar", installs a product and writes its
 * uninstaller; the uninstaller, started the same way, removes the product and
 * itself.
 */
public class UninstallerArchiveTest {

    /**
     * The bean of the test's installer and uninstaller wizards: it installs
     * the product and prints the errors and the bytes the uninstaller was
     * estimated to need, or uninstalls the product.
     */
    public static class ProductRun extends WizardAction {
        /**
         * Defaults to false, so the installer's tree installs; tree(true) sets it on the
         * uninstaller's copy through the setter.
         */
        private boolean uninstall = false;

        /**
         * The lines it prints are what the test searches for in the child process's output:
         * "errors N" and "uninstaller bytes N" after an install, "uninstalled" after an uninstall.
         */
        public void execute(WizardBeanEvent event) {
            try {
                ProductService ps = (ProductService)getService("productService");
                if (uninstall) {
                    ps.uninstallProduct("/product.xml", new AsynchronousOperation());
                    System.out.println("uninstalled");
                } else {
                    // The number installProduct returns follows "errors "; the test expects
                    // "errors 0".
                    System.out.println("errors " + ps.installProduct("/product.xml", new AsynchronousOperation(), 1, 1));
                    // The cast reaches the product tree of /product.xml after the install, and
                    // with it the uninstaller archive whose size is estimated.
                    UninstallerArchive uninstaller = ((GenericProductService)ps).getProductTree("/product.xml").getUninstallerArchive();
                    // Only the total is printed; the test takes the number after "uninstaller
                    // bytes " and compares it with the files that actually appeared.
                    System.out.println("uninstaller bytes " + uninstaller.getRequiredBytes(UninstallerArchive.UNINSTALLER_TYPE_DATA_AND_ENGINE, UninstallerArchive.UNINSTALLER_TYPE_NONE).getTotalBytes());
                }
            } catch (Exception e) {
                // Wraps any checked exception so that execute keeps its signature; the failure
                // then ends the child process instead of passing silently.
                throw new RuntimeException(e);
            }
        }

        public boolean getUninstall() {
            return uninstall;
        }

        public void setUninstall(boolean uninstall) {
            this.uninstall = uninstall;
        }
    }

    /**
     * A registry in memory whose database file lies below the folder the
     * system property test.registry names, where the uninstallers' engine goes.
     */
    public static class Registry extends TestProductHome.MemoryRegistry {
        /**
         * test.registry comes from the -D option that run passes to the child JVM, so both
         * database paths lie below <registry>/db.
         */
        public String getUnresolvedVPDLocation() {
            return System.getProperty("test.registry") + "/db/vpd";
        }

        public String getVpdFileName() {
            return System.getProperty("test.registry") + "/db/vpd.script";
        }
    }

    /**
     * Used for both the installer's and the uninstaller's wizard definition, with the test
     * interface and SystemUtilServiceInitialize as its startup bean.
     */
    private static Wizard wizard() {
        Wizard wizard = new Wizard();
        wizard.setInterfaces(new WizardUI[] {new TestUI()});
        wizard.setInterfaceName("test");
        wizard.addStartupBean(new SystemUtilServiceInitialize());
        return wizard;
    }

    /**
     * A wizard tree whose root sequence holds a single ProductRun bean; the argument becomes that
     * bean's uninstall flag.
     */
    private static WizardTree tree(boolean uninstall) {
        ProductRun run = new ProductRun();
        run.setUninstall(uninstall);
        WizardSequence root = new WizardSequence();
        root.setBeans(new WizardBean[] {run});
        WizardTree tree = new WizardTree();
        tree.setRoot(root);
        return tree;
    }

    /**
     * Turns the code source of the class into a file path, either a jar or a class folder, so the
     * writer can copy that whole entry into the installer.
     */
    private static String classPathEntry(Class c) throws Exception {
        return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }

    /**
     * Runs the current JRE's java with -Dtest.registry and -jar; the final 0 is the exit code
     * MainRunner.exec expects, and the process output is returned.
     */
    private static String run(File registry, File jar) throws Exception {
        return MainRunner.exec(new String[] {new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Dtest.registry=" + registry.getPath(), "-jar", jar.getPath()}, null, null, "", 0);
    }

    @Test
    public void theUninstallerAnInstallWritesRemovesTheProductAndItself() throws Exception {
        File dir = Files.createTempDirectory("uninstaller").toFile();
        // The install location's name holds a space.
        File location = new File(dir, "my app");
        File registry = new File(dir, "registry");
        Product product = new Product();
        product.setKey(TestProductHome.key("MYAPP", "1"));
        product.setInstallLocation(location.getPath());
        // With data and engine, the install writes the uninstaller files into _uninst and copies
        // the engine below the registry folder, and the test checks both.
        product.setUninstallerType(UninstallerArchive.UNINSTALLER_TYPE_DATA_AND_ENGINE);
        ProductTree tree = new ProductTree(product);
        // These paths point to the uninstaller definitions that are put into the archive further
        // down under uninstaller/.
        tree.getUninstallerArchive().setUninstallerWizard("uninstaller/wizard.xml");
        tree.getUninstallerArchive().setUninstallerWizardTree("uninstaller/wizardTree.xml");
        ProductComponent component = new ProductComponent();
        component.setKey(TestProductHome.key("MYAPP-CORE", "1"));
        tree.add(product, component);
        CreateDirectory logs = new CreateDirectory();
        logs.setDirectory("logs");
        tree.add(component, logs);

        // Writes setup.jar under dir/installer; the archive's full name is read back from
        // getArchiveFileName once write has run.
        InstallWriter writer = ArchiveWriterFactory.createInstallWriter(null, new File(dir, "installer").getPath(), "MYAPP", "res",
            "My App", "", "1", 0, 0, "en", "en", null, null, null, new ArchiveTypeInfo("setup.jar"));
        writer.putClassResource(((CoreMetaInf)Wizard.createManifest()).getInputStream(), "META-INF/MANIFEST.MF");
        // the engine, the test's classes and the database engine, without folders and manifests
        ArchiveFilter classes = new ArchiveFilter() {
            // Keeps an entry only when this returns true. For example, "com/x/A.class" is kept,
            // "META-INF/MANIFEST.MF" and folder entries ending in "/" are dropped, and
            // "META-INF/services/java.sql.Driver" is kept. Backslashes are turned into slashes
            // first, so names from a class folder on Windows match too.
            public boolean filter(ArchiveEntry entry, ResourceWriterFactory factory) {
                String name = entry.getName().replace(File.separatorChar, '/');
                return !name.endsWith("/") && (!name.startsWith("META-INF/") || name.startsWith("META-INF/services/"));
            }
        };
        writer.putArchive(classPathEntry(Wizard.class), classes);
        writer.putArchive(classPathEntry(UninstallerArchiveTest.class), classes);
        // Class.forName finds the HSQLDB driver's jar, which is then packed like the engine.
        writer.putArchive(classPathEntry(Class.forName("org.hsqldb.jdbc.JDBCDriver")), classes);
        WizardInf inf = new WizardInf(WizardLoader.class.getName().getBytes());
        inf.setResId("res");
        writer.putClassResource(inf.getInputStream(), "/wizard.inf");
        // Five services are defined; registryService is implemented by Registry, so the child JVMs
        // keep the registry database below test.registry.
        ServicesDefinition services = new ServicesDefinition();
        String[][] defs = {
            {"systemUtilService", "com.installshield.wizard.service.system.SystemUtilService", "com.installshield.wizard.service.system.PureJavaSystemUtilServiceImpl"},
            {"fileService", "com.installshield.wizard.service.file.FileService", "com.installshield.wizard.service.file.PureJavaFileServiceImpl"},
            {"productService", "com.installshield.product.service.product.ProductService", "com.installshield.product.service.product.PureJavaProductServiceImpl"},
            {"jvmService", "com.installshield.wizard.service.jvm.JVMService", "com.installshield.wizard.service.jvm.PureJavaJVMServiceImpl"},
            {"registryService", "com.installshield.product.service.registry.RegistryService", Registry.class.getName()}};
        for (int i = 0; i < defs.length; i++)
            services.putServiceDef(new ServiceDef(defs[i][0], defs[i][1], defs[i][2]));
        services.putStringResolverMethod(new StringResolverMethodDef(JavaPropertiesMethod.class.getName(), 3));
        services.putStringResolverMethod(new StringResolverMethodDef("com.installshield.util.LocalizedStringResolver", 3));
        services.putStringResolverMethod(new StringResolverMethodDef(ProductBeansPropertiesMethod.class.getName(), 3));
        writer.putDefinition(services, ServicesDefinition.class, "/services.xml");
        writer.putDefinition(wizard(), Wizard.class, "/wizard.xml");
        writer.putDefinition(tree(false), WizardTree.class, "/wizardTree.xml");
        writer.putDefinition(wizard(), Wizard.class, "/uninstaller/wizard.xml");
        writer.putDefinition(tree(true), WizardTree.class, "/uninstaller/wizardTree.xml");
        writer.putDefinition(tree, ProductTree.class, "/product.xml");
        // write must come before getArchiveFileName is used to locate setup.jar.
        writer.write();
        File setup = new File(writer.getArchiveFileName());

        String out = run(registry, setup);
        assertTrue(out, out.indexOf("errors 0") != -1);
        assertTrue(new File(location, "logs").isDirectory());
        File uninstallerFolder = new File(location, "_uninst");
        // Each of the four uninstaller files must exist, and their lengths are summed into written
        // for the estimate check below.
        String[] parts = {"uninstall.jar", "run.inf", "assembly.dat", "uninstall.dat"};
        long written = 0;
        for (int i = 0; i < parts.length; i++) {
            assertTrue(parts[i], new File(uninstallerFolder, parts[i]).isFile());
            written += new File(uninstallerFolder, parts[i]).length();
        }
        File engine = new File(registry, "engine/1.0/engine.jar");
        // The engine copied into the registry has the same length as setup.jar, the installer the
        // child JVM was started from.
        assertEquals(setup.length(), engine.length());
        // the estimate counts the uninstaller's archives from what goes into them, and the engine
        long estimate = Long.parseLong(out.split("uninstaller bytes ")[1].split("\\s")[0]);
        // The estimate must lie strictly between the written total and three times it. With an
        // engine of 2,000,000 bytes and 500,000 written, it must fall between 2,500,000 and
        // 7,500,000.
        assertTrue(out, estimate > engine.length() + written && estimate < 3 * (engine.length() + written));

        // The uninstaller gets the same registry folder, so it finds the product the install
        // recorded there.
        out = run(registry, new File(uninstallerFolder, "uninstall.jar"));
        assertTrue(out, out.indexOf("uninstalled") != -1);
        assertFalse(new File(location, "logs").exists());
        assertFalse(out, uninstallerFolder.exists());
    }
}
