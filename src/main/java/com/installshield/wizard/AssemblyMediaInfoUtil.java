package com.installshield.wizard;

/**
 * Reads the media paths of an assembly's media info.
 */
public class AssemblyMediaInfoUtil {

    public static String getInputMediaPath(Object assemblyMediaInfo) {
        return null;
    }

    public static String getMediaArchiveHome(Object assemblyMediaInfo) {
        return null;
    }
}
