package com.installshield.boot;

import java.util.Hashtable;

/**
 * The files of a running installer: the archive it was started from and the
 * install data file of each assembly, by UUID and version. The launcher
 * creates the cache and makes it the current one.
 */
public class SetupCache {
    private static SetupCache setupCache = null;
    private String archive;
    private String externalHome;
    private Hashtable installData = new Hashtable();

    /**
     * Creates the cache of an archive (a jar file or a directory); external
     * wizards are looked for in <code>externalHome</code>.
     */
    public SetupCache(String archive, String externalHome) {
        this.archive = archive;
        this.externalHome = externalHome;
    }

    public String getArchive() {
        return archive;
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

    public void putInstallDataFileName(String uuid, String version, String fileName) {
        installData.put(uuid + "/" + version, fileName);
    }

    public static void setSetupCache(SetupCache cache) {
        setupCache = cache;
    }
}
