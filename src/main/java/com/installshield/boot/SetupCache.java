package com.installshield.boot;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The files of a running installer: the archive it was started from and the
 * install data file of each assembly, by UUID and version. The launcher
 * creates the cache and makes it the current one; the engine of such a cache
 * is its archive. The install data of an assembly added to the archive
 * (below "install/&lt;uuid&gt;/&lt;version&gt;") is taken out when first asked
 * for; the resources of such an assembly lie in the archive (its media
 * information says where) or, when spanned, in the archive's own index (a
 * resource map beside the install data maps them). A cache rooted in a
 * folder (createTestSetupCache) names where an engine of a version, its
 * extensions and the libraries lie below that folder.
 */
public class SetupCache {
    /**
     * The current cache for the whole JVM, set through setSetupCache.
     */
    private static SetupCache setupCache = null;
    private String archive;
    private String externalHome;
    /**
     * Install data file by "uuid/version". A Hashtable cannot hold null, so a failed search is not
     * remembered and runs again on the next call.
     */
    private Hashtable installData = new Hashtable();
    // media information by "uuid/version" and by canonical install data file
    private Hashtable mediaInfo = new Hashtable();
    // where install data taken out of the archive goes
    private String extractHome = null;
    // set for a cache rooted in a folder
    private String basePath = null;
    private String engineVersion = null;
    private String engineHome = null;
    private String libraryHome = null;

    /**
     * Creates the cache of an archive (a jar file or a directory); external
     * wizards are looked for in <code>externalHome</code>.
     */
    public SetupCache(String archive, String externalHome) {
        this.archive = archive;
        this.externalHome = externalHome;
    }

    /**
     * Creates a cache rooted in a folder: the engines below
     * "&lt;basePath&gt;/engine", the engine of the version in
     * "engine/&lt;version&gt;/engine.jar" with its extensions in "ext" beside it,
     * the libraries in "&lt;basePath&gt;/lib". An engine home or library home
     * given takes the place of the default one; the archive may be null.
     */
    public static SetupCache createTestSetupCache(String basePath, String externalHome, String engineVersion,
        String archive, String engineHome, String libraryHome) {
        SetupCache cache = new SetupCache(archive, externalHome);
        cache.basePath = basePath;
        cache.engineVersion = engineVersion;
        cache.engineHome = engineHome;
        cache.libraryHome = libraryHome;
        return cache;
    }

    public String getArchive() {
        return archive;
    }

    /**
     * Returns the folder of the engines; that of the archive for a cache a
     * launcher created.
     */
    public String getEngineBasePath() {
        // For a cache made by a launcher, the engines, extensions and libraries all lie in the
        // archive's folder.
        if (basePath == null)
            return CoreFileUtils.getParent(archive);
        return CoreFileUtils.createFileName(basePath, "engine");
    }

    public String getEngineExtensionHome() {
        if (basePath == null)
            return getEngineHome();
        return CoreFileUtils.createFileName(getEngineHome(), "ext");
    }

    public String getEngineExtensionJar(String relativePath) {
        return CoreFileUtils.createFileName(getEngineExtensionHome(), relativePath);
    }

    /**
     * Returns the folder of the engine jar.
     */
    public String getEngineHome() {
        // An explicit engine home takes precedence over both defaults.
        if (engineHome != null)
            return engineHome;
        if (basePath == null)
            return CoreFileUtils.getParent(archive);
        // For example, basePath "/b" with version "5.0" gives "/b/engine/5.0".
        return CoreFileUtils.createFileName(getEngineBasePath(), engineVersion);
    }

    /**
     * Returns the engine jar: the archive for a cache a launcher created,
     * whose engine classes it holds.
     */
    public String getEngineJar() {
        if (basePath == null)
            return archive;
        return CoreFileUtils.createFileName(getEngineHome(), "engine.jar");
    }

    /**
     * Returns the media information (an AssemblyMediaInfo) of an assembly
     * whose resources are embedded in the archive, or null.
     */
    public Object getAssemblyMediaInfo(String uuid, String version) {
        // Called for its side effect: finding the install data is what records the media
        // information.
        getInstallDataFileName(uuid, version);
        return mediaInfo.get(uuid + "/" + version);
    }

    /**
     * Returns the media information of the assembly whose install data file
     * is the wizard home, or null.
     */
    public Object getAssemblyMediaInfo(String wizardHome) {
        // Looked up by canonical path, the form findInstallData stores, so different spellings of
        // one file match.
        return mediaInfo.get(CoreFileUtils.canonizePath(wizardHome));
    }

    public String getExternalHome() {
        return externalHome;
    }

    public String getLibraryHome() {
        if (libraryHome != null)
            return libraryHome;
        if (basePath == null)
            return CoreFileUtils.getParent(archive);
        return CoreFileUtils.createFileName(basePath, "lib");
    }

    public String getLibraryJar(String relativePath) {
        return CoreFileUtils.createFileName(getLibraryHome(), relativePath);
    }

    /**
     * Returns the install data file of an assembly, or null when the cache
     * has none and the archive holds none.
     */
    public String getInstallDataFileName(String uuid, String version) {
        String key = uuid + "/" + version;
        // Only a missing key starts a search, so a name set by putInstallDataFileName is never
        // replaced here.
        if (!installData.containsKey(key))
            findInstallData(uuid, version);
        return (String)installData.get(key);
    }

    /**
     * Finds the install data of an assembly in the archive: in a folder it is
     * used where it lies, from a jar file it is taken out into a temporary
     * folder, with the resource map of a spanned assembly beside it. An
     * assembly without a resource map has its resources in the archive below
     * its install data path, which its media information names.
     */
    private void findInstallData(String uuid, String version) {
        if (archive == null)
            return;
        BootResourceCache resources = new BootResourceCache("install");
        String dataPath = resources.getRelInstallDataFilePath(uuid, version);
        String mapPath = resources.getRelResourceMapFilePath(uuid, version);
        String fileName = null;
        boolean spanned = false;
        try {
            File home = new File(archive);
            if (home.isDirectory()) {
                File data = new File(home, dataPath);
                if (data.isFile()) {
                    fileName = data.getAbsolutePath();
                    spanned = new File(home, mapPath).isFile();
                }
            } else if (home.isFile()) {
                ZipFile zip = new ZipFile(home);
                try {
                    ZipEntry data = zip.getEntry(dataPath);
                    if (data != null) {
                        // One temporary folder serves every assembly taken out of this archive; it
                        // is made when first needed.
                        if (extractHome == null)
                            extractHome = CoreFileUtils.createTempDir();
                        // Entry names use '/', which extract turns into the platform separator.
                        fileName = extract(zip, data, CoreFileUtils.createFileName(extractHome, dataPath));
                        ZipEntry map = zip.getEntry(mapPath);
                        if (map != null) {
                            extract(zip, map, CoreFileUtils.createFileName(extractHome, mapPath));
                            spanned = true;
                        }
                    }
                } finally {
                    zip.close();
                }
            }
        } catch (IOException e) {
            // the archive holds no readable install data of the assembly
            fileName = null;
        }
        if (fileName == null)
            return;
        // A spanned assembly gets no media information, because its resource map says where its
        // resources lie.
        if (!spanned) {
            // Points at the archive and at "install/<uuid>/<version>", below which the resources
            // lie.
            AssemblyMediaInfo info = new AssemblyMediaInfo(archive, resources.getRelInstallDataPath(uuid, version));
            mediaInfo.put(uuid + "/" + version, info);
            // Also stored under the canonical file name, for getAssemblyMediaInfo(wizardHome).
            mediaInfo.put(CoreFileUtils.canonizePath(fileName), info);
        }
        installData.put(uuid + "/" + version, fileName);
    }

    private static String extract(ZipFile zip, ZipEntry entry, String fileName) throws IOException {
        File file = new File(CoreFileUtils.normalizeFileName(fileName));
        // The file always has a parent folder here, since its name joins extractHome and the data
        // path.
        file.getParentFile().mkdirs();
        InputStream in = zip.getInputStream(entry);
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                CoreFileUtils.copy(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * Returns the current cache, or null when no launcher created one.
     */
    public static SetupCache getSetupCache() {
        return setupCache;
    }

    /**
     * Tells whether the cache knows, or the archive holds, the install data
     * file of an assembly.
     */
    public boolean isInstallDataAvailable(String uuid, String version) {
        // Runs the same search, and extraction from a jar, as getInstallDataFileName.
        return getInstallDataFileName(uuid, version) != null;
    }

    public void putInstallDataFileName(String uuid, String version, String fileName) {
        installData.put(uuid + "/" + version, fileName);
    }

    public static void setSetupCache(SetupCache cache) {
        // Replaces the cache for the whole JVM. Nothing is done to the previous cache.
        setupCache = cache;
    }
}
