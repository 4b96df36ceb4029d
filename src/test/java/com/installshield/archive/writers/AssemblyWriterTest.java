/*
 * Builds the assembly SHARED version 1 into a fresh temporary folder, builds installers whose
 * products require it, and starts them with a setup cache set up the way run.main sets one up. The
 * tests check the archive layout: resources stored under their MD5 names, resource.map and
 * media.map. They also check that the assembly's resources are still found through its filtered
 * install data, that a duplicate or missing assembly is refused, and that install and uninstall
 * follow the registry's dependents. The fields dir, shared and sharedFiles are shared between
 * helpers, so writeAssembly must run before anything reads sharedFiles.
 */
package com.installshield.archive.writers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.installshield.archive.ArchiveEntry;
import com.installshield.archive.ArchiveFilter;
import com.installshield.archive.ArchiveTypeInfo;
import com.installshield.archive.ResourceWriterFactory;
import com.installshield.archive.index.ArchiveIndexMapReader;
import com.installshield.archive.index.ArchiveIndexWriter;
import com.installshield.boot.AssemblyInf;
import com.installshield.boot.SetupCache;
import com.installshield.boot.streamhandler.ArchiveURLStreamHandler;
import com.installshield.build.BuildSupport;
import com.installshield.database.ConnectionManager;
import com.installshield.product.Product;
import com.installshield.product.ProductComponent;
import com.installshield.product.ProductTree;
import com.installshield.product.RequiredAssembly;
import com.installshield.product.TestProductHome;
import com.installshield.product.actions.Files;
import com.installshield.product.service.product.ProductService;
import com.installshield.product.service.product.ProductServiceUtils;
import com.installshield.product.service.registry.PureJavaRegistryServiceImpl;
import com.installshield.product.service.registry.RegistryService;
import com.installshield.qjml.QJML;
import com.installshield.util.FileUtils;
import com.installshield.util.MD5;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.service.AsynchronousOperation;
import com.installshield.wizard.service.ServiceDef;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.ServicesDefinition;
import com.installshield.wizard.service.WizardServices;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Writes the assembly SHARED from its product definition, adds it to
 * installers (embedded and spanned) through the required assembly of their
 * products, and runs them as the launcher does: the assembly is installed
 * with the first product, shared by the second, and uninstalled with the last
 * product requiring it.
 */
public class AssemblyWriterTest {
    /**
     * A new temporary folder for each test; the assembly, installers, install locations and vpd
     * data all go below it, so tests never meet each other's files.
     */
    private File dir;
    /**
     * The location every RequiredAssembly gives SHARED, so all installers of one test install into
     * the same folder; that is what lets the second product find SHARED already installed.
     */
    private File shared;
    /**
     * The Files action from the latest writeAssembly; after its build, its first resource index
     * names the content of shared.txt, which later tests look up. It is null until writeAssembly
     * runs.
     */
    private Files sharedFiles;

    @Before
    public void setUp() throws Exception {
        dir = java.nio.file.Files.createTempDirectory("assemblies").toFile();
        shared = new File(dir, "shared");
    }

    @After
    public void tearDown() {
        // run() stores the setup cache in static state; clearing it keeps one test's install data
        // from leaking into the next.
        SetupCache.setSetupCache(null);
        // Shuts down static connection state left by the wizard services started in the test.
        ConnectionManager.shutdown();
    }

    /**
     * A wizard home of a product definition, with the registry database in
     * the test's folder.
     */
    private static File home(ProductTree tree) throws Exception {
        File home = new TestProductHome().write(tree);
        File xml = new File(home, "res/services.xml");
        ServicesDefinition services = (ServicesDefinition)QJML.read(xml.toURI().toURL(), ServicesDefinition.class);
        // Adds a registry service with the pure Java implementation to the home's services.xml and
        // writes it back, so installers built from this home can record and look up installed
        // software objects.
        services.putServiceDef(new ServiceDef("registryService", RegistryService.class.getName(), PureJavaRegistryServiceImpl.class.getName()));
        QJML.write(services, ServicesDefinition.class, xml.getPath());
        return home;
    }

    /**
     * The definitions of a home: wizard.inf and the definitions below res.
     */
    private static final ArchiveFilter DEFINITIONS = new ArchiveFilter() {
        public boolean filter(ArchiveEntry entry, ResourceWriterFactory factory) {
            // Separators are normalised first, so the checks below match on any platform.
            String name = entry.getName().replace(File.separatorChar, '/');
            // && binds tighter than ||, so this accepts wizard.inf or any res/ entry ending in
            // .xml: "res/product.xml" passes, while "res/md5/…" and "wizard.inf.bak" do not.
            return name.equals("wizard.inf") || name.startsWith("res/") && name.endsWith(".xml");
        }
    };

    /**
     * Writes SHARED 1 below the root: a product whose component installs
     * shared.txt, by default in the test's folder "default".
     */
    private String writeAssembly(File root) throws Exception {
        File content = new File(dir, "shared.txt");
        // The MD5 entry name in the first test is derived from these same bytes, so the two must
        // stay in step.
        java.nio.file.Files.write(content.toPath(), "shared".getBytes());
        Product product = new Product();
        product.setBeanId("shared");
        product.setKey(TestProductHome.key("SHARED", "1"));
        product.setInstallLocation(new File(dir, "default").getPath());
        ProductTree tree = new ProductTree(product);
        // With the uninstaller archive off, no uninstaller is written for the assembly.
        tree.getUninstallerArchive().setActive(false);
        ProductComponent core = new ProductComponent();
        core.setBeanId("core");
        core.setKey(TestProductHome.key("SHARED.CORE", "1"));
        tree.add(product, core);
        sharedFiles = new Files();
        sharedFiles.setSource(content.getPath());
        tree.add(core, sharedFiles);

        AssemblyWriter writer = new AssemblyWriter("SHARED", "1", "Shared", 0, 0, true, root.getPath(), "res", "",
            new ArchiveIndexWriter(), true, "en", null, null);
        // Building the action through a BuildSupport that wraps the writer puts shared.txt into
        // the assembly and gives sharedFiles the resource indexes read later.
        sharedFiles.build(new BuildSupport(null, writer, new ServicesDefinition(), null));
        // Only the definitions that DEFINITIONS accepts are copied from the home.
        writer.putArchive(home(tree).getPath(), DEFINITIONS);
        writer.write();
        // The first test expects root/SHARED/1/assembly.dat here, next to a ProductRef.inf.
        return writer.getArchiveFileName();
    }

    /**
     * Writes the installer of product uid, which requires SHARED in the
     * test's folder "shared", with the assembly added spanned or embedded.
     */
    private String writeInstaller(String uid, String assembly, boolean spanned) throws Exception {
        Product product = new Product();
        product.setBeanId(uid);
        product.setKey(TestProductHome.key(uid, "1"));
        product.setInstallLocation(new File(dir, uid).getPath());
        ProductTree tree = new ProductTree(product);
        tree.getUninstallerArchive().setActive(false);
        RequiredAssembly ra = new RequiredAssembly();
        ra.setBeanId("shared");
        ra.setKey(TestProductHome.key("SHARED", "1"));
        ra.setLocation(shared.getPath());
        // The source may be null, as for LONELY; building still reports no errors, and the
        // installer then holds no assembly.
        ra.setSource(assembly);
        tree.add(product, ra);

        String out = new File(dir, uid + " installer").getPath();
        ArchiveTypeInfo type = new ArchiveTypeInfo("setup.jar");
        // Spanned uses the suite writer, cast to the common base type; embedded uses the plain
        // install writer. Every other argument is the same.
        AbstractInstallWriter writer = spanned
            ? (AbstractInstallWriter)ArchiveWriterFactory.createSuiteInstallWriter(null, out, uid, "res", uid, "", "1", 0, 0, "en", "en", null, null, null, type)
            : ArchiveWriterFactory.createInstallWriter(null, out, uid, "res", uid, "", "1", 0, 0, "en", "en", null, null, null, type);
        BuildSupport support = new BuildSupport(null, writer, new ServicesDefinition(), null);
        // Building the required assembly is the step that adds the assembly archive to this
        // writer.
        ra.build(support);
        assertEquals(0, support.getErrorCount());
        writer.putArchive(home(tree).getPath(), DEFINITIONS);
        writer.write();
        return writer.getArchiveFileName();
    }

    /**
     * Starts an installer as the launcher does and returns its services.
     */
    private WizardServices run(String archive, String uid) throws Exception {
        // Follows run.main: the archive's parent stands in for the wizard home's parent, and the
        // root's install data is the archive itself.
        SetupCache cache = new SetupCache(archive, new File(archive).getParent());
        cache.putInstallDataFileName(uid, "1", archive);
        SetupCache.setSetupCache(cache);
        Wizard wizard = Wizard.loadWizard(archive, new String[0]);
        // Points the wizard's vpd location into the test folder, so registry state stays below
        // dir.
        wizard.setVpdLocation(new File(dir, "vpd").getPath());
        // Property values are set up before the services are handed out.
        Wizard.initializeWizardPropertyValues(wizard);
        return wizard.getServices();
    }

    /**
     * Reads the whole stream as UTF-8 and closes it in finally, even when the read fails.
     */
    private static String read(InputStream in) throws IOException {
        try {
            return new String(FileUtils.readFully(in), "UTF-8");
        } finally {
            in.close();
        }
    }

    @Test
    public void anAssemblyAddedEmbeddedOrSpannedHasItsResourcesFound() throws Exception {
        String assembly = writeAssembly(new File(dir, "root"));
        assertEquals(new File(dir, "root/SHARED/1/assembly.dat").getPath(), assembly);
        assertEquals("SHARED", AssemblyInf.createAssemblyInf(assembly).getAssemblyUUID());
        assertEquals("1", AssemblyInf.createAssemblyInf(assembly).getAssemblyVersion());
        assertTrue(new File(dir, "root/SHARED/1/ProductRef.inf").isFile());
        // Resources are stored as "res/md5/" followed by the hex MD5 of their bytes, here the six
        // bytes of "shared".
        String md5 = "res/md5/" + MD5.toHex(java.security.MessageDigest.getInstance("MD5").digest("shared".getBytes()));
        ZipFile zip = new ZipFile(assembly);
        assertNotNull(zip.getEntry(md5));
        assertNotNull(zip.getEntry("res/product.xml"));
        zip.close();

        String embedded = writeInstaller("EMBEDDED", assembly, false);
        zip = new ZipFile(embedded);
        // Embedded: the assembly's entries, the MD5 resource among them, are copied under
        // install/SHARED/1/, with no resource.map.
        assertNotNull(zip.getEntry("install/SHARED/1/" + md5));
        assertNull(zip.getEntry("install/SHARED/1/resource.map"));
        zip.close();
        String spanned = writeInstaller("SPANNED", assembly, true);
        zip = new ZipFile(spanned);
        // Spanned: the MD5 resource sits at the installer's root, and
        // install/SHARED/1/resource.map records it instead.
        assertNotNull(zip.getEntry(md5));
        assertNotNull(zip.getEntry("install/SHARED/1/resource.map"));
        zip.close();

        String[][] installers = {{embedded, "EMBEDDED"}, {spanned, "SPANNED"}};
        for (int i = 0; i < installers.length; i++) {
            WizardServices services = run(installers[i][0], installers[i][1]);
            RequiredAssembly ra = ((ProductService)services.getService("productService")).getRequiredAssemblies("/product.xml")[0];
            String source = ProductServiceUtils.getRequiredAssemblySource(ra, services);
            // At run time the assembly has install data of its own, separate from the installer.
            assertFalse(source.equals(installers[i][0]));
            // the assembly's filtered install data holds none of its resources: they are found in the installer
            zip = new ZipFile(source);
            // That install data holds no copy of the resource, so the lookup below succeeds only
            // through the installer.
            assertNull(zip.getEntry(md5));
            zip.close();
            WizardServices assemblyServices = services.getWizardServices(source);
            // The first argument names the failing installer in the assertion message.
            assertEquals(installers[i][1], "shared", read(assemblyServices.getIndexedResource(sharedFiles.getResourceIndexes()[0]).openStream()));
        }
    }

    @Test
    public void anEmbeddedAssemblyIsLeftClosedAndItsMediaMapHoldsItsEntries() throws Exception {
        String assembly = writeAssembly(new File(dir, "root"));
        InstallWriter writer = ArchiveWriterFactory.createInstallWriter(null, new File(dir, "installer").getPath(), "P", "res", "P", "", "1",
            0, 0, "en", "en", null, null, null, new ArchiveTypeInfo("setup.jar"));
        // Reading the assembly here starts services of its own.
        writer.putAssembly(assembly);
        // the services that read it are shut down: its archive is not kept open
        java.lang.reflect.Field open = ArchiveURLStreamHandler.class.getDeclaredField("archives");
        open.setAccessible(true);
        assertFalse(((java.util.Hashtable)open.get(null)).containsKey(new File(assembly).getCanonicalPath()));
        writer.write();
        ZipFile zip = new ZipFile(writer.getArchiveFileName());
        int index = sharedFiles.getResourceIndexes()[0];
        // media.map maps the resource index to the entry number that holds it in the installer;
        // here the index maps to itself.
        assertEquals(index, new ArchiveIndexMapReader(zip.getInputStream(zip.getEntry("install/SHARED/1/media.map"))).getMappedEntryNumber(index));
        zip.close();
    }

    @Test
    public void aSharedAssemblyIsInstalledOnceAndStaysWhileAProductRequiresIt() throws Exception {
        String assembly = writeAssembly(new File(dir, "root"));
        // The first installer is spanned and the second embedded, so sharing is exercised across
        // both layouts.
        String first = writeInstaller("FIRST", assembly, true);
        String second = writeInstaller("SECOND", assembly, false);
        File installed = new File(shared, "shared.txt");

        WizardServices services = run(first, "FIRST");
        ProductService firstPs = (ProductService)services.getService("productService");
        RegistryService registry = (RegistryService)services.getService("registryService");
        assertEquals("SHARED", firstPs.getRequiredAssemblies("/product.xml")[0].getUID());
        // Nothing is installed before installProduct runs.
        assertEquals(0, firstPs.getInstalledAssemblies().length);
        // installProduct returns 0 here, and the assembly's file lands in the shared location.
        assertEquals(new Integer(0), firstPs.installProduct("/product.xml", new AsynchronousOperation(), 1, 1));
        assertEquals("shared", FileUtils.readTextFromFile(installed.getPath(), null));
        assertEquals(1, firstPs.getInstalledAssemblies().length);
        assertEquals(shared.getPath(), registry.getSoftwareObjects("SHARED")[0].getInstallLocation());

        // the second product finds it installed and shares it
        ProductService secondPs = (ProductService)run(second, "SECOND").getService("productService");
        assertEquals(new Integer(0), secondPs.installProduct("/product.xml", new AsynchronousOperation(), 1, 1));
        // The second install adds no new SHARED object; the existing one gains a second dependent.
        assertEquals(1, registry.getSoftwareObjects("SHARED").length);
        assertEquals(2, registry.getDependentSoftwareObjects(registry.getSoftwareObjects("SHARED")[0].getKey()).length);
        // While FIRST still depends on SHARED, uninstalling SECOND would take no assembly with it.
        assertEquals(0, secondPs.getAllAssembliesToUninstall("/product.xml").length);

        // Removing FIRST leaves the file and the SHARED object in place, and SECOND becomes the
        // product that would take SHARED along.
        firstPs.uninstallProduct("/product.xml", new AsynchronousOperation());
        assertEquals(0, registry.getSoftwareObjects("FIRST").length);
        assertTrue(installed.isFile());
        assertEquals(1, registry.getSoftwareObjects("SHARED").length);
        assertEquals(1, secondPs.getAllAssembliesToUninstall("/product.xml").length);

        // the last product requiring it takes it along
        secondPs.uninstallProduct("/product.xml", new AsynchronousOperation());
        // Uninstalling the last dependent removes the file and the registry objects of the
        // assembly and its component.
        assertFalse(installed.exists());
        assertEquals(0, registry.getSoftwareObjects("SHARED").length);
        assertEquals(0, registry.getSoftwareObjects("SHARED.CORE").length);
    }

    @Test
    public void aDuplicateOrMissingAssemblyIsRefused() throws Exception {
        String assembly = writeAssembly(new File(dir, "root"));
        InstallWriter writer = ArchiveWriterFactory.createInstallWriter(null, new File(dir, "installer").getPath(), "P", "res", "P", "", "1",
            0, 0, "en", "en", null, null, null, new ArchiveTypeInfo("setup.jar"));
        writer.putAssembly(assembly);
        try {
            writer.putAssembly(assembly);
            fail("added twice");
        } catch (IOException e) {
            // Duplicates are detected by UUID and version, and the message names both.
            assertEquals("assembly already added to archive: uuid = SHARED; version = 1", e.getMessage());
        }
        String missing = new File(dir, "none/assembly.dat").getPath();
        try {
            writer.putAssembly(missing);
            fail("added");
        } catch (IOException e) {
            // A source that does not exist fails with its path quoted in the message.
            assertEquals("invalid assembly: source \"" + missing + "\" does not exist", e.getMessage());
        }

        // at run time a product whose assembly is neither installed nor held by its installer is not installed
        String installer = writeInstaller("LONELY", null, false);
        ProductService ps = (ProductService)run(installer, "LONELY").getService("productService");
        try {
            ps.installProduct("/product.xml", new AsynchronousOperation(), 1, 1);
            fail("installed");
        } catch (ServiceException e) {
            // The install fails with ServiceException error code 305.
            assertEquals(305, e.getErrorCode());
        }
        // The product's install location is never created.
        assertFalse(new File(dir, "LONELY").exists());
    }
}
