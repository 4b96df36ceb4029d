/*
 * Runs ProductService in the same JVM against products written by TestProductHome and loaded with
 * Wizard.loadWizard. The first test checks the install sequence, the size and time estimates, the
 * install and two partial uninstalls through a second wizard that reads the tree written after the
 * install. The second test checks the order of the product's event handlers, which are registered
 * in a database script next to the product. The third builds a Files action into a setup.jar with
 * an InstallWriter and installs from that archive. MemoryRegistry.installed is static and shared
 * by all tests, so it is cleared before each one.
 */
package com.installshield.product.service.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.installshield.database.ConnectionDef;
import com.installshield.database.designtime.ISDatabaseDef;
import com.installshield.event.ISContext;
import com.installshield.product.Product;
import com.installshield.archive.ArchiveTypeInfo;
import com.installshield.archive.ArchiveWriter;
import com.installshield.archive.writers.ArchiveWriterFactory;
import com.installshield.archive.writers.InstallWriter;
import com.installshield.product.ProductBean;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.ProductComponent;
import com.installshield.product.ProductFeature;
import com.installshield.product.ProductTree;
import com.installshield.product.SoftwareObject;
import com.installshield.product.SoftwareObjectReference;
import com.installshield.product.TestProductHome;
import com.installshield.product.actions.CreateDirectory;
import com.installshield.product.actions.Files;
import com.installshield.util.FileUtils;
import com.installshield.qjml.QJML;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardInf;
import com.installshield.wizard.WizardLoader;
import com.installshield.wizard.WizardTree;
import com.installshield.wizard.WizardSequence;
import com.installshield.wizard.service.ServicesDefinition;
import com.installshield.wizard.service.AsynchronousOperation;
import com.installshield.wizard.service.WizardServices;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Before;
import org.junit.Test;

/**
 * Installs a product tree through the product service of a wizard, then
 * uninstalls it through the service of another wizard that reads the tree the
 * install left, as an uninstaller does.
 */
public class ProductServiceInstallTest {
    /**
     * A fresh folder for each test, whose name "my app" holds a space.
     */
    private File location;

    @Before
    public void setUp() throws Exception {
        TestProductHome.MemoryRegistry.installed.removeAllElements();
        location = new File(java.nio.file.Files.createTempDirectory("products").toFile(), "my app");
    }

    private static ProductComponent component(String id, String uid) {
        ProductComponent c = new ProductComponent();
        c.setBeanId(id);
        c.setDisplayName(id);
        c.setKey(TestProductHome.key(uid, "1"));
        return c;
    }

    /**
     * active is whether the feature is selected for install.
     */
    private static ProductFeature feature(String id, String uid, boolean active) {
        ProductFeature f = new ProductFeature();
        f.setBeanId(id);
        f.setKey(TestProductHome.key(uid, "1"));
        f.setActive(active);
        return f;
    }

    /**
     * product: feature main (core: a directory, then bin/run.sh and
     * readme.txt), feature docs (unselected), feature extra (unselected, but
     * required by core).
     */
    private ProductTree tree(TestProductHome home) throws Exception {
        Product product = new Product();
        product.setBeanId("product");
        product.setDisplayName("My App");
        product.setKey(TestProductHome.key("MYAPP", "2"));
        product.setInstallLocation(location.getPath());
        ProductTree tree = new ProductTree(product);
        tree.getUninstallerArchive().setActive(false);
        ProductFeature main = feature("main", "MAIN", true);
        ProductFeature docs = feature("docs", "DOCS", false);
        ProductFeature extra = feature("extra", "EXTRA", false);
        tree.add(product, main);
        tree.add(product, docs);
        tree.add(product, extra);

        ProductComponent core = component("core", "CORE");
        // core requires extra, so extra and its component plugins are installed although extra is
        // not selected.
        core.addRequired(new SoftwareObjectReference(extra));
        tree.add(main, core);
        CreateDirectory logs = new CreateDirectory();
        logs.setDirectory("logs");
        tree.add(core, logs);
        // The final flag is the only difference between these files and bin/tool; the test later
        // finds bin/tool executable and readme.txt not.
        Files coreFiles = home.files(new String[][] {{"bin/run.sh", "#!/bin/sh\necho run\n"}, {"readme.txt", "read me"}}, false);
        tree.add(core, coreFiles);
        Files tool = home.files(new String[][] {{"bin/tool", "tool"}}, true);
        tree.add(core, tool);

        ProductComponent manual = component("manual", "MANUAL");
        manual.setInstallLocation("doc");
        tree.add(docs, manual);
        // manual.txt holds 10 bytes, the amount the size checks below add when docs is selected.
        tree.add(manual, home.files(new String[][] {{"manual.txt", "0123456789"}}, false));

        ProductComponent plugins = component("plugins", "PLUGINS");
        tree.add(extra, plugins);
        tree.add(plugins, home.files(new String[][] {{"plugins/extra.jar", "jar"}}, false));
        return tree;
    }

    @Test
    public void installsTheSelectedFeaturesAndUninstallsThemFromTheTreeLeftBehind() throws Exception {
        TestProductHome home = new TestProductHome();
        File installer = home.write(tree(home));
        WizardServices services = Wizard.loadWizard(installer.getPath(), new String[0]).getServices();
        ProductService ps = (ProductService)services.getService("productService");

        // With a null bean id, the call answers with the product's resolved install location.
        assertEquals(location.getPath(), ps.getProductBeanProperty("/product.xml", null, "absoluteInstallLocation"));
        SoftwareObject[] sequence = ps.getCurrentSoftwareObjectInstallSequence("/product.xml");
        String ids = "";
        for (int i = 0; i < sequence.length; i++)
            ids += " " + ((ProductBean)sequence[i]).getBeanId();
        // extra comes before core, the component that requires it.
        assertEquals(" product main extra core plugins", ids);
        // required bytes and time follow the selection
        assertEquals(10, ps.getRequiredBytes("/product.xml", "manual").getTotalBytes());
        // Taken with docs unselected; selecting docs adds manual.txt's 10 bytes and 1 to the time,
        // and docs is unselected again before the install.
        long bytes = ps.getDiskSpaceRequired("/product.xml", null, 0, 0, false).getTotalBytes();
        int time = ps.getEstimatedTimeToInstall("/product.xml", 0, 0, false).intValue();
        ps.setProductBeanProperty("/product.xml", "docs", "active", "true");
        assertEquals(bytes + 10, ps.getDiskSpaceRequired("/product.xml", null, 0, 0, false).getTotalBytes());
        assertEquals(time + 1, ps.getEstimatedTimeToInstall("/product.xml", 0, 0, false).intValue());
        // The property takes a Boolean here and the string "true" above.
        ps.setProductBeanProperty("/product.xml", "docs", "active", Boolean.FALSE);

        AsynchronousOperation op = new AsynchronousOperation();
        assertEquals(new Integer(0), ps.installProduct("/product.xml", op, 1, 1));
        assertEquals(100, op.getState().getPercentComplete());
        assertEquals("#!/bin/sh\necho run\n", FileUtils.readTextFromFile(new File(location, "bin/run.sh").getPath(), null));
        assertTrue(new File(location, "readme.txt").isFile());
        assertTrue(new File(location, "bin/tool").canExecute());
        assertFalse(new File(location, "readme.txt").canExecute());
        assertTrue(new File(location, "logs").isDirectory());
        assertTrue("required by core", new File(location, "plugins/extra.jar").isFile());
        assertFalse("not selected", new File(location, "doc").exists());
        assertEquals(new Integer(SoftwareObject.INSTALLED), ps.getProductBeanProperty("/product.xml", "core", "installStatus"));
        assertEquals(Boolean.FALSE, ps.getProductBeanProperty("/product.xml", "manual", "installed"));
        // Five registry entries, one for each bean in the install sequence: product, main, extra,
        // core and plugins.
        assertEquals(5, TestProductHome.MemoryRegistry.installed.size());

        // the uninstaller reads the tree as the install left it
        File uninstallerHome = new TestProductHome().write(new ProductTree());
        ps.writeProductTree("/product.xml", new File(uninstallerHome, "res/product.xml").getPath());
        WizardServices uninstallServices = Wizard.loadWizard(uninstallerHome.getPath(), new String[0]).getServices();
        ProductService ups = (ProductService)uninstallServices.getService("productService");
        // Excluding extra keeps it and its component plugins, so only main and core are removed.
        ups.setProductBeanProperty("/product.xml", "extra", "activeForUninstall", Boolean.FALSE);
        ups.uninstallProduct("/product.xml", new AsynchronousOperation());
        assertFalse(new File(location, "bin").exists());
        assertFalse(new File(location, "readme.txt").exists());
        assertTrue("extra stays", new File(location, "plugins/extra.jar").isFile());
        assertFalse(new File(location, "logs").exists());
        assertEquals(new Integer(SoftwareObject.UNINSTALLED), ups.getProductBeanProperty("/product.xml", "core", "installStatus"));
        // The product itself stays installed while extra remains.
        assertEquals(new Integer(SoftwareObject.INSTALLED), ups.getProductBeanProperty("/product.xml", null, "installStatus"));
        // 5 minus main and core leaves 3: the product, extra and plugins.
        assertEquals(3, TestProductHome.MemoryRegistry.installed.size());

        ups.setProductBeanProperty("/product.xml", "extra", "activeForUninstall", Boolean.TRUE);
        // With extra included, the rest goes, and the product's folder with it.
        ups.uninstallProduct("/product.xml", new AsynchronousOperation());
        assertFalse(location.exists());
        assertEquals(new Integer(SoftwareObject.UNINSTALLED), ups.getProductBeanProperty("/product.xml", null, "installStatus"));
        assertEquals(0, TestProductHome.MemoryRegistry.installed.size());
    }

    /** Handles the product's events, recording their order. */
    public static class ProductEvents {
        /**
         * Static, so both the install service and this test see the same text; each handler
         * appends its event's name.
         */
        static String fired = "";

        public void installing(ISContext context) { fired += " installing"; }
        public void installed(ISContext context) { fired += " installed"; }
        public void replacing(ISContext context) { fired += " replacing"; }
        public void replaced(ISContext context) { fired += " replaced"; }
        public void uninstalling(ISContext context) { fired += " uninstalling"; }
        public void uninstalled(ISContext context) { fired += " uninstalled"; }
    }

    @Test
    public void theProductFiresItsEventsAroundItsInstallReplaceAndUninstall() throws Exception {
        String[] events = {"installing", "installed", "replacing", "replaced", "uninstalling", "uninstalled"};
        Product product = new Product();
        product.setKey(TestProductHome.key("EVENTS", "1"));
        product.setInstallLocation(location.getPath());
        product.setOnInstallingEventName("installing");
        product.setOnInstalledEventName("installed");
        product.setOnReplacingEventName("replacing");
        product.setOnReplacedEventName("replaced");
        product.setOnUninstallingEventName("uninstalling");
        product.setOnUninstalledEventName("uninstalled");
        ProductTree tree = new ProductTree(product);
        tree.getUninstallerArchive().setActive(false);
        File home = new TestProductHome().write(tree);
        ISDatabaseDef db = new ISDatabaseDef(ConnectionDef.createTempDatabase(null));
        for (int i = 0; i < events.length; i++)
            db.createEvent(events[i], events[i]).addJavaAction(ProductEvents.class.getName() + "." + events[i], 1);
        // The script goes to res/isdb in the product home, from which the wizard loaded below
        // reads the events.
        OutputStream out = new FileOutputStream(new File(home, "res/isdb"));
        db.writeScript(out);
        out.close();
        db.shutdown();

        ProductService ps = (ProductService)Wizard.loadWizard(home.getPath(), new String[0]).getServices().getService("productService");
        ps.installProduct("/product.xml", new AsynchronousOperation(), 1, 1);
        // The second install meets the already installed product, which is what fires replacing
        // and replaced instead of installing and installed.
        ps.installProduct("/product.xml", new AsynchronousOperation(), 1, 1);
        ps.uninstallProduct("/product.xml", new AsynchronousOperation());
        assertEquals(" installing installed replacing replaced uninstalling uninstalled", ProductEvents.fired);
    }

    @Test
    public void filesPackedByTheBuildAreInstalledFromTheInstaller() throws Exception {
        File src = java.nio.file.Files.createTempDirectory("files").toFile();
        new File(src, "bin").mkdir();
        java.nio.file.Files.write(new File(src, "bin/start").toPath(), "start".getBytes());
        new File(src, "bin/start").setExecutable(true);
        // "start" and "notes" are 5 bytes each, which gives the 10 required bytes checked after
        // the build.
        java.nio.file.Files.write(new File(src, "notes.txt").toPath(), "notes".getBytes());

        Product product = new Product();
        product.setInstallLocation(location.getPath());
        ProductTree tree = new ProductTree(product);
        tree.getUninstallerArchive().setActive(false);
        ProductComponent component = component("component", "COMPONENT");
        tree.add(product, component);
        Files files = new Files();
        files.setSource(src.getPath());
        tree.add(component, files);

        File out = java.nio.file.Files.createTempDirectory("installer").toFile();
        // final so that the builder support below can hand it out.
        final InstallWriter writer = ArchiveWriterFactory.createInstallWriter(null, out.getPath(), "uuid", "res",
            "Product", "", "1.0", 0, 0, "en", "en", null, null, null, new ArchiveTypeInfo("setup.jar"));
        // Packs the source folder's files into the writer's archive; any event logged during the
        // build fails the test, and the other calls do nothing.
        files.build(new ProductBuilderSupport() {
            public void logEvent(Object source, String type, Object details) {
                fail(type + ": " + details);
            }

            public void putClass(String className) {
            }

            public void putPackage(String packageName) {
            }

            public void putRequiredService(String serviceName) {
            }

            public void putResource(InputStream in, String key) {
            }

            public void putResource(String path, String key) {
            }

            public void excludeUninstallerResource(String resourceName) {
            }

            public ArchiveWriter getWriter() {
                return writer;
            }
        });
        WizardInf inf = new WizardInf(WizardLoader.class.getName().getBytes());
        inf.setResId("res");
        inf.setExternalResourceLocation("");
        writer.putClassResource(inf.getInputStream(), "/wizard.inf");
        File home = new TestProductHome().write(tree);
        // The services definition is copied from a home that TestProductHome writes for the same
        // tree.
        writer.putDefinition(QJML.read(new File(home, "res/services.xml").toURI().toURL(), ServicesDefinition.class), ServicesDefinition.class, "/services.xml");
        writer.putDefinition(new Wizard(), Wizard.class, "/wizard.xml");
        WizardTree wizardTree = new WizardTree();
        wizardTree.setRoot(new WizardSequence());
        writer.putDefinition(wizardTree, WizardTree.class, "/wizardTree.xml");
        writer.putDefinition(tree, ProductTree.class, "/product.xml");
        writer.write();

        // The wizard is loaded from setup.jar itself, so the install reads the files that the
        // build packed there.
        WizardServices services = Wizard.loadWizard(writer.getArchiveFileName(), new String[0]).getServices();
        ProductService ps = (ProductService)services.getService("productService");
        assertEquals(10, ps.getRequiredBytes("/product.xml", "component").getTotalBytes());
        assertEquals(new Integer(0), ps.installProduct("/product.xml", new AsynchronousOperation(), 1, 1));
        assertEquals("start", FileUtils.readTextFromFile(new File(location, "bin/start").getPath(), null));
        assertTrue(new File(location, "bin/start").canExecute());
        assertEquals("notes", FileUtils.readTextFromFile(new File(location, "notes.txt").getPath(), null));
    }
}
