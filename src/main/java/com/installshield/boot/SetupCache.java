package com.installshield.boot;

import java.util.Hashtable;

/**
 * The files of a running installer: the archive it was started from and the
 * install data file of each assembly, by UUID and version. The launcher
 * creates the cache and makes it the current one; the engine of such a cache
 * is its archive. A cache rooted in a folder (createTestSetupCache) names
 * where an engine of a version, its extensions and the libraries lie below
 * that folder.
 */
public class SetupCache {
    private static SetupCache setupCache = null;
    private String archive;
    private String externalHome;
    private Hashtable installData = new Hashtable();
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
        if (engineHome != null)
            return engineHome;
        if (basePath == null)
            return CoreFileUtils.getParent(archive);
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
     * Returns the media information of an assembly, or null when the
     * assembly came on no separate media.
     */
    public Object getAssemblyMediaInfo(String uuid, String version) {
        return null;
    }

    /**
     * Returns the media information of the assembly at a wizard home, or null
     * when it came on no separate media.
     */
    public Object getAssemblyMediaInfo(String wizardHome) {
        return null;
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
     * has none.
     */
    public String getInstallDataFileName(String uuid, String version) {
        return (String)installData.get(uuid + "/" + version);
    }

    /**
     * Returns the current cache, or null when no launcher created one.
     */
    public static SetupCache getSetupCache() {
        return setupCache;
    }

    /**
     * Tells whether the cache knows the install data file of an assembly.
     */
    public boolean isInstallDataAvailable(String uuid, String version) {
        return installData.containsKey(uuid + "/" + version);
    }

    public void putInstallDataFileName(String uuid, String version, String fileName) {
        installData.put(uuid + "/" + version, fileName);
    }

    public static void setSetupCache(SetupCache cache) {
        setupCache = cache;
    }
}
