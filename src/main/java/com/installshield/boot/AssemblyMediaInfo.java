package com.installshield.boot;

/**
 * Where the resources of an assembly embedded in an installer lie: the
 * archive that holds them (the media archive home) and the path below its
 * root they were put under (the input media path, the assembly's install
 * data path).
 */
public class AssemblyMediaInfo {
    private String mediaArchiveHome;
    private String inputMediaPath;

    public AssemblyMediaInfo(String mediaArchiveHome, String inputMediaPath) {
        // Both paths are kept as given, without checks.
        this.mediaArchiveHome = mediaArchiveHome;
        this.inputMediaPath = inputMediaPath;
    }

    public String getInputMediaPath() {
        return inputMediaPath;
    }

    public String getMediaArchiveHome() {
        return mediaArchiveHome;
    }
}
