package com.installshield.wizard;

import com.installshield.boot.AssemblyMediaInfo;

/**
 * Reads the media paths of an assembly's media info, a
 * com.installshield.boot.AssemblyMediaInfo handed on as an Object.
 */
public class AssemblyMediaInfoUtil {

    public static String getInputMediaPath(Object assemblyMediaInfo) {
        // Throws ClassCastException for any other type; null fails with NullPointerException.
        return ((AssemblyMediaInfo)assemblyMediaInfo).getInputMediaPath();
    }

    public static String getMediaArchiveHome(Object assemblyMediaInfo) {
        return ((AssemblyMediaInfo)assemblyMediaInfo).getMediaArchiveHome();
    }
}
