/*
 * Exercises the registry service backed by an HSQLDB file database kept in a temporary folder.
 * load() rewrites each wizard home's services.xml so that "registryService" uses
 * PureJavaRegistryServiceImpl, then points the wizard's vpd location at the test's folder. Because
 * every wizard a test loads uses the same folder, records written by one install are read by later
 * wizards, by the uninstaller, and by direct SQL and VPDDef queries. tearDown shuts down the
 * ConnectionManager after each test.
 */
package com.installshield.product.service.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.installshield.boot.CoreFileUtils;
import com.installshield.database.ConnectionDef;
import com.installshield.database.ConnectionManager;
import com.installshield.database.SQLProcessor;
import com.installshield.database.runtime.ISVariable;
import com.installshield.product.Product;
import com.installshield.product.ProductComponent;
import com.installshield.product.ProductFeature;
import com.installshield.product.ProductTree;
import com.installshield.product.SoftwareObject;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.product.SoftwareObjectReference;
import com.installshield.product.TestProductHome;
import com.installshield.product.actions.CreateDirectory;
import com.installshield.product.service.product.ProductService;
import com.installshield.qjml.QJML;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.service.AsynchronousOperation;
import com.installshield.wizard.service.ServiceDef;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.ServicesDefinition;
import com.installshield.wizard.service.WizardServices;
import com.installshield.wizard.service.WizardServicesImpl;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Installs products through the product service of wizards whose
 * "registryService" is the registry database in a folder of the test, reads
 * back what the registry recorded (in later runs too), and uninstalls.
 */
public class RegistryServiceTest {
    /**
     * vpd is the registry folder and location the install target; both sit in a fresh temp
     * directory per test.
     */
    private File vpd;
    private File location;

    @Before
    public void setUp() throws Exception {
        // A new directory per test keeps one test's registry records out of the next.
        File dir = java.nio.file.Files.createTempDirectory("registry").toFile();
        vpd = new File(dir, "vpd db");
        location = new File(dir, "my app");
    }

    @After
    public void tearDown() {
        // @After runs even when a test fails, so the ConnectionManager is shut down before the
        // next test opens its own registry folder.
        ConnectionManager.shutdown();
    }

    /**
     * Product uid (version 1): feature main, component core writing
     * bin/run.sh and readme.txt and creating logs.
     */
    private ProductTree tree(TestProductHome home, String uid, String location) throws Exception {
        // The product's uid keys its feature and component as uid + ".MAIN" and uid + ".CORE", all
        // version 1. The registry assertions query these keys.
        Product product = new Product();
        product.setBeanId("product");
        product.setKey(TestProductHome.key(uid, "1"));
        product.setInstallLocation(location);
        ProductTree tree = new ProductTree(product);
        tree.getUninstallerArchive().setActive(false);
        ProductFeature main = new ProductFeature();
        main.setBeanId("main");
        main.setKey(TestProductHome.key(uid + ".MAIN", "1"));
        tree.add(product, main);
        ProductComponent core = new ProductComponent();
        core.setBeanId("core");
        core.setKey(TestProductHome.key(uid + ".CORE", "1"));
        tree.add(main, core);
        // The relative "logs" directory is created under the install location and recorded as a
        // folder of core.
        CreateDirectory logs = new CreateDirectory();
        logs.setDirectory("logs");
        tree.add(core, logs);
        tree.add(core, home.files(new String[][] {{"bin/run.sh", "run"}, {"readme.txt", "read me"}}, false));
        return tree;
    }

    /**
     * Loads a wizard home with the registry service of the registry
     * database, its location set as a running wizard sets it.
     */
    private WizardServices load(File home) throws Exception {
        // services.xml must be rewritten before loadWizard reads the home, or the wizard would
        // load without this registry service.
        File xml = new File(home, "res/services.xml");
        ServicesDefinition services = (ServicesDefinition)QJML.read(xml.toURI().toURL(), ServicesDefinition.class);
        services.putServiceDef(new ServiceDef("registryService", RegistryService.class.getName(), PureJavaRegistryServiceImpl.class.getName()));
        QJML.write(services, ServicesDefinition.class, xml.getPath());
        Wizard wizard = Wizard.loadWizard(home.getPath(), new String[0]);
        // The vpd location is set before initializeWizardPropertyValues runs on the wizard.
        wizard.setVpdLocation(vpd.getPath());
        Wizard.initializeWizardPropertyValues(wizard);
        return wizard.getServices();
    }

    private WizardServices installer(ProductTree tree, TestProductHome home) throws Exception {
        return load(home.write(tree));
    }

    /**
     * Sorts in place and returns the same array, so assertions do not depend on the order getFiles
     * returns.
     */
    private static String[] sorted(String[] names) {
        Arrays.sort(names);
        return names;
    }

    @Test
    public void recordsInstallsReadsThemBackAndForgetsUninstalls() throws Exception {
        TestProductHome home = new TestProductHome();
        WizardServices services = installer(tree(home, "APP", location.getPath()), home);
        ProductService ps = (ProductService)services.getService("productService");
        // The variable is created before installing with 8080 and changed to 8081 afterwards. A
        // later run is expected to read back 8081.
        ISLocalPersistedVariableDef port = (ISLocalPersistedVariableDef)ps.createLocalPersistedVariable("/product.xml");
        port.setName("port");
        port.setValue("8080");
        assertEquals(new Integer(0), ps.installProduct("/product.xml", new AsynchronousOperation(), 1, 1));
        port.setValue("8081");
        // An empty tree gives a wizard home, and the first install's tree is written over its
        // res/product.xml. load(uninstaller) later gets the tree that install left.
        File uninstaller = new TestProductHome().write(new ProductTree());
        ps.writeProductTree("/product.xml", new File(uninstaller, "res/product.xml").getPath());
        ((WizardServicesImpl)services).shutdown();

        // a later run of the installer sees the product installed, with what it wrote
        home = new TestProductHome();
        // A new home and wizard share the same vpd folder, so the first run's records are visible.
        services = installer(tree(home, "APP", location.getPath()), home);
        RegistryService registry = (RegistryService)services.getService("registryService");
        // The registry keeps its data in software.script inside the vpd folder.
        assertEquals(new File(vpd, "software.script").getPath(), registry.getVpdFileName());
        SoftwareObject[] installed = registry.getSoftwareObjects("APP");
        assertEquals(1, installed.length);
        assertEquals("1", installed[0].getKey().getVersion().toString());
        // The first install of a key gets instance 0.
        assertEquals(0, installed[0].getKey().getInstance());
        assertEquals(location.getPath(), installed[0].getInstallLocation());
        SoftwareObjectKey core = TestProductHome.key("APP.CORE", "1");
        assertEquals(SoftwareObject.INSTALLED, registry.getSoftwareObject(core).getInstallStatus());
        assertEquals("APP.MAIN", registry.getSoftwareObject(core).getParents()[0].getUID());
        // Recorded file paths are absolute under the install location.
        assertEquals(Arrays.asList(new String[] {new File(location, "bin/run.sh").getPath(), new File(location, "readme.txt").getPath()}),
            Arrays.asList(sorted(registry.getFiles(core))));
        assertEquals(Arrays.asList(new String[] {new File(location, "logs").getPath()}), Arrays.asList(registry.getFolders(core)));
        ps = (ProductService)services.getService("productService");
        assertEquals("8081", ps.getLocalPersistedVariable("/product.xml").getValue());

        // installed again in place it stays one record; elsewhere it is a second instance
        assertEquals(new Integer(0), ps.installProduct("/product.xml", new AsynchronousOperation(), 1, 1));
        assertEquals(1, registry.getSoftwareObjects("APP").length);
        assertEquals(2, registry.getFiles(core).length);
        // The same product installed at another location becomes instance 1. Its key must be built
        // with setInstance(1) to look it up.
        File elsewhere = new File(location.getParentFile(), "other");
        home = new TestProductHome();
        ps = (ProductService)installer(tree(home, "APP", elsewhere.getPath()), home).getService("productService");
        assertEquals(new Integer(0), ps.installProduct("/product.xml", new AsynchronousOperation(), 1, 1));
        // The registry from the earlier wizard sees this install, since both read the same
        // database.
        assertEquals(2, registry.getSoftwareObjects("APP").length);
        SoftwareObjectKey other = TestProductHome.key("APP", "1");
        other.setInstance(1);
        assertEquals(elsewhere.getPath(), registry.getSoftwareObject(other).getInstallLocation());

        // a product requiring APP
        TestProductHome pluginHome = new TestProductHome();
        // PLUGIN is installed under APP's location and requires APP version 1, so it is listed as
        // APP's only dependent.
        ProductTree plugin = tree(pluginHome, "PLUGIN", new File(location, "plugin").getPath());
        SoftwareObjectReference app = new SoftwareObjectReference();
        app.setKey(TestProductHome.key("APP", "1"));
        ((Product)plugin.getRoot()).addRequired(app);
        ProductService pluginPs = (ProductService)installer(plugin, pluginHome).getService("productService");
        assertEquals(new Integer(0), pluginPs.installProduct("/product.xml", new AsynchronousOperation(), 1, 1));
        SoftwareObject[] dependents = registry.getDependentSoftwareObjects(TestProductHome.key("APP", "1"));
        assertEquals(1, dependents.length);
        assertEquals("PLUGIN", dependents[0].getKey().getUID());
        assertEquals("APP", dependents[0].getRequired()[0].getKey().getUID());
        // a suite with two products is one suite
        SoftwareObjectKey suite = TestProductHome.key("PLUGIN", "1");
        registry.addProductToSuite(suite, TestProductHome.key("APP", "1"));
        registry.addProductToSuite(suite, other);
        assertEquals(2, registry.getSuiteProducts(suite).length);
        VPDDef vpdDef = new VPDDef(new ConnectionDef("jdbc:hsqldb:file:" + CoreFileUtils.createFileName(vpd.getPath(), "software")));
        assertEquals(1, vpdDef.getSuitesFromSuiteRegistry().length);

        // the uninstaller of the first instance, from the tree its install left
        ProductService ups = (ProductService)load(uninstaller).getService("productService");
        ups.uninstallProduct("/product.xml", new AsynchronousOperation());
        assertTrue(!new File(location, "readme.txt").exists());
        assertNull(registry.getSoftwareObject(TestProductHome.key("APP", "1")));
        assertNull(registry.getSoftwareObject(core));
        assertEquals(0, registry.getFiles(core).length);
        assertEquals(0, registry.getFolders(core).length);
        assertEquals(0, registry.getLocalPersistedVariables(TestProductHome.key("APP", "1")).length);
        // the other instance and the product requiring it keep their records
        assertEquals(1, registry.getSoftwareObjects("APP").length);
        // Component keys carry the instance too; instance 1's core still has its two files.
        SoftwareObjectKey otherCore = TestProductHome.key("APP.CORE", "1");
        otherCore.setInstance(1);
        assertEquals(2, registry.getFiles(otherCore).length);
        assertEquals(1, registry.getSoftwareObjects("PLUGIN").length);
        assertEquals(2, registry.getFiles(TestProductHome.key("PLUGIN.CORE", "1")).length);
    }

    @Test
    public void keepsGlobalVariablesDefaultsItsLocationAndRefusesAnotherSchema() throws Exception {
        TestProductHome home = new TestProductHome();
        WizardServices services = installer(tree(home, "APP", location.getPath()), home);
        RegistryService registry = (RegistryService)services.getService("registryService");
        // Adding "user" a second time replaces "first" with "admin", which a later run reads. The
        // third variable passes true as its last argument, and its stored form differs from its
        // value.
        registry.addGlobalPersistedVariable(new ISGlobalVariableDef("user", "first", "the user", false));
        registry.addGlobalPersistedVariable(new ISGlobalVariableDef("user", "admin", "the user", false));
        registry.addGlobalPersistedVariable(new ISGlobalVariableDef("password", "s3cret", null, true));
        // nothing is recorded for an unknown key
        SoftwareObjectKey unknown = TestProductHome.key("NONE", "1");
        assertNull(registry.getSoftwareObject(unknown));
        assertEquals(0, registry.getDependentSoftwareObjects(unknown).length);
        registry.removeSoftwareObject(unknown);

        home = new TestProductHome();
        services = installer(tree(home, "APP", location.getPath()), home);
        ((ProductService)services.getService("productService")).initializeGlobalVariables();
        assertEquals("admin", services.getISDatabase().getVariable("user").getValue());
        assertEquals("s3cret", services.getISDatabase().getVariable("password").getValue());
        // a secret value is not stored as it is
        SQLProcessor db = new SQLProcessor(new ConnectionDef("jdbc:hsqldb:file:" + CoreFileUtils.createFileName(vpd.getPath(), "software")));
        String stored = db.queryString("SELECT Persisted_Variables_Value FROM Persisted_Variables_Table WHERE Persisted_Variables_Name=?", db.pack("password"));
        assertTrue(!stored.equals("s3cret"));

        // a database of another schema version is refused
        db.update("UPDATE Database_Meta SET Schema_Version=?", db.pack(new Integer(2)));
        try {
            ((RegistryService)services.getService("registryService")).getSoftwareObjects("APP");
            fail("opened");
        } catch (ServiceException e) {
            assertEquals(305, e.getErrorCode());
        }

        // without a location the registry is in the user's home
        services.setValue("wizard.vpdlocation", null);
        String defaultLocation = new File(new File(System.getProperty("user.home"), ".installer"), "registry").getPath();
        assertEquals(defaultLocation, ((RegistryService)services.getService("registryService")).getUnresolvedVPDLocation());
    }
}
