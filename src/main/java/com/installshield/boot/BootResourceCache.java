package com.installshield.boot;

/**
 * Where the boot resources of a context ("install") lie, relative to the
 * root of an installer archive (and of the folder it is unpacked to): the
 * install data of each assembly in "&lt;context&gt;/&lt;uuid&gt;/&lt;version&gt;",
 * with its resource and media maps beside it.
 */
public class BootResourceCache {

    /**
     * The first segment of every path below. SetupCache uses "install", so data for UUID U at
     * version V lies in "install/U/V/assembly.dat".
     */
    private String context;

    public BootResourceCache(String context) {
        this.context = context;
    }

    /**
     * Returns the folder of an assembly's install data; resources taken out
     * of the assembly lie below it as "&lt;resId&gt;/...".
     */
    public String getRelInstallDataPath(String uuid, String version) {
        // Joined with '/' on every platform, as zip entry names are; callers turn it into a file
        // path where needed.
        return context + "/" + uuid + "/" + version;
    }

    /**
     * Returns the assembly archive of an assembly's install data.
     */
    public String getRelInstallDataFilePath(String uuid, String version) {
        return getRelInstallDataPath(uuid, version) + "/assembly.dat";
    }

    public String getRelMediaMapFilePath(String uuid, String version) {
        return getRelInstallDataPath(uuid, version) + "/media.map";
    }

    /**
     * Returns the resource map of a spanned assembly, beside its install data
     * file, where the run time looks for it.
     */
    public String getRelResourceMapFilePath(String uuid, String version) {
        return getRelInstallDataPath(uuid, version) + "/resource.map";
    }
}
