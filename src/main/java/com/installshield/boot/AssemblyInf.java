/*
 * Holds the key/value pairs of an assembly's "assembly.inf" through CoreMetaInf's getValue and
 * setValue. createAssemblyInf loads them from an assembly zip, and the setters store numbers as
 * decimal strings. Dependencies are stored as numbered triples of keys that share one suffix.
 */
package com.installshield.boot;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The "assembly.inf" at the root of an assembly archive: the assembly's
 * UUID, version and name, its install and uninstall precedence, locale,
 * platforms, the instances allowed in a product and the assemblies it
 * depends on (numbered from 0).
 */
public class AssemblyInf extends CoreMetaInf {
    /**
     * This is the name of the zip entry that createAssemblyInf looks up at the archive root.
     */
    private static final String ASSEMBLY_INF = "assembly.inf";
    private static final String UUID = "Assembly-UUID";
    private static final String VERSION = "Assembly-Version";
    private static final String NAME = "Assembly-Name";
    private static final String INSTALL_PRECEDENCE = "Install-Precedence";
    private static final String UNINSTALL_PRECEDENCE = "Uninstall-Precedence";
    private static final String LOCALE = "Locale";
    private static final String PLATFORMS = "Platforms";
    private static final String ALLOWED_INSTANCES = "Allowed-Instances";
    /**
     * These three prefixes take the same number n, so UUID, version and operator n belong to one
     * dependency.
     */
    private static final String DEPENDENCY_UUID = "Dependency-UUID-";
    private static final String DEPENDENCY_VERSION = "Dependency-Version-";
    private static final String DEPENDENCY_OPERATOR = "Dependency-Operator-";

    public void addDependency(String uuid, String version, String operator) {
        // The first n with no UUID value is taken; with dependencies 0 and 1 present, the new one
        // becomes 2. A gap in the numbers is therefore reused.
        int n = 0;
        while (getValue(DEPENDENCY_UUID + n) != null)
            n++;
        setValue(DEPENDENCY_UUID + n, uuid);
        setValue(DEPENDENCY_VERSION + n, version);
        setValue(DEPENDENCY_OPERATOR + n, operator);
    }

    /**
     * Reads the assembly.inf of an assembly archive.
     */
    public static AssemblyInf createAssemblyInf(String assemblyArchivePath) throws IOException {
        ZipFile zip = new ZipFile(assemblyArchivePath);
        try {
            ZipEntry entry = zip.getEntry(ASSEMBLY_INF);
            // An archive without the entry is rejected instead of returning an empty AssemblyInf.
            if (entry == null)
                throw new IOException("invalid assembly: no " + ASSEMBLY_INF + " in " + assemblyArchivePath);
            AssemblyInf inf = new AssemblyInf();
            // The entry stream is closed in its own finally block before the zip is closed in the
            // outer one, so both are released even when reading fails.
            InputStream in = zip.getInputStream(entry);
            try {
                inf.read(in);
            } finally {
                in.close();
            }
            return inf;
        } finally {
            zip.close();
        }
    }

    public String getAssemblyUUID() {
        return getValue(UUID);
    }

    public String getAssemblyVersion() {
        return getValue(VERSION);
    }

    /**
     * The count is stored as its decimal text, so 3 is stored as "3".
     */
    public void setAllowedInstances(int allowedInstances) {
        setValue(ALLOWED_INSTANCES, String.valueOf(allowedInstances));
    }

    public void setAssemblyName(String name) {
        setValue(NAME, name);
    }

    public void setAssemblyUUID(String uuid) {
        setValue(UUID, uuid);
    }

    public void setAssemblyVersion(String version) {
        setValue(VERSION, version);
    }

    public void setInstallPrecedence(int precedence) {
        setValue(INSTALL_PRECEDENCE, String.valueOf(precedence));
    }

    public void setLocale(String locale) {
        setValue(LOCALE, locale);
    }

    public void setPlatforms(String platforms) {
        setValue(PLATFORMS, platforms);
    }

    public void setUninstallPrecedence(int precedence) {
        setValue(UNINSTALL_PRECEDENCE, String.valueOf(precedence));
    }
}
