/*
 * Builds, updates and removes an uninstaller for an installed product as a product action. It
 * writes a class archive (assembly.dat) and a resource archive holding the serialized product
 * definition, and for the data-and-engine type also a bootstrap jar, run.inf and a local engine
 * with its libraries and extensions. install and uninstall pick a path from two facts: whether
 * assembly.dat exists, and the new and previous uninstaller types. The paths are a fresh build, a
 * rewrite of the archives through temporary files, switching the engine parts on or off, or
 * scheduling everything for deletion on exit. All archives go through UninstallerArchiveWriter,
 * which copies source archives through ArchiveFilter classes that drop installer-only entries,
 * apply exclusions and move names between resource ids. Created paths are collected in
 * installedFiles for later deletion, and getRequiredBytes estimates disk use once and caches it.
 */
package com.installshield.product.actions;

import com.installshield.archive.AllArchiveFilter;
import com.installshield.archive.ArchiveEntry;
import com.installshield.archive.ArchiveFilter;
import com.installshield.archive.ArchiveReader;
import com.installshield.archive.ArchiveResourceWriterFactory;
import com.installshield.archive.ArchiveWriter;
import com.installshield.archive.ArchiveWriterEntry;
import com.installshield.archive.ArchiveWriterOutputStream;
import com.installshield.archive.ArchiveWriterZipOutputStream;
import com.installshield.archive.ResourceReaderFactory;
import com.installshield.archive.ResourceWriterFactory;
import com.installshield.archive.StandardResourceReaderFactory;
import com.installshield.boot.BootInf;
import com.installshield.boot.CoreFileUtils;
import com.installshield.boot.CoreURLUtils;
import com.installshield.boot.CoreZipUtils;
import com.installshield.boot.EngineUtils;
import com.installshield.boot.SetupCache;
import com.installshield.exception.UnexpectedException;
import com.installshield.product.Locatable;
import com.installshield.product.Product;
import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.ProductException;
import com.installshield.product.ProductTree;
import com.installshield.product.RequiredBytesTable;
import com.installshield.product.SoftwareObject;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.product.service.registry.RegistryService;
import com.installshield.qjml.QJML;
import com.installshield.util.CommandLineTokenizer;
import com.installshield.util.FileUtils;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.rex.RegExprSyntaxException;
import com.installshield.util.rex.Rex;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardInf;
import com.installshield.wizard.WizardLoader;
import com.installshield.wizard.WizardTree;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.ServicesDefinition;
import com.installshield.wizard.service.WizardLog;
import com.installshield.wizard.service.WizardServicesImpl;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizard.service.system.SystemUtilService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
* The <code>UninstallerArchive</code> is a product action that
* instructs the product to build an uninstaller for the product.
*/

public class UninstallerArchive extends ProductAction implements Locatable {
    /**
     * Indicates that there is no uninstaller type.
     */
    public static final int UNINSTALLER_TYPE_NONE = -1;

   /**
     * The uninstaller contains only the uninstallation data; no engine is installed with it.
     */
    public static final int UNINSTALLER_TYPE_DATA_ONLY = 0;

    /**
     * The uninstaller contains the uninstallation data and the engine.
     */
    public static final int UNINSTALLER_TYPE_DATA_AND_ENGINE = 1;

    /**
     * These resource paths are joined with a resource id by
     * UninstallerFilterUtils.createResourcePath, so with id "inst" the services definition is
     * compared as "/inst/services.xml"; WIZARD_INF alone is compared at the archive root without
     * any id.
     */
    protected static final String SERVICES_DEF = "/services.xml";
    protected static final String WIZARD_INF = "/wizard.inf";
    protected static final String WIZARD_DEF = "/wizard.xml";
    protected static final String WIZARDTREE_DEF = "/wizardTree.xml";
    protected static final String PRODUCT_DEF = "/product.xml";
    /**
     * The create filters drop the index entry and the md5 folder; the md5 name is matched as a
     * prefix, so every entry under that folder is dropped too.
     */
    protected static final String ARCHIVE_INDEX_NAME = "index";
    protected static final String MD5_FOLDER_NAME = "md5";

    // estimated size of the resource archive
    private static final long RESOURCE_ARCHIVE_DEFAULT_SIZE = 100000;

    // current estimate of jar compression ratio
    private static final double DEFAULT_COMPRESSION_ESTIMATE = .7;

    /**
     * Resolved against the product by getAbsoluteInstallLocation; setInstallLocation stores null
     * for a blank value, and toString then leaves the folder out.
     */
    private String installLocation = "_uninst";
    private String archiveName = "uninstall.jar";
    private String resourcesFileName = "uninstall.dat";
    /**
     * These lists keep insertion order and the put methods skip duplicates; the set methods
     * replace them wholesale and keep any duplicates present in the given array.
     */
    private List resourceExclusions = new ArrayList();
    private List classUpdateExclusions = new ArrayList();
    /**
     * Paths recorded while archives are written and directories are created; deleteUninstaller
     * schedules each one for deletion on exit.
     */
    private List installedFiles = new ArrayList();
    private String uninstallerWizardId = null;
    private String uninstallerResId = "uninstaller";
    private String uninstallerWizard = null;
    private String uninstallerWizardTree = null;
    /**
     * -1 marks the size as not yet computed; getRequiredBytes fills it on its first call and
     * returns the cached value afterwards, whatever type arguments later calls pass.
     */
    private long uninstallerSize = -1;
    private String uninstallResources = null;
    /**
     * Created lazily by getSharedUninstCache and reused, so the engine jar, library and extension
     * locations of the uninstaller all come from one cache.
     */
    private SetupCache uninstCache = null;

    /**
     * @param builder For internal use.
     */
	public void build(ProductBuilderSupport builder) {
        // Each helper class is registered with the builder so it is packaged with the product.
        try {
		    // request the required service
		    builder.putRequiredService("registryService");
            // ...and the required classes
            builder.putClass(UninstallerFilterUtils.class.getName());
            builder.putClass(UpdateUninstallerResourcesFilter.class.getName());
            builder.putClass(UpdateUninstallerClassesFilter.class.getName());
            builder.putClass(AbstractCreateUninstallerFilter.class.getName());
            builder.putClass(CreateUninstallerFilter.class.getName());
            builder.putClass(CreateInactiveUninstallerFilter.class.getName());
            builder.putClass(UninstallerArchiveWriter.class.getName());
            builder.putClass(UninstallerArchiveWriterOutputStream.class.getName());
	    } catch (Exception e) { logEvent(this, "err", e); }
	}

    /**
     * Writes the two archives every uninstaller has: the class archive under the assembly archive
     * name and the resource archive, both in the absolute install location. Any exception is
     * logged to the action and to this object and not rethrown, so install carries on. A failure
     * while writing the class archive skips the resource archive.
     */
    private void createAssemblyArchives(ProductActionSupport action) {
        try {
            // form the assembly archive
            String absInstallLocation = getAbsoluteInstallLocation();
            String resourceArchive = CoreFileUtils.createFileName(absInstallLocation, getResourcesFileName());
            String assemblyArchive = CoreFileUtils.createFileName(absInstallLocation, getAssemblyArchiveName());

            // log the assembly class and resource archives as installed files
            putInstalledFile(assemblyArchive);
            // Both paths are recorded before either writer runs, so they stay in the
            // installed-files list even when writing fails part way.
            putInstalledFile(resourceArchive);

            String wizardServiceId = getServices().getId();
            String uninstResId = getUninstallerResId();
            // Built from the running services definition; createClassWriter replaces its resource
            // locations before writing it into the archive.
            ServicesDefinition defService = new ServicesDefinition(((WizardServicesImpl)getServices()).getServicesDefinition());
            UninstallerArchiveWriter assemblyArchiveWriter = createClassWriter(assemblyArchive, wizardServiceId, uninstResId, defService);
            assemblyArchiveWriter.write();
            // close has to follow write: it finishes the zip stream and closes the reader factory
            // the writer read its sources through.
            assemblyArchiveWriter.close();

            // create the resource archive
            UninstallerArchiveWriter resArchiveWriter = createResourceWriter(resourceArchive, uninstResId);
            resArchiveWriter.write();
            resArchiveWriter.close();
        } catch (Exception e) {
            action.logEvent(this, "err", e);
            logEvent(this, "err", e);
        }
    }

    /**
     * Builds a boot descriptor for the uninstaller from the root product's UID and version, with
     * Wizard as start class and an empty install resource path. The engine-archive methods pass
     * the parent of the unresolved VPD location and "." as the two locations; getNewEngineSize
     * passes the uninstaller folder for both, only to measure the serialized size. Null library or
     * extension arrays add no jars.
     */
    protected BootInf createBootInf(String engineLocation, String rootDataLocation, String[] libraryJars, String[] extensionJars) {
        // The tree root must be a Product, since it is cast directly to read its key.
        SoftwareObjectKey objKey = ((Product) getProductTree().getRoot()).getKey();
        String rootUID = objKey.getUID();
        String rootVersion = objKey.getVersion().toString();

        BootInf bootInf = new BootInf();
        // Revisit: put these in a constant somewhere
        bootInf.setStartClass(Wizard.class.getName());
        bootInf.setEngineVersion("1.0");
        bootInf.setRootUUID(rootUID);
        bootInf.setRootVersion(rootVersion);
        bootInf.setEngineLocation(engineLocation);
        bootInf.setRootDataLocation(rootDataLocation);
        bootInf.setInstallResourcePath("");

        if (libraryJars != null) { for (int i = 0; i < libraryJars.length; i++) { bootInf.addLibraryJar(libraryJars[i]); } }
        if (extensionJars != null) { for (int i = 0; i < extensionJars.length; i++) { bootInf.addExtensionJar(extensionJars[i]); } }

        return bootInf;
    }


    /**
     * Creates the bootstrap jar: a manifest, then the running setup archive minus entries under
     * the current boot descriptor's install resource path. The caller still has to call write and
     * close.
     */
    private UninstallerArchiveWriter createBootstrapWriter(String archiveFileName, SetupCache setupCache, BootInf bootInf) throws IOException {
        UninstallerArchiveWriter uninstFolderBootstrapWriter = new UninstallerArchiveWriter(archiveFileName, uninstallerResId);
        uninstFolderBootstrapWriter.putClassResource(createManifest(), "META-INF/MANIFEST.MF");
        ArchiveFilter bootstrapFilter = new CreateBootstrapFilter(bootInf.getInstallResourcePath());
        uninstFolderBootstrapWriter.putArchive(setupCache.getArchive(), bootstrapFilter);
        // an engine run from a class folder takes the rest of its class path along
        if (new File(setupCache.getArchive()).isDirectory()) {
            // Each class path entry that exists is copied through the same filter; entries that no
            // longer exist are skipped instead of failing the write.
            String[] classPath = System.getProperty("java.class.path").split(File.pathSeparator);
            for (int i = 0; i < classPath.length; i++)
                if (new File(classPath[i]).exists()) uninstFolderBootstrapWriter.putArchive(classPath[i], bootstrapFilter);
        }
        return uninstFolderBootstrapWriter;
    }

    /**
     * Protected so a subclass can supply another filter for the class archive; the default drops
     * installer-only definitions and excluded resources and strips the installer's id from the
     * names of the resources it keeps.
     */
    protected ArchiveFilter createClassArchiveFilter(String serviceId, String uninstallerResId) {
        return new CreateUninstallerFilter(serviceId, uninstallerResId, WIZARD_INF, WIZARD_DEF, WIZARDTREE_DEF, this, PRODUCT_DEF, SERVICES_DEF, ARCHIVE_INDEX_NAME, MD5_FOLDER_NAME);
    }

    /**
     * Assembles the uninstaller class archive. The wizard and wizard tree digests come from the
     * configured uninstaller resources. The services digest is computed only after the resource
     * locations are rewritten, so it covers the definition actually written. wizard.inf is added
     * last, once all three digests are set.
     */
    private UninstallerArchiveWriter createClassWriter(String archiveName, String wizardServiceId, String uninstResId, ServicesDefinition defService) throws IOException {
        UninstallerArchiveWriter uninstFolderWriter = new UninstallerArchiveWriter(archiveName, uninstResId);
        uninstFolderWriter.putClassResource(createManifest(), "META-INF/MANIFEST.MF");

        WizardInf wizardInf = createWizardInf(uninstResId);

        wizardInf.setWizardDigest(QJML.createDigest(getResource(getUninstallerWizard()), Wizard.class, Wizard.class.getName().getBytes()));
        wizardInf.setWizardTreeDigest(QJML.createDigest(getResource(getUninstallerWizardTree()), WizardTree.class, WizardTree.class.getName().getBytes()));

        // get everything from class archive
        uninstFolderWriter.putArchive(getServices().getHome(), createClassArchiveFilter(wizardServiceId, uninstResId));

        // add properties immediately to uninstaller archive, no filter
        defService.removeAllResourceLocations();
        // After all inherited locations are removed this is the only resource location; with
        // defaults it is "uninstall.dat+/uninstaller", the uninstaller id inside the resource
        // archive.
        defService.putResourceLocation(getResourcesFileName() + "+/" + uninstResId);
        uninstFolderWriter.putDefinition(defService, ServicesDefinition.class, SERVICES_DEF);

        wizardInf.setServicesDigest(QJML.createDigest(defService, ServicesDefinition.class, ServicesDefinition.class.getName().getBytes()));

        // add the wizard inf
        uninstFolderWriter.putClassResource(wizardInf.getInputStream(), WIZARD_INF);
        return uninstFolderWriter;
    }

    /**
     * Installs the data-and-engine parts into the uninstaller folder: the bootstrap jar, a local
     * engine jar, its libraries and extensions, and run.inf. Every exception is logged to the
     * action and to this object and swallowed, so install continues.
     */
    private void createEngineArchives(ProductActionSupport action) {
        try {
            // prepare for writing run.inf and uninstaller engine
            String absInstallLocation = getAbsoluteInstallLocation();
            // The uninstaller cache decides where the engine, libraries and extensions go, while
            // the running setup cache and boot descriptor supply what is copied.
            SetupCache uninstSetupCache = getSharedUninstCache();
            SetupCache setupCache = SetupCache.getSetupCache();
            BootInf bootInf = Wizard.getBootstrapInfo().getBootInf();
            String uninstBootstrapName = CoreFileUtils.createFileName(absInstallLocation, getArchiveName());
            String uninstallerEngineJar = uninstSetupCache.getEngineJar();
            String uninstallerBootFile = CoreFileUtils.createFileName(absInstallLocation, "run.inf");

            // log the bootstrap archive and uninstaller boot inf as installed files
            putInstalledFile(uninstBootstrapName);
            putInstalledFile(uninstallerBootFile);

            // create the uninstaller in the uninstaller folder
            UninstallerArchiveWriter uninstFolderBootstrapWriter = createBootstrapWriter(uninstBootstrapName, setupCache, bootInf);
            uninstFolderBootstrapWriter.write();
            uninstFolderBootstrapWriter.close();

            // install the uninstaller engine
    	    // Ensure that uninstallerEngineJar exists as a valid path
    	    createParentDirectories(uninstallerEngineJar);

            // An engine update version that is missing or not a decimal integer falls back to 0:
            // "3" gives 3, "3a" or null gives 0.
            int engineVersion = 0;
            try { engineVersion = Integer.parseInt(bootInf.getEngineUpdateVersion()); }
            catch (Exception e) { engineVersion = 0; }
            // Hands the running engine home, engine version, update version and engine jar name to
            // EngineUtils, with the uninstaller cache's engine jar as the target; its parent
            // directories were created and recorded just before.
            EngineUtils.installCentralizedEngine(setupCache.getEngineHome(), bootInf.getEngineVersion(), engineVersion, FileUtils.getName(setupCache.getEngineJar()), false, uninstallerEngineJar);

            // Only libraries and extensions that installed without an IOException come back, so
            // run.inf lists just those.
            String[] libraries = installLibraries(setupCache.getLibraryHome(), bootInf, uninstSetupCache);
            String[] extensions = installExtensions(setupCache.getEngineExtensionHome(), bootInf, uninstSetupCache);

            // create BootInf with the selected libraries and extensions
            FileService fileService = (FileService) getService("fileService");
            RegistryService registryService = (RegistryService) getService("registryService");
            // run.inf gets the parent of the unresolved VPD location as engine location and "." as
            // root data location.
            String vpdLocation = registryService.getUnresolvedVPDLocation();
            String vpdPath = CoreFileUtils.getParent(vpdLocation);
            BootInf newBootInf = createBootInf(vpdPath, ".", libraries, extensions);
            // run.inf is written to a temporary file first and then copied over the target with
            // overwrite enabled, so an existing run.inf is replaced.
            String tempBootFile = createTempRunInf(newBootInf, libraries, extensions);

            // put newly modified bootinf in the uninstaller folder
            fileService.copyFile(tempBootFile, uninstallerBootFile, true);
        } catch (Exception e) {
            action.logEvent(this, "err", e);
            logEvent(this, "err", e);
        }
    }

    /**
     * Used only for the size estimate in getRequiredBytes: its filter approves entries without
     * assigning writers, and getFilteredArchiveSize only sums what it approves.
     */
    protected ArchiveFilter createInactiveUninstallerFilter(String uninstEngWizardServiceID) {
        return new CreateInactiveUninstallerFilter(uninstEngWizardServiceID, WIZARD_INF, WIZARD_DEF, WIZARDTREE_DEF, this, PRODUCT_DEF, SERVICES_DEF, ARCHIVE_INDEX_NAME, MD5_FOLDER_NAME);
    }

    /**
     * Every archive gets a fresh manifest stream from Wizard.createManifest, which the writers
     * store as META-INF/MANIFEST.MF.
     */
    private InputStream createManifest() throws IOException {
        return Wizard.createManifest().getInputStream();
    }

    /**
     * Creates the missing ancestors of path and records each directory that
     * CoreFileUtils.createDirs reports as created, so uninstalling removes those directories along
     * with the files.
     */
    void createParentDirectories(String path) throws IOException {
        File file = new File(path);
        File parent = new File(file.getParent());
        String[] created = CoreFileUtils.createDirs(parent);
        for (int i = 0; i < created.length; i++)
            putInstalledFile(created[i]);
    }

    /**
     * Resource archive contents: the whole archive named by uninstallResources when it is set and
     * not blank, then the product definition from writeDefinition. Protected so subclasses can
     * change the contents.
     */
    protected UninstallerArchiveWriter createResourceWriter(String archiveName, String uninstResId) throws IOException {
        UninstallerArchiveWriter resourceWriter = new UninstallerArchiveWriter(archiveName, uninstResId);
        String uninstallResources = getUninstallResources();
        if (uninstallResources != null && uninstallResources.trim().length() > 0) resourceWriter.putArchive(uninstallResources, new AllArchiveFilter());
        writeDefinition(resourceWriter);
        return resourceWriter;
    }

    /**
     * The output stream is closed in finally, so a failed write still releases the file; the
     * temporary path is returned for the caller to copy.
     */
    private String createTempRunInf(BootInf runInf, String[] libraries, String[] extensions) throws IOException {
        String filename = CoreFileUtils.createTempFile();

        FileOutputStream fout = null;
        try { fout = new FileOutputStream(filename); runInf.write(fout); }
        finally { CoreFileUtils.close(fout); }
        return filename;
    }


    /**
     * Builds a setup cache rooted at vpdPath for both roots with engine version "1.0"; callers
     * only read paths from it.
     */
    private SetupCache createUninstallerSetupCache(String vpdPath) {
        return SetupCache.createTestSetupCache(vpdPath, vpdPath, "1.0", null, null, null);
    }

    /**
     * The WizardInf is built from the WizardLoader class name bytes and carries the resource id
     * the uninstaller loads its resources from.
     */
    private WizardInf createWizardInf(String resId) {
        WizardInf wizardInf = new WizardInf( WizardLoader.class.getName().getBytes() );
        wizardInf.setResId(resId);
        return wizardInf;
    }

    /**
     * Schedules the engine base directory of a cache rooted at the uninstaller folder for deletion
     * on exit. install calls it at the end of every update path, after any engine work. A
     * ServiceException only logs a warning.
     */
    private void deleteEngineFromUninstFolder(ProductActionSupport action) {
        try {
            String path = getAbsoluteInstallLocation();
            SetupCache uninstSetupCache = createUninstallerSetupCache(path);

            String uninstEngineFolder = uninstSetupCache.getEngineBasePath();
            SystemUtilService systemUtilService = (SystemUtilService) getService("systemUtilService");
            systemUtilService.deleteDirectoryOnExit(uninstEngineFolder, true);
        } catch (ServiceException e) {
            e.printStackTrace();
            String msg = LocalizedStringResolver.resolve("com.installshield.product.i18n.ProductResources", "PureJavaProductServiceImpl.couldNotDeleteUninstallerEngine");
            action.logEvent(this, "wrn", msg);
            logEvent(this, "wrn", msg);
        }
    }

    /**
     * Removes the uninstaller once the product is fully uninstalled. The resource archive is
     * closed in the services layer and deleted at once. The bootstrap and assembly archives, every
     * recorded installed file and then the folder itself are only scheduled for deletion on exit.
     * The two inner try blocks are independent, so a failure with the resource archive still lets
     * the on-exit deletions be scheduled.
     */
    private void deleteUninstaller(ProductActionSupport action) {
        try {
            String vpdPath = getAbsoluteInstallLocation();
            SetupCache uninstSetupCache = createUninstallerSetupCache(vpdPath);

            // close and delete the resource archive
            try {
                FileService fileService = (FileService) getService("fileService");
                String resourceArchive = CoreFileUtils.createFileName(vpdPath, getResourcesFileName());
                ((WizardServicesImpl) getServices()).closeResourceArchive(resourceArchive);
                fileService.deleteFile(resourceArchive);
            } catch (Exception e) {
                String msg = LocalizedStringResolver.resolve("com.installshield.product.i18n.ProductResources", "PureJavaProductServiceImpl.couldNotDeleteUninstallerResources");
                action.logEvent(this, "wrn", msg);
                logEvent(this, "wrn", msg);
            }
            // delete the uninstaller archives on exit
            try {
                SystemUtilService systemUtilService = (SystemUtilService) getService("systemUtilService");
                String tempNameAssemblyArchive = CoreFileUtils.createFileName(vpdPath, getArchiveName());
                systemUtilService.deleteFileOnExit(tempNameAssemblyArchive);

                String tempAssemblyArchive = CoreFileUtils.createFileName(vpdPath, getAssemblyArchiveName());
                systemUtilService.deleteFileOnExit(tempAssemblyArchive);

                // delete extraneous files on exit
                Iterator it = installedFiles.iterator();
                while (it.hasNext()) {
                    String filename = (String) it.next();
                    logEvent(this, WizardLog.subclassEvent("dbg", "uninstaller"), "attempting to delete " + filename + " on exit");

                    systemUtilService.deleteFileOnExit(filename);
                }

                // delete the uninstaller folder
                systemUtilService.deleteDirectoryOnExit(vpdPath, true);
            } catch (ServiceException e) {
                e.printStackTrace();
                String msg = LocalizedStringResolver.resolve("com.installshield.product.i18n.ProductResources", "PureJavaProductServiceImpl.couldNotDeleteUninstaller");
                action.logEvent(this, "wrn", msg);
                logEvent(this, "wrn", msg);
            }
        } catch (Exception e) {
            // A failure outside the inner blocks logs both the resources warning and the
            // uninstaller warning, since neither step is known to have finished.
            String msg = LocalizedStringResolver.resolve("com.installshield.product.i18n.ProductResources", "PureJavaProductServiceImpl.couldNotDeleteUninstallerResources");
            action.logEvent(this, "wrn", msg);
            logEvent(this, "wrn", msg);
            msg = LocalizedStringResolver.resolve("com.installshield.product.i18n.ProductResources", "PureJavaProductServiceImpl.couldNotDeleteUninstaller");
            action.logEvent(this, "wrn", msg);
            logEvent(this, "wrn", msg);
        }
    }

    /**
     * Ensures the resources for the uninstaller (do this at the top of the install() and uninstall() methods).
     */
    private boolean ensureResources() {
        // The exclusions are joined into one space-delimited string for ensureResources, with an
        // empty first argument; a ServiceException is logged and reported as false, and callers
        // then only warn.
        try { String resourceExclusions = CommandLineTokenizer.createSpaceDelimitedString(getResourceExclusions()); getServices().ensureResources("", resourceExclusions); } 
        catch (ServiceException e) { logEvent(this, "err", e); return false; }
        return true;
    }

    /**
     * The product tree resolves this action's location, turning a relative install location into
     * an absolute one; every archive path in this class is built from it.
     */
    protected String getAbsoluteInstallLocation() {
        return getProductTree().getInstallLocation(this);
    }

    /**
     * Returns the uninstaller archive's name.
     */
    public String getArchiveName() { return archiveName; }

    /**
     * The class archive name is fixed and has no setter; uninstallerExists tests for this file, so
     * its presence marks an existing uninstaller.
     */
    public String getAssemblyArchiveName() { return "assembly.dat"; }
    public String getBootInfName() { return "run.inf"; }

    /**
     * Returns a collection of resources that will be excluded from the updating of the uninstaller's classes.
     */
    public String[] getClassUpdateExclusions() {
        // A new array on each call, so changing it does not affect the stored list.
        String classExclusions[] = new String[classUpdateExclusions.size()];
        classUpdateExclusions.toArray(classExclusions);
        return classExclusions;
    }

    /**
     * This accessor and the two below read from the shared uninstaller cache, so they depend on
     * the registry service lookup in getSharedUninstCache succeeding.
     */
    public String getEngineExtensionHome() {
        return getSharedUninstCache().getEngineExtensionHome();
    }

    public String getEnginePath() {
        return getSharedUninstCache().getEngineJar();
    }

    /**
     * Estimates the compressed size of the entries the filter approves: each uncompressed size
     * times 0.7, rounded, then summed. Entries of 1000 and 3 bytes give 700 + 2 = 702. The reader
     * is closed in finally, and an IOException becomes a ProductException.
     */
    private int getFilteredArchiveSize(String archiveName, ArchiveFilter createFilter) throws ProductException {
        try {
            int archiveSize = 0;
            ArchiveReader archiveReader = new ArchiveReader(archiveName);
            try {
                Enumeration entries = archiveReader.entries(createFilter, null);
    
                double tempSize;
                while (entries.hasMoreElements()) {
                    ArchiveEntry currEntry = (ArchiveEntry) entries.nextElement();
                    tempSize = currEntry.getReader().getSize() * DEFAULT_COMPRESSION_ESTIMATE;
                    archiveSize += Math.round(tempSize);
                }
                return archiveSize;
            } finally {
                archiveReader.close();
            }
        } catch (IOException e) {
            throw new ProductException(e);
        }
    }

    /**
     * Returns the location for the uninstall archive and data.  This string represents a path relative to the
     * product install location.  It can also be an absolute path.
     */
    public String getInstallLocation() { return installLocation; }

    /**
     * Returns all the files and directories that will be removed as a result of uninstalling the
     * product.
     */
    public String[] getInstalledFiles() {
        // A new array on each call; putInstalledFile and removeInstalledFile are the ways to
        // change the list itself.
        String[] files = new String[installedFiles.size()];
        installedFiles.toArray(files);
        return files;
    }

    public String getLibraryHome() {
        return getSharedUninstCache().getLibraryHome();
    }

    /**
     * Estimates the extra size of an engine as one launcher. The launcher is the sum of the
     * default resource archive size, the running engine jar's length, the serialized size of a
     * boot descriptor listing the current non-blank library and extension jars, and the filtered
     * size of the setup archive.
     */
    private long getNewEngineSize(String uninstallerFolder, SetupCache setupCache, BootInf bootInf) throws ProductException {
        long newEngineSize = 0;
        // File.length returns 0 for a missing file, so a missing engine jar only lowers the
        // estimate.
        long launcherSize = RESOURCE_ARCHIVE_DEFAULT_SIZE + (new File(setupCache.getEngineJar())).length();
        List libs = new ArrayList();
        int libCount = bootInf.getLibraryJarCount();
        for (int index = 0; index < libCount; index++) {
            String lib = bootInf.getRelativeLibraryJar(index);
            if (lib != null && lib.trim().length() > 0)
                libs.add(lib);
        }
        String[] libraryJars = new String[libs.size()];
        libs.toArray(libraryJars);
        // The list is cleared and reused to collect the extension jars.
        libs.clear();
        int extCount = bootInf.getExtensionJarCount();
        for (int index = 0; index < extCount; index++) {
            String ext = bootInf.getRelativeExtensionJar(index);
            if (ext != null && ext.trim().length() > 0)
                libs.add(ext);
        }
        String[] extensionJars = new String[libs.size()];
        libs.toArray(extensionJars);
        BootInf newBootInf = createBootInf(uninstallerFolder, uninstallerFolder, libraryJars, extensionJars);

    	try {
    		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
    		// The descriptor is serialized into memory only to count its bytes; nothing is written
    		// to disk.
    		newBootInf.write(outStream);
    		outStream.flush();
    		launcherSize += outStream.toByteArray().length;
    	} catch (IOException e) {
    		throw new ProductException(e);
    	}

        // Uses the same filter as createBootstrapWriter, so the estimate covers the setup archive
        // entries that writer copies.
        launcherSize += getFilteredArchiveSize(setupCache.getArchive(), new CreateBootstrapFilter(bootInf.getInstallResourcePath()));
        newEngineSize += launcherSize;
        return newEngineSize;
    }

    /**
     * This method is no longer used; calling it will throw a <code>ProductException</code>
     */

    public RequiredBytesTable getRequiredBytes() throws ProductException {
        throw new ProductException(601, "method deprecated: call \"install(int, int)\"");
    }

    /**
     * @return A table containing the disk usage of the uninstaller.
     */
    public RequiredBytesTable getRequiredBytes(int uninstallerTypeNewInst, int uninstallerTypePrevInst) throws ProductException {
        // First-call cases. With no previous type or no assembly.dat, a data-only type gives
        // 100000 plus the filtered installer archive, and a data-and-engine type adds
        // getNewEngineSize. An existing uninstaller changing to data-and-engine gives only the
        // engine size, and any other case with an existing uninstaller gives 0.
        String vpdPath = getAbsoluteInstallLocation();
        SetupCache setupCache = SetupCache.getSetupCache();
        BootInf bootInf = Wizard.getBootstrapInfo().getBootInf();

        if (uninstallerSize == -1) {
            uninstallerSize = 0;

            // An uninstaller counts as existing only when a previous type is given and
            // assembly.dat is present; otherwise the size is estimated from scratch.
            if (uninstallerTypePrevInst != UNINSTALLER_TYPE_NONE && uninstallerExists()) {
                // the existing uninstaller is reused; only a newly required engine adds to its size
                if (uninstallerTypeNewInst != uninstallerTypePrevInst && uninstallerTypeNewInst == UNINSTALLER_TYPE_DATA_AND_ENGINE) {
                   uninstallerSize += getNewEngineSize(vpdPath, setupCache, bootInf);
                }
            } else {
                // calculate 'from scratch' uninstaller size

                // size of resource archive
                uninstallerSize += RESOURCE_ARCHIVE_DEFAULT_SIZE;

                // size of engine if uninstaller type 1
                if (uninstallerTypeNewInst == UNINSTALLER_TYPE_DATA_AND_ENGINE) {
                    uninstallerSize += getNewEngineSize(vpdPath, setupCache, bootInf);
                }

                String installingFolderPath = getServices().getHome();
                String wizardServiceId = getServices().getId();
                // The installer's home archive is measured through the inactive filter, which
                // drops installer definitions and excluded resources, as the estimate for the
                // class archive.
                uninstallerSize += getFilteredArchiveSize(installingFolderPath, createInactiveUninstallerFilter(wizardServiceId));
            }
        }

        RequiredBytesTable rbt = new RequiredBytesTable();
        // All bytes are charged to the uninstaller's absolute location.
        rbt.addBytes(vpdPath, uninstallerSize);
        return rbt;
    }

    /**
     * Returns a collection of resources that will be excluded from the uninstaller's resource archive.
     */
    public String[] getResourceExclusions() {
        String exclusions[] = new String[resourceExclusions.size()];
        resourceExclusions.toArray(exclusions);
        return exclusions;
    }

    /**
     * Returns the the uninstaller's resource archive filename.  The resources for the uninstaller
     * will be copied and serialized into this archive.
     */
    public String getResourcesFileName() { return resourcesFileName; }

    /**
     * Lazily creates the uninstaller cache rooted two levels above the VPD file name: for /a/b/c/f
     * the root is /a/b. If the registry service cannot be obtained, the error is logged, null is
     * returned and the next call tries again.
     */
    private SetupCache getSharedUninstCache() {
        if (uninstCache == null) {
        try {
            RegistryService registryService = (RegistryService) getService("registryService");
            String vpdName = registryService.getVpdFileName();

            uninstCache = createUninstallerSetupCache(CoreFileUtils.getParent(CoreFileUtils.getParent(vpdName)));
        } catch (ServiceException e) { logEvent(this, "err", e); }
        }
        return uninstCache;
    }

    /**
     * Returns the path of the archive whose resources are added to the uninstaller's resource archive.
     */
    public String getUninstallResources() { return uninstallResources; }

    /**
     * Returns the resource ID of the uninstaller's resources.
     */

    public String getUninstallerResId() { return uninstallerResId; }

    /**
     * Returns the resource URL of the uninstaller wizard.
     */
    public String getUninstallerWizard() { return uninstallerWizard; }

    /**
     * Returns the ID the uninstaller wizard.
     */
    public String getUninstallerWizardId() { return uninstallerWizardId; }

    /**
     * Returns the resource URL of the uninstaller wizard tree.
     */
    public String getUninstallerWizardTree() { return uninstallerWizardTree; }

    /**
     * This method is no longer used; calling it will throw a <code>ProductException</code>.
     */

    public void install(ProductActionSupport action) throws ProductException {
        throw new ProductException(601, "method deprecated: call \"install(ProductActionSupport, int, int)\"");
    }

    /**
     * Installs the uninstaller.
     * @param action the product action support object.
    * @param uninstallerTypeNewInst uninstaller type to be created/updated/removed ( this installation 'sees' )
    * @param uninstallerTypePrevInst previous installed uninstaller type ( this installation 'sees' ) 
     */
    public void install(ProductActionSupport action, int uninstallerTypeNewInst, int uninstallerTypePrevInst) throws ProductException {
        // Resources that could not be ensured only produce a warning; installation continues.
        if (!ensureResources()) {
            String msg = LocalizedStringResolver.resolve("com.installshield.product.i18n.ProductResources", "Uninstaller.resourcesNotEnsured");
            action.logEvent(this, "wrn", msg);
        }

        // Without assembly.dat a fresh uninstaller is written and the method returns, skipping the
        // update, type-switch and engine clean-up steps below.
        if ( ! uninstallerExists() ) {
            createAssemblyArchives(action);
            if (uninstallerTypeNewInst == UNINSTALLER_TYPE_DATA_AND_ENGINE) createEngineArchives(action);
            return;
        }

        // Resources are refreshed before classes; each rewrites its archive through a temporary
        // file that replaces the installed one, and each failure is only logged.
        updateAssemblyResourceArchive(action);
        updateAssemblyClassArchive(action);
        
        // When a previous type is given and differs from the new one, a previous type of 1 removes
        // run.inf and the bootstrap jar and any other previous type creates the engine parts;
        // otherwise a new type of 1 refreshes them, and a new type of 0 does nothing here.
        if (uninstallerTypePrevInst != UNINSTALLER_TYPE_NONE && uninstallerTypeNewInst != uninstallerTypePrevInst) {
            if (uninstallerTypePrevInst == UNINSTALLER_TYPE_DATA_AND_ENGINE) {
                // the engine was installed before but is no longer wanted
                removeEngineArchives(action);
            } else {
                // the engine was not installed before and is wanted now
                createEngineArchives(action);
            }
        } else if (uninstallerTypeNewInst == UNINSTALLER_TYPE_DATA_AND_ENGINE) {
            // update resources & shared engine
            updateEngineArchives(action);
        }

        // Runs on every update path, whatever the types.
        deleteEngineFromUninstFolder(action);
    }

    /**
     * Installs each extension listed by the running boot descriptor at the path the uninstaller
     * cache gives for it. A failure prints a message, is reported through UnexpectedException and
     * is left out of the result, so the array can be shorter than the descriptor's list.
     */
    private String[] installExtensions(String extHome, BootInf bootInf, SetupCache uninstSetupCache) {
        List newExts = new ArrayList();
        int extCount = bootInf.getExtensionJarCount();
        for (int index = 0; index < extCount; index++) {
            String relativePath = bootInf.getRelativeExtensionJar(index);
            String setupCacheSuppliedPath = uninstSetupCache.getEngineExtensionJar(relativePath);
            try {
                EngineUtils.installEngineExtension(bootInf.getEngineVersion(), extHome, relativePath, setupCacheSuppliedPath);
                newExts.add(relativePath);
            } catch (IOException e) { System.err.println("could not install engine extension (" + relativePath + ")"); UnexpectedException.report(e); }
        }
        String[] selectedExtensions = new String[newExts.size()];
        newExts.toArray(selectedExtensions);
        return selectedExtensions;
    }

    /**
     * Same pattern as installExtensions for libraries: failed libraries are reported and left out
     * of the returned relative paths.
     */
    private String[] installLibraries(String libHome, BootInf bootInf, SetupCache uninstSetupCache) {
        List newLibs = new ArrayList();
        int libCount = bootInf.getLibraryJarCount();
        for (int index = 0; index < libCount; index++) {
            String relativePath = bootInf.getRelativeLibraryJar(index);
            String setupCacheSuppliedPath = uninstSetupCache.getLibraryJar(relativePath);
            try {
                EngineUtils.installEngineLibrary(libHome, relativePath, setupCacheSuppliedPath);
                newLibs.add(relativePath);
            } catch (IOException e) { System.err.println("could not install engine library (" + relativePath + ")"); UnexpectedException.report(e); }
        }
        String[] selectedLibraries = new String[newLibs.size()];
        newLibs.toArray(selectedLibraries);
        return selectedLibraries;
    }

    /**
     * True only when the root software object's status is UNINSTALLED; uninstall deletes the
     * uninstaller only in that case.
     */
    protected boolean isProductUninstalled() {
        SoftwareObject rootFolder = (SoftwareObject) getProductTree().getRoot();
        int installStatus = rootFolder.getInstallStatus();
        return installStatus == SoftwareObject.UNINSTALLED;
    }

    public void logEvent(Object source, String eventType, Object message) {
        super.logEvent(source, eventType, message);
    }

    /**
     * Adds a resource exclusion for the uninstaller class update on install.
     * @param exclusion the excluding expression
     * @see #setClassUpdateExclusions
     * @see #removeClassUpdateExclusion
     * @see #getClassUpdateExclusions
     */
    public void putClassUpdateExclusion(String exclusion) {
        // Duplicate exclusions are ignored; insertion order is kept, and filters test exclusions
        // in that order.
        if (!classUpdateExclusions.contains(exclusion))
            classUpdateExclusions.add(exclusion);
    }

    /**
     * Adds the key of a file that will be removed as a result of uninstalling
     * the product.
     */
    public void putInstalledFile(String file) {
        // A path already present is not added again, so repeated installs do not grow the list.
        if (!installedFiles.contains(file))
            installedFiles.add(file);
    }

    /**
     * Adds a resource exclusion for the uninstaller.
     * @param exclusion the excluding expression
     * @see #setResourceExclusions
     * @see #removeResourceExclusion
     * @see #getResourceExclusions
     */
    public void putResourceExclusion(String exclusion) {
        // Duplicate exclusions are ignored; the filters prefix each one with the installer's
        // resource id before matching.
        if (!resourceExclusions.contains(exclusion))
            resourceExclusions.add(exclusion);
    }

    /**
     * Removes a resource exclusion for the uninstaller class update.
     * @see #getClassUpdateExclusions
     * @see #putClassUpdateExclusion
     * @see #setClassUpdateExclusions
     */
    public void removeClassUpdateExclusion(String exclusion) {
        classUpdateExclusions.remove(exclusion);
    }

    /**
     * Turns a data-and-engine uninstaller into data-only: run.inf is deleted at once if present,
     * and the bootstrap jar is only scheduled for deletion on exit. The local engine directory is
     * not touched here. A ServiceException logs a warning.
     */
    private void removeEngineArchives(ProductActionSupport action) {
        try {
            String absInstallLocation = getAbsoluteInstallLocation();
            String uninstBootstrapName = CoreFileUtils.createFileName(absInstallLocation, getArchiveName());
            String uninstallerBootFile = CoreFileUtils.createFileName(absInstallLocation, "run.inf");

            // remove the run.inf immediately
            FileService fileService = (FileService) getService("fileService");
            if (fileService.fileExists(uninstallerBootFile))
                fileService.deleteFile(uninstallerBootFile);

            // remove the bootstrap archive on exit
            SystemUtilService systemUtilService = (SystemUtilService) getService("systemUtilService");
            systemUtilService.deleteFileOnExit(uninstBootstrapName);
        } catch (ServiceException e) {
            e.printStackTrace();
            String msg = LocalizedStringResolver.resolve("com.installshield.product.i18n.ProductResources", "PureJavaProductServiceImpl.couldNotDeleteUninstallerEngine");
            action.logEvent(this, "wrn", msg);
            logEvent(this, "wrn", msg);
        }
    }

    /**
     * Removes an installed file entry. This file will not be removed when the
     * product is uninstalled.
     */
    public void removeInstalledFile(String file) { installedFiles.remove(file); }

    /**
     * Removes a resource exclusion for the uninstaller.
     * @see #getResourceExclusions
     * @see #putResourceExclusion
     * @see #setResourceExclusions
     */
    public void removeResourceExclusion(String exclusion) { resourceExclusions.remove(exclusion); }

    /**
     * Moves the archive named by the first argument onto the second, overwriting it; the target is
     * closed in the services layer first so it is not held open during the move.
     */
    private void replaceArchive(String oldArchive, String newArchive) throws ServiceException, IOException {
        FileService fileService = (FileService) getServices().getService("fileService");

        // replace the assembly archive with the updated one
        ((WizardServicesImpl)getServices()).closeResourceArchive(newArchive);
        fileService.moveFile(oldArchive, newArchive, true);
    }

    /**
     * Sets the uninstaller archive filename.
     */
    public void setArchiveName(String name) { archiveName = name; }

    /**
     * Sets the exclusions for updating the uninstaller's class archive.
     * @see #putClassUpdateExclusion
     * @see #removeClassUpdateExclusion
     * @see #getClassUpdateExclusions
     */
    public void setClassUpdateExclusions(String[] classExclusions) {
        // Replaces the list wholesale; unlike putClassUpdateExclusion, duplicates in the array are
        // kept.
        classUpdateExclusions.clear();
        for (int i = 0; i < classExclusions.length; i++)
            classUpdateExclusions.add(classExclusions[i]);
    }

    /**
     * Sets the location for the uninstall archive and data.  This string represents a path relative to the
     * product install location.  It can also be an absolute path.
     */
    public void setInstallLocation(String location) {
        // A blank location is stored as null, so toString then returns only the archive name; the
        // argument itself must not be null, since trim is called on it.
        if (location.trim().length() == 0) {
            installLocation = null;
        } else {
            installLocation = location;
        }
    }

    /**
     * Sets the installed files collection for the uninstaller.
     */
    public void setInstalledFiles(String[] files) {
        installedFiles.clear();
        for (int i = 0; i < files.length; i++)
            installedFiles.add(files[i]);
    }

    /**
     * Sets the exclusions list for the uninstaller's resource archive.
     * @see #putResourceExclusion
     * @see #removeResourceExclusion
     * @see #getResourceExclusions
     */
    public void setResourceExclusions(String[] resExclusions) {
        resourceExclusions.clear();
        for (int i = 0; i < resExclusions.length; i++)
            resourceExclusions.add(resExclusions[i]);
    }

    /**
     * Sets the uninstaller's resource archive filename.  This is where the uninstaller resources will be jared.
     */
    public void setResourcesFileName(String name) { resourcesFileName = name; }

    /**
     * Sets the path of the archive whose resources are added to the uninstaller's resource archive.
     */
    public void setUninstallResources(String resPath) { uninstallResources = resPath; }
    /**
     * Sets ID of the uninstallers resources.
     */
	public void setUninstallerResId(String id) { uninstallerResId = id; }

    /**
     * Sets URL of the uninstaller wizard.
     */
    public void setUninstallerWizard(String uninstallerWizard) {
        this.uninstallerWizard = uninstallerWizard;
    }

    /**
     * Sets the ID of the uninstaller wizard.
     */
    public void setUninstallerWizardId(String wizardId) {
        uninstallerWizardId = wizardId;
    }

    /**
     * Sets URL of the uninstaller wizard tree.
     */
    public void setUninstallerWizardTree(String uninstallerWizardTree) {
        this.uninstallerWizardTree = uninstallerWizardTree;
    }

    /**
     * An absolute archive name is returned as is; otherwise it is prefixed by the install location
     * and the platform separator, giving "_uninst/uninstall.jar" with the defaults on a '/'
     * system.
     */
    public String toString() {
        String archive = getArchiveName();
        if (CoreFileUtils.isAbsolute(archive))
            return archive;
        StringBuffer name = new StringBuffer();
        String location = getInstallLocation();
        if (location != null && location.trim().length() > 0)
            name.append(location + File.separatorChar);
        name.append(archive);
        return name.toString();
    }

    /**
     * This method is no longer used; calling it will throw a <code>ProductException</code>.
     */

    public void uninstall(ProductActionSupport action) throws ProductException {
        throw new ProductException(601, "method deprecated: call \"install(ProductActionSupport, int, int)\"");
    }

    /**
     * Uninstalls the uninstaller.
     * @param action the product action support object.
     * @param uninstallerTypeNewInst uninstaller type to be created/updated/removed.
     * @param uninstallerTypePrevInst previous installed uninstaller type 
     */
    public void uninstall(ProductActionSupport action, int uninstallerTypeNewInst, int uninstallerTypePrevInst) throws ProductException {
        if (!ensureResources()) {
            String msg = LocalizedStringResolver.resolve("com.installshield.product.i18n.ProductResources", "Uninstaller.resourcesNotEnsured");
            action.logEvent(this, "wrn", msg);
        }

	    try {
            // delete the uninstaller only if the product has been completely uninstalled
            boolean productFullyUninstalled = isProductUninstalled();
            // A partly uninstalled product keeps its uninstaller: only the resource archive is
            // rewritten with the current product definition, and a change to the data-only type
            // removes the engine parts.
            if (productFullyUninstalled) {
                deleteUninstaller(action);
            } else {
                // perform update of the resources
                updateAssemblyResourceArchive(action);

                // switch type 1 uninstaller to type 0 (simple)
                if (uninstallerTypeNewInst != uninstallerTypePrevInst && uninstallerTypeNewInst == UNINSTALLER_TYPE_DATA_ONLY)
                    removeEngineArchives(action);
            }
	    } catch (Exception e) {
            // Unlike install, uninstall rethrows failures as a ProductException after logging
            // them.
            action.logEvent(this, "err", e);
            logEvent(this, "err", e);
            throw new ProductException(e);
    	}
    }

    /**
     * Only the assembly archive is checked; the bootstrap jar and the resource archive are not
     * looked at.
     */
    public boolean uninstallerExists() {
    	String vpdPath = getAbsoluteInstallLocation();
        String assemblyArchive = CoreFileUtils.createFileName(vpdPath, getAssemblyArchiveName());
        File f = new File(assemblyArchive);
        return (f.exists());
    }

    /**
     * Rewrites the class archive. The running services definition is merged with the one stored in
     * the existing assembly archive, and a fresh class archive is written to a temporary file. The
     * old archive's entries are then added, except class update exclusions and entries the
     * installer home already supplies, and the result replaces assembly.dat.
     */
    private void updateAssemblyClassArchive(ProductActionSupport action) {
    	try {
        String vpdPath = getAbsoluteInstallLocation();
        String assembly = CoreFileUtils.createFileName(vpdPath, getAssemblyArchiveName());
    	putInstalledFile(assembly);

        // merge the services definition of the existing assembly archive
        ServicesDefinition defService = new ServicesDefinition(((WizardServicesImpl)getServices()).getServicesDefinition());
        try {
    	    // The stored definition is read through an archive URL of the form
    	    // <assembly>+/<resId>/services.xml; if it cannot be read, a warning is logged and only
    	    // the running definition is used.
    	    URL url = new URL("archive", "", -1, CoreURLUtils.encodeArchiveURLPath(assembly + "+/" + getUninstallerResId() + SERVICES_DEF));
    	    ServicesDefinition existingSD = (ServicesDefinition) QJML.read(url, ServicesDefinition.class );
            defService.mergeServicesDefinition(existingSD);
	    } catch (Exception e) {
            action.logEvent(this, "wrn", e);
            logEvent(this, "wrn", e);
	    }

        // The fresh class content is added first; the old archive follows through the filter
        // below.
        UninstallerArchiveWriter tempAssemblyArchiveWriter = createClassWriter(CoreFileUtils.createTempFile(), getServices().getId(), getUninstallerResId(), defService);
        // The installer home is the exclusion source, so old entries that the new installer also
        // ships are not carried over from the old archive.
        ArchiveFilter classFilter = new UpdateUninstallerClassesFilter(this, getServices().getHome());
        tempAssemblyArchiveWriter.putArchive(assembly, classFilter);
		tempAssemblyArchiveWriter.write();
		tempAssemblyArchiveWriter.close();
		// The temporary archive replaces assembly.dat only after it is written and closed; a
		// failure before this point leaves the installed archive as it was.
		replaceArchive(tempAssemblyArchiveWriter.getArchiveFileName(), assembly);
        } catch (Exception e) {
            String msg = LocalizedStringResolver.resolve("com.installshield.product.i18n.ProductResources", "PureJavaProductServiceImpl.couldNotUpdateUninstallerClasses");
            action.logEvent(this, "wrn", msg);
            logEvent(this, "err", e);
            logEvent(this, "err", msg);
        }
    }

    /**
     * Refreshes the resource archive into a temporary file: the new content from
     * createResourceWriter, plus the old archive's entries except its product definition under the
     * uninstaller id and entries matching a resource exclusion. The result then replaces the
     * installed archive.
     */
    private void updateAssemblyResourceArchive(ProductActionSupport action) {
        try {
            UninstallerArchiveWriter resourceWriter = createResourceWriter(CoreFileUtils.createTempFile(), getUninstallerResId());
            // With the default id this filter drops "/uninstaller/product.xml", so the old
            // definition is not copied next to the one writeDefinition adds.
            ArchiveFilter resourceFilter = new UpdateUninstallerResourcesFilter(this, getUninstallerResId(), PRODUCT_DEF);
		    String vpdPath = getAbsoluteInstallLocation();
            String resourceArchive = CoreFileUtils.createFileName(vpdPath, getResourcesFileName());
		    resourceWriter.putArchive(resourceArchive, resourceFilter);
		    resourceWriter.write();
		    resourceWriter.close();
            replaceArchive(resourceWriter.getArchiveFileName(), resourceArchive);
        } catch (Exception e) {
            String msg = LocalizedStringResolver.resolve("com.installshield.product.i18n.ProductResources", "PureJavaProductServiceImpl.couldNotUpdateUninstallerResources");
            action.logEvent(this, "wrn", msg);
            logEvent(this, "err", e);
            logEvent(this, "err", msg);
    	}
    	}

    /**
     * Refreshes an existing engine. It reinstalls the engine jar, libraries and extensions. It
     * rebuilds the bootstrap jar through a temporary file, adding old entries the running setup
     * archive does not supply, and rewrites run.inf. Errors are logged as warnings and not
     * rethrown.
     */
    private void updateEngineArchives(ProductActionSupport action) {

    	try {
        // prepare for writing run.inf and uninstaller engine
    	String absInstallLocation = getAbsoluteInstallLocation();
        SetupCache uninstSetupCache = getSharedUninstCache();
        SetupCache setupCache = SetupCache.getSetupCache();
        BootInf bootInf = Wizard.getBootstrapInfo().getBootInf();

        String uninstallerEngineJar = uninstSetupCache.getEngineJar();
            int engineVersion = 0;
            try { engineVersion = Integer.parseInt(bootInf.getEngineUpdateVersion()); } catch (Exception e) { engineVersion = 0; }

            FileService fileService = (FileService) getService("fileService");

    	    // Ensure that uninstallerEngineJar exists as a valid path
    	    createParentDirectories(uninstallerEngineJar);
    	    EngineUtils.installCentralizedEngine(setupCache.getEngineHome(), bootInf.getEngineVersion(), engineVersion, FileUtils.getName(setupCache.getEngineJar()), false, uninstallerEngineJar );

            String[] libraries = installLibraries(setupCache.getLibraryHome(), bootInf, uninstSetupCache);
            String[] extensions = installExtensions(setupCache.getEngineExtensionHome(), bootInf, uninstSetupCache);

        // update the uninstaller bootstrap archive in the uninstaller folder
    	    String absUninstallerBootstrapName = CoreFileUtils.createFileName(absInstallLocation, getArchiveName());
    	    putInstalledFile(absUninstallerBootstrapName);
    	    UninstallerArchiveWriter writer = createBootstrapWriter(CoreFileUtils.createTempFile(), setupCache, bootInf);
    	    // Old bootstrap entries are kept only when they match no class update exclusion and
    	    // are absent from the running setup archive.
    	    writer.putArchive(absUninstallerBootstrapName, new UpdateUninstallerClassesFilter(this, setupCache.getArchive()));
    	    writer.write();
    	    writer.close();
    		// The temporary jar replaces the bootstrap jar only after it has been closed.
    		replaceArchive(writer.getArchiveFileName(), absUninstallerBootstrapName);

            String absUninstallerBootFile = CoreFileUtils.createFileName(absInstallLocation, "run.inf");

        // create bootinf with the selected libraries and extensions
            RegistryService registryService = (RegistryService) getService("registryService");
            String vpdLocation = registryService.getUnresolvedVPDLocation();
            String vpdPath = CoreFileUtils.getParent(vpdLocation);

            // Same run.inf values as in createEngineArchives: the VPD parent as engine location
            // and "." as root data location.
            BootInf newBootInf = createBootInf(vpdPath, ".", libraries, extensions);
            String tempBootFile = createTempRunInf(newBootInf, libraries, extensions);

        // put newly modified bootinf in the uninstaller folder
            fileService.copyFile(tempBootFile, absUninstallerBootFile, true);
    	} catch (Exception e) {
            String msg = LocalizedStringResolver.resolve("com.installshield.product.i18n.ProductResources", "PureJavaProductServiceImpl.couldNotUpdateUninstallerClasses");
            action.logEvent(this, "wrn", msg);
            logEvent(this, "err", e);
            logEvent(this, "err", msg);
    	}
    	}


    /**
     * The product tree's uninstall tree is written when it has one; otherwise the whole product
     * tree is serialized as the product definition.
     */
    protected void writeDefinition(ArchiveWriter writer) throws IOException { writer.putDefinition(getProductTree().getUninstallTree() != null ? getProductTree().getUninstallTree() : getProductTree(), ProductTree.class, PRODUCT_DEF); }

    /**
     * Path helpers shared by the filters, which compare entry names in '/'-separated form with a
     * leading '/'.
     */
    protected static class UninstallerFilterUtils {
        /**
         * Joins an id and a path with a single '/' in the usual cases: ("inst", "/wizard.xml")
         * gives "/inst/wizard.xml", ("inst", "a/b") gives "/inst/a/b" and ("inst", "") gives
         * "/inst/". Platform separators in either part become '/'.
         */
        public static String createResourcePath(String resourceId, String path) {
            resourceId = resourceId.replace(File.separatorChar, '/');
            path = path.replace(File.separatorChar, '/');
            StringBuffer name = new StringBuffer();
            if (!resourceId.startsWith("/")) name.append('/');
            name.append(resourceId);
            if (!resourceId.endsWith("/") && !path.startsWith("/"))
                name.append('/');
            name.append(path);
            return name.toString();
        }

        /**
         * Removes a leading "/id/": ("inst", "/inst/wizard.xml") gives "wizard.xml"; a path
         * without that prefix comes back unchanged.
         */
        public static String stripId(String id, String path) {
            String idPath = "/" + id + "/";
            if (path.startsWith(idPath)) {
                return path.substring(idPath.length());
            } else {
                return path;
            }
        }
    }
    /**
     * Shared set-up for the two create filters. Every definition path is computed once as an
     * absolute entry name under the installer service id, so filter only needs string comparisons.
     * The uninstaller wizard names and exclusions are read from the action at construction, so
     * later changes to the action do not reach an existing filter.
     */
    private abstract class AbstractCreateUninstallerFilter implements ArchiveFilter {
        protected String installerResId;
        protected String uninstResId;
        protected String wizardInf;
        protected String installerDef;
        protected String installerTreeDef;
        protected String uninstallerId;
        protected String uninstaller;
        protected String uninstallerTreeDef;
        protected List exclusions;
        protected String productDef;
        protected String servicesDef;
        protected String archiveIndex;
        protected String md5Folder;

        AbstractCreateUninstallerFilter(String serviceId,
                                        String uninstallerResId,
                                        String wizardInfDef,
                                        String wizardDef,
                                        String wizardTreeDef,
                                        UninstallerArchive action,
                                        String productDefPath,
                                        String servicesDefPath,
                                        String archiveIndexPath,
                                        String md5FolderName) {
            // The service id is the installer's resource id; entries under "/" plus this id belong
            // to the installer.
            installerResId = serviceId;
            this.uninstResId = uninstallerResId;
            wizardInf = wizardInfDef;
            installerDef = UninstallerFilterUtils.createResourcePath(serviceId, wizardDef);
            installerTreeDef = UninstallerFilterUtils.createResourcePath(serviceId, wizardTreeDef);
            uninstallerId = action.getUninstallerWizardId();
            uninstaller = UninstallerFilterUtils.createResourcePath(serviceId, action.getUninstallerWizard());
            uninstallerTreeDef = UninstallerFilterUtils.createResourcePath(serviceId, action.getUninstallerWizardTree());
            exclusions = new ArrayList();
            String[] resourceExclusions = action.getResourceExclusions();
            // Each exclusion is prefixed with the service id before matching, so "img/a.gif" is
            // tested as "/inst/img/a.gif"; duplicates after prefixing are dropped.
            for (int i = 0; i < resourceExclusions.length; i++) {
                String exclusion = UninstallerFilterUtils.createResourcePath(serviceId, resourceExclusions[i]);
                if (!exclusions.contains(exclusion))
                    exclusions.add(exclusion);
            }
            productDef = UninstallerFilterUtils.createResourcePath(serviceId, productDefPath);
            servicesDef = UninstallerFilterUtils.createResourcePath(serviceId, servicesDefPath);

            archiveIndex = UninstallerFilterUtils.createResourcePath(serviceId, archiveIndexPath);

            md5Folder = UninstallerFilterUtils.createResourcePath(serviceId, md5FolderName);
        }

        public abstract boolean filter(ArchiveEntry entry, ResourceWriterFactory writerFactory) throws IOException;
    }

    /**
     * Approves every entry except those whose normalised name starts with "/" plus the resource
     * root. The test is a plain string prefix, so with root "res" both "/res/a" and "/resources/a"
     * are rejected.
     */
    private class CreateBootstrapFilter implements ArchiveFilter {
        private String resourceRoot;

        CreateBootstrapFilter(String rootPath) { resourceRoot = rootPath; }

        public boolean filter(ArchiveEntry entry, ResourceWriterFactory writerFactory) throws IOException {
            String entryName = entry.getName().replace(File.separatorChar, '/');
            if (!entryName.startsWith("/")) entryName = "/" + entryName;
            boolean approve = true;
            if (entryName.startsWith("/" + resourceRoot))
                approve = false;
            return approve;
        }
    }

    /**
     * Decides which entries of the installer's home archive go into the uninstaller class archive,
     * and under which names.
     */
    private class CreateUninstallerFilter extends AbstractCreateUninstallerFilter {
        CreateUninstallerFilter(String serviceId,
                                String uninstallerResourceId,
                                String wizardInfDef,
                                String wizardDef,
                                String wizardTreeDef,
                                UninstallerArchive action,
                                String productDefPath,
                                String servicesDefPath,
                                String archiveIndexPath,
                                String md5FolderName) {
            super(serviceId, uninstallerResourceId, wizardInfDef, wizardDef, wizardTreeDef, action, productDefPath, servicesDefPath, archiveIndexPath, md5FolderName);
        }

        public boolean filter(ArchiveEntry entry, ResourceWriterFactory writerFactory) throws IOException {
            String entryName = entry.getName().replace(File.separatorChar, '/');
            if (!entryName.startsWith("/")) entryName = "/" + entryName;
            boolean approve = true;
            // Installer-only entries are dropped: the root wizard.inf, which createClassWriter
            // writes anew, the installer wizard and tree definitions, and the product, services,
            // index and md5 entries under the service id.
            if (entryName.equals(wizardInf))
                approve = false;
            else if (entryName.equals(installerDef))
                approve = false;
            else if (entryName.equals(installerTreeDef))
                approve = false;
            else if (entryName.equals(uninstaller)) {
                approve = true;
                entry.setWriter(writerFactory.createDefinitionWriter(UninstallerFilterUtils.stripId(installerResId, installerDef)));
            } else if (entryName.equals(uninstallerTreeDef)) {
                approve = true;
                entry.setWriter(writerFactory.createDefinitionWriter(UninstallerFilterUtils.stripId(installerResId, installerTreeDef)));
            } else if (entryName.equals(productDef))
                approve = false;
            else if (entryName.equals(servicesDef))
                approve = false;
            else if (entryName.equals(archiveIndex))
                approve = false;
            else if (entryName.startsWith(md5Folder))
                approve = false;
            else if (entryName.startsWith("/" + installerResId)) {
                boolean excluded = false;
                int i = 0;
                // An entry that an exclusion matches is dropped; only entries that no exclusion
                // matches are rewritten with the resource ID stripped.
                while (!excluded && i < exclusions.size()) {
                    try {
                        Object exclusion = exclusions.get(i);
                        if (exclusion != null && Rex.matches(entryName, (String) exclusion))
                            excluded = true;
                    } catch (RegExprSyntaxException e) {
                        // An exclusion that fails to parse is set to null, so later entries skip
                        // it instead of raising the same error again.
                        exclusions.set(i, null);
                    }
                    i++;
                }
                if (excluded)
                    approve = false;
                else
                    entry.setWriter(writerFactory.createFileResourceWriter(UninstallerFilterUtils.stripId(installerResId, entryName)));
            }
            return approve;
        }
    }

    /**
     * Drops the same entries as CreateUninstallerFilter except the root wizard.inf and the
     * services definition, and keeps the uninstaller definitions without renaming them; no writers
     * are set because the approved entries are only measured.
     */
    private class CreateInactiveUninstallerFilter extends AbstractCreateUninstallerFilter {
        CreateInactiveUninstallerFilter(String serviceId,
                                        String wizardInfDef,
                                        String wizardDef,
                                        String wizardTreeDef,
                                        UninstallerArchive action,
                                        String productDefPath,
                                        String servicesDefPath,
                                        String archiveIndexPath,
                                        String md5FolderName) {
            // This filter never reads the uninstaller resource id, so an empty one is passed.
            super(serviceId, "", wizardInfDef, wizardDef, wizardTreeDef, action, productDefPath, servicesDefPath, archiveIndexPath, md5FolderName);
        }
        
        public boolean filter(ArchiveEntry entry, ResourceWriterFactory writerFactory) throws IOException {
            String entryName = entry.getName().replace(File.separatorChar, '/');
            if (!entryName.startsWith("/")) entryName = "/" + entryName;
            boolean approve = true;
            if (entryName.equals(installerDef))
                approve = false;
            else if (entryName.equals(installerTreeDef))
                approve = false;
            else if (entryName.equals(productDef))
                approve = false;
            else if (entryName.equals(archiveIndex))
                approve = false;
            else if (entryName.startsWith(md5Folder))
                approve = false;
            else if (entryName.startsWith("/" + installerResId)) {
                // Stops at the first matching exclusion; exclusions that fail to parse are nulled
                // and skipped for later entries.
                for (int i = 0; approve && i < exclusions.size(); i++) {
                    try {
                        Object exclusion = exclusions.get(i);
                        if (exclusion != null && Rex.matches(entryName, (String) exclusion))
                            approve = false;
                    } catch (RegExprSyntaxException e) {
                        exclusions.set(i, null);
                    }
                }
            }
            return approve;
        }
    }

    /**
     * Writer for every archive this action produces. Construction creates and records the target's
     * parent directories and opens the zip output at the target path. Sources are read through a
     * class path made of the services home and the running engine jar, and entries are written
     * under the id passed in.
     */
    private class UninstallerArchiveWriter extends ArchiveWriter {
        private String archiveFileName;
        private ArchiveWriterOutputStream archiveOut;
        private ResourceReaderFactory readerFactory;

        UninstallerArchiveWriter(String archivePath, String id) throws IOException {
            createParentDirectories(archivePath);
            File archiveFile = new File(archivePath);
            archiveFileName = archivePath;

            archiveOut = new UninstallerArchiveWriterOutputStream(UninstallerArchive.this, archiveFile.getParent(), archiveFile.getName());

            StringBuffer classpath = new StringBuffer();
            classpath.append(getServices().getHome());
            classpath.append(File.pathSeparator);
            classpath.append(SetupCache.getSetupCache().getEngineJar());
            // The services home and the engine jar are joined with the platform path separator,
            // ':' on Unix-like systems, to form the reader class path.
            readerFactory = new StandardResourceReaderFactory(classpath.toString());
            initialize(readerFactory, new ArchiveResourceWriterFactory(archiveOut, id));
        }

        /**
         * Finishes and closes the zip stream. The only ZipException tolerated is the no-entries
         * error, so a writer that received nothing still closes. The reader factory is closed
         * after the stream closes or reports that error.
         */
        void close() throws IOException {
            try { archiveOut.finish(); archiveOut.close(); } 
            catch (ZipException e) { if (!e.getMessage().startsWith("ZIP file must have at least one entry")) { throw e; } }
            readerFactory.close();
        }

        String getArchiveFileName() { return archiveFileName; }

        /**
         * Progress calculation is switched off before the inherited write runs.
         */
        public void write() {
            setCalculateProgress(false);
            super.write();
        }
    }

    /**
     * Zip output that accepts only plain internal entries; external and indexed entries, or any
     * unknown type, fail the write with an IOException.
     */
    private static class UninstallerArchiveWriterOutputStream extends ArchiveWriterZipOutputStream {
        private final UninstallerArchive owner;

        public UninstallerArchiveWriterOutputStream(UninstallerArchive owner, String archiveRootFolder, String archiveName) {
            // The target's parent directory serves as archive root folder and its file name as
            // archive name.
            super(archiveRootFolder, "disk", archiveName, "", null);
            this.owner = owner;
        }

        protected void closeExternalEntry(ArchiveWriterEntry entry) throws IOException {
            throw new IOException("External entries not supported for UninstallerArchive.");
        }

        /**
         * Entry type 1 is closed as an ordinary zip entry; types 2 and 3 and any other value are
         * rejected.
         */
        protected void closeInternalEntry(ArchiveWriterEntry entry) throws IOException {
            int entryType = entry.getEntryType();

            // 1: plain archive entry; 2 and 3: indexed entries
            if (entryType == 1) {
                closeArchiveEntry(entry);

            } else if ((entryType == 2) || (entryType == 3)) {
                throw new IOException("Indexed entries not supported for UninstallerArchive.");
            } else {
                throw new IOException("Unknown archive entry type: " + entry.getId());
            }
        }

        /**
         * Full path of the archive, rebuilt from the root folder and the archive name.
         */
        public String getApplicationArchiveName() {
            return CoreFileUtils.createFileName( super.getArchiveRootFolder(), super.getArchiveName() );
        }

        protected void putNextExternalEntry(ArchiveWriterEntry entry) throws IOException {
            throw new IOException("External entries not supported for UninstallerArchive.");
        }

        /**
         * Mirrors closeInternalEntry: type 1 starts a zip entry, and anything else is rejected
         * before data is written.
         */
        protected void putNextInternalEntry(ArchiveWriterEntry entry) throws IOException {
            int entryType = entry.getEntryType();
            // 1: plain archive entry; 2 and 3: indexed entries
            if (entryType == 1)
                putNextArchiveEntry(entry);
            else if ( (entryType == 2) || (entryType == 3) ) {
                throw new IOException("Indexed entries not supported for UninstallerArchive.");
            } else {
                throw new IOException( "Unknown archive entry type: " + entry.getId() );
            }
        }

        /**
         * These archives need no media info files.
         */
        protected boolean requireMediaInfs() {
            return false;
        }

        protected void writeToExternalArchive(byte data[], int offset, int length) throws IOException {
            throw new IOException("External entries not supported for UninstallerArchive.");
        }
    }

    /**
     * Copies entries from an existing archive except those matching a class update exclusion or
     * present in exclusionArchiveName (the uninstaller's resources under the installer's id), so
     * that freshly written classes take precedence over the old copies.
     */
    private class UpdateUninstallerClassesFilter implements ArchiveFilter {
        /**
         * Lazily filled set of normalised entry names from the exclusion archive; isInitialized
         * makes sure it is built once per filter, on the first entry that passes the class update
         * exclusions.
         */
        private Set exclusions;
        private List updateExclusions;
        private String exclusionArchiveName;
        private boolean isInitialized = false;
        // the class writer puts the installer's resources under the uninstaller's id
        private String uninstallerResources;
        private String installerResources;

        /**
         * The two prefixes become "/<uninstaller id>/" and "/<service id>/", e.g. "/uninstaller/"
         * and "/inst/"; the class update exclusions are copied with duplicates removed.
         */
        public UpdateUninstallerClassesFilter(UninstallerArchive action, String exclusionArchiveName) {
            this.exclusionArchiveName = exclusionArchiveName;
            uninstallerResources = UninstallerFilterUtils.createResourcePath(action.getUninstallerResId(), "");
            installerResources = UninstallerFilterUtils.createResourcePath(action.getServices().getId(), "");
            updateExclusions = new ArrayList();
            String[] classUpdateExclusions = action.getClassUpdateExclusions();
            for (int i = 0; i < classUpdateExclusions.length; i++) {
                if (!updateExclusions.contains(classUpdateExclusions[i]))
                    updateExclusions.add(classUpdateExclusions[i]);
            }
        }

        /**
         * Walks the directory tree depth first, adding each file and directory as a '/'-separated
         * name relative to the root with a leading '/', directories ending in '/'. With root "/h"
         * (rootLen 3), file "/h/inst/a" gives "/inst/a" and directory "/h/inst" gives "/inst/".
         */
        private void addFileEntries(File file, int rootLen, Set exclusions) throws IOException {
            String files[] = file.list();
            for (int i = 0; i < files.length; i++) {
                File f = new File(file, files[i]);
                if (f.isDirectory())
                    addFileEntries(f, rootLen, exclusions);
                if (f.isFile() || f.isDirectory()) {
                    exclusions.add(formatExclusion(format(f).substring(rootLen)));
                }
            }
        }

        /**
         * An entry is rejected if it matches a class update exclusion. Otherwise its name is
         * mapped from the uninstaller id to the installer id, and it is rejected if that name
         * exists in the exclusion archive. "/uninstaller/img/a.gif" is looked up as
         * "/inst/img/a.gif", so an old copy is dropped when the installer supplies the same
         * resource.
         */
        public boolean filter(ArchiveEntry entry, ResourceWriterFactory writerFactory) throws IOException {
            String entryName = entry.getName().replace(File.separatorChar, '/');

            if (!entryName.startsWith("/"))
                entryName = "/" + entryName;
            boolean approve = true;

            for (int i = 0; approve && i < updateExclusions.size(); i++) {
                try {
                    Object exclusion = updateExclusions.get(i);
                    if (exclusion != null && Rex.matches(entryName, (String) exclusion))
                        approve = false;
                } catch (RegExprSyntaxException e) {
                    updateExclusions.set(i, null);
                }
            }
            // The renaming comes after the update exclusions, so those exclusions match the name
            // as stored in the existing archive.
            if (entryName.startsWith(uninstallerResources))
                entryName = installerResources + entryName.substring(uninstallerResources.length());
            if (approve)
                approve = !shouldExclude(entryName);
            return approve;
        }

        /**
         * Directories get a trailing separator so they can be told apart from files with the same
         * name.
         */
        private String format(File f) {
            String name = f.getAbsolutePath();
            if (f.isDirectory() && !name.endsWith("/") && !name.endsWith(File.separator))
                name = name + File.separator;
            return name;
        }

        private String formatExclusion( String name ) {
            // X-PLATFORM: all entry paths are delimited internally with '/'.
            name = name.replace(File.separatorChar, '/');
            
            if( !name.startsWith("/") )
                return "/" + name;
            return name;
        }

        private void initializeExclusions() throws IOException {
            if (!isInitialized) {
                exclusions = new HashSet();
                initializeExclusions(exclusionArchiveName, exclusions);
                isInitialized = true;
            }
        }

        /**
         * A zip file adds its entry names and an empty zip adds nothing. A directory adds its
         * whole tree through addFileEntries. A path that is neither leaves the set empty, so only
         * the update exclusions apply.
         */
        private void initializeExclusions(String archiveName, Set exclusions) throws IOException {
            File f = new File(archiveName);
            if (f.isFile()) {
                if (!CoreZipUtils.isZipEmpty(archiveName)) {
                    ZipFile zipFile = new ZipFile(f);
                    Enumeration contents = zipFile.entries();
                    ZipEntry zipEntry;
                    while (contents.hasMoreElements()) {
                        zipEntry = (ZipEntry)contents.nextElement();
                        exclusions.add(formatExclusion(zipEntry.getName()));
                    }
                    zipFile.close();
                }
            } else if (f.isDirectory()) {
                String rootPath = f.getAbsolutePath();
                int rootLen = rootPath.length();
                // One more character is skipped when the root has no trailing separator, so
                // relative names do not start with one.
                if (!rootPath.endsWith("/") && !rootPath.endsWith(File.separator))
                    rootLen += 1;
                addFileEntries(f, rootLen, exclusions);
            }
        }


        /**
         * Exact string membership only; no pattern matching happens here.
         */
        private boolean shouldExclude(String resource) throws IOException {
            boolean matches = false;
            initializeExclusions();
            if (exclusions.contains(resource))
                matches = true;
            return matches;
        }
    }

    /**
     * Filters the existing resource archive in updateAssemblyResourceArchive: under the given id
     * it drops the product definition and excluded resources, and entries outside that id are
     * always kept.
     */
    private class UpdateUninstallerResourcesFilter implements ArchiveFilter {
        private String productDef;
        private List exclusions;
        private String resId;

        public UpdateUninstallerResourcesFilter(UninstallerArchive action, String installerResId, String productDefinition) {
            productDef = UninstallerFilterUtils.createResourcePath(installerResId, productDefinition);
            resId = installerResId;
            exclusions = new ArrayList();
            String[] resourceExclusions = action.getResourceExclusions();
            for (int i = 0; i < resourceExclusions.length; i++) {
                String exclusion = UninstallerFilterUtils.createResourcePath(installerResId, resourceExclusions[i]);
                if (!exclusions.contains(exclusion))
                    exclusions.add(exclusion);
            }
        }

        public boolean filter(ArchiveEntry entry, ResourceWriterFactory writerFactory) throws IOException {
            String entryName = entry.getName().replace(File.separatorChar, '/');
            if (!entryName.startsWith("/"))
                entryName = "/" + entryName;
            boolean approve = true;
            if (entryName.equals(productDef))
                approve = false;
            else if (entryName.startsWith("/" + resId)) {
                // Stops at the first matching exclusion; an exclusion that fails to parse is
                // nulled and skipped for later entries.
                for (int i = 0; approve && i < exclusions.size(); i++) {
                    try {
                        Object exclusion = exclusions.get(i);
                        if (exclusion != null && Rex.matches(entryName, (String) exclusion))
                            approve = false;
                    } catch (RegExprSyntaxException e) {
                        exclusions.set(i, null);
                    }
                }
            }
            return approve;
        }

    }

}
