package com.installshield.util;

/**
 * A platform a software object applies to: an operating system name and an
 * architecture, each compared with the start of the running JVM's os.name and
 * os.arch, ignoring case. A blank part matches any platform.
 */
public class Platform {
    private String os = null;
    private String arch = null;

    public Platform() {
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getArch() {
        return arch;
    }

    public void setArch(String arch) {
        this.arch = arch;
    }

    /**
     * Tells whether the running platform is this one.
     */
    public boolean isCurrentPlatform() {
        return matches(os, System.getProperty("os.name")) && matches(arch, System.getProperty("os.arch"));
    }

    private static boolean matches(String part, String current) {
        if (part == null || part.trim().length() == 0)
            return true;
        // Prefix match, so os "Win" matches "Windows 10", while arch "x86" does not match "amd64".
        return current != null && current.toLowerCase().startsWith(part.trim().toLowerCase());
    }

    public boolean equals(Object o) {
        // Equality follows toString, ignoring case, so a null and a blank part are equal, and
        // "Linux" equals "linux".
        return o instanceof Platform && toString().equalsIgnoreCase(o.toString());
    }

    public int hashCode() {
        // Lower-cased so platforms that are equal get equal hash codes.
        return toString().toLowerCase().hashCode();
    }

    public String toString() {
        boolean anyOs = os == null || os.trim().length() == 0;
        boolean anyArch = arch == null || arch.trim().length() == 0;
        if (anyOs && anyArch)
            return "any";
        // os "Linux" with arch "x86" gives "Linux/x86"; no os gives "any/x86"; no arch gives
        // "Linux".
        return (anyOs ? "any" : os) + (anyArch ? "" : "/" + arch);
    }
}
