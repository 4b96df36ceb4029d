/*
 * Holds the key/value pairs of an installer's "run.inf" through CoreMetaInf's getValue and
 * setValue. Single values have plain keys, and lists use a prefix plus a number counted from 0.
 * getCount finds the length of each list, and the add methods append at that length.
 * BaseInstallWriter fills in the root and install data entries and writes the result into the
 * archive.
 */
package com.installshield.boot;

/**
 * The boot information of an installer archive ("run.inf"): the class the
 * launcher starts, the engine, the root assembly, the library and extension
 * jars and the install data the archive holds.
 */
public class BootInf extends CoreMetaInf {
    private static final String START_CLASS = "Start-Class";
    private static final String ENGINE_VERSION = "Engine-Version";
    private static final String ENGINE_UPDATE_VERSION = "Engine-Update-Version";
    private static final String ROOT_UUID = "Root-UUID";
    private static final String ROOT_VERSION = "Root-Version";
    private static final String ENGINE_LOCATION = "Engine-Location";
    private static final String ROOT_DATA_LOCATION = "Root-Data-Location";
    private static final String INSTALL_RESOURCE_PATH = "Install-Resource-Path";
    private static final String PROMPT_FOR_PHASE_RESOLUTION = "Prompt-For-Phase-Resolution";
    // list entries are numbered from 0: "Library-Jar-0", "Library-Jar-1", ...
    private static final String LIBRARY_JAR = "Library-Jar-";
    /**
     * Extension jars use the same numbering as library jars.
     */
    private static final String EXTENSION_JAR = "Extension-Jar-";
    /**
     * Install data is stored as pairs whose UUID and version keys share one number.
     */
    private static final String INSTALL_DATA_UUID = "Install-Data-UUID-";
    private static final String INSTALL_DATA_VERSION = "Install-Data-Version-";

    public void addExtensionJar(String path) {
        // The next free number is appended, so after two extension jars the key is
        // "Extension-Jar-2".
        setValue(EXTENSION_JAR + getExtensionJarCount(), path);
    }

    /**
     * Records an assembly whose install data the archive holds.
     */
    public void addInstallData(String uuid, String version) {
        // The count is taken from the UUID keys alone, and the version is written under the same
        // number so the pair stays matched.
        int n = getCount(INSTALL_DATA_UUID);
        setValue(INSTALL_DATA_UUID + n, uuid);
        setValue(INSTALL_DATA_VERSION + n, version);
    }

    public void addLibraryJar(String path) {
        setValue(LIBRARY_JAR + getLibraryJarCount(), path);
    }

    /**
     * Counting stops at the first missing number: with entries 0, 1 and 3 it returns 2, so entry 3
     * is not counted and the next add overwrites nothing but fills slot 2.
     */
    private int getCount(String prefix) {
        int n = 0;
        while (getValue(prefix + n) != null)
            n++;
        return n;
    }

    public String getEngineLocation() {
        return getValue(ENGINE_LOCATION);
    }

    public String getEngineUpdateVersion() {
        return getValue(ENGINE_UPDATE_VERSION);
    }

    public String getEngineVersion() {
        return getValue(ENGINE_VERSION);
    }

    public int getExtensionJarCount() {
        return getCount(EXTENSION_JAR);
    }

    public String getInstallResourcePath() {
        return getValue(INSTALL_RESOURCE_PATH);
    }

    public int getLibraryJarCount() {
        return getCount(LIBRARY_JAR);
    }

    /**
     * The index is used as given, with no check against getExtensionJarCount.
     */
    public String getRelativeExtensionJar(int index) {
        return getValue(EXTENSION_JAR + index);
    }

    public String getRelativeLibraryJar(int index) {
        return getValue(LIBRARY_JAR + index);
    }

    public String getRootDataLocation() {
        return getValue(ROOT_DATA_LOCATION);
    }

    public String getRootUUID() {
        return getValue(ROOT_UUID);
    }

    public String getRootVersion() {
        return getValue(ROOT_VERSION);
    }

    public String getStartClass() {
        return getValue(START_CLASS);
    }

    public void setEngineLocation(String location) {
        setValue(ENGINE_LOCATION, location);
    }

    public void setEngineUpdateVersion(String version) {
        setValue(ENGINE_UPDATE_VERSION, version);
    }

    public void setEngineVersion(String version) {
        setValue(ENGINE_VERSION, version);
    }

    public void setInstallResourcePath(String path) {
        setValue(INSTALL_RESOURCE_PATH, path);
    }

    public void setPromptForPhaseResolution(boolean prompt) {
        // The flag is stored as the text "true" or "false".
        setValue(PROMPT_FOR_PHASE_RESOLUTION, String.valueOf(prompt));
    }

    public void setRootDataLocation(String location) {
        setValue(ROOT_DATA_LOCATION, location);
    }

    public void setRootUUID(String uuid) {
        setValue(ROOT_UUID, uuid);
    }

    public void setRootVersion(String version) {
        setValue(ROOT_VERSION, version);
    }

    public void setStartClass(String className) {
        setValue(START_CLASS, className);
    }
}
