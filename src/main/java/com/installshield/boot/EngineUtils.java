package com.installshield.boot;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs an engine, its extensions and libraries into a setup cache shared
 * by the uninstallers of a machine.
 */
public class EngineUtils {

    /**
     * Copies the engine jar <code>engineJarName</code> of an engine home to
     * <code>targetEngineJar</code>, when the target is missing, older than the
     * source, or <code>overwrite</code> is set; an engine run from a class
     * folder is written as a jar. The engine version and update version are
     * those of the engine copied; the target path holds them.
     */
    public static void installCentralizedEngine(String sourceEngineHome, String engineVersion, int engineUpdateVersion,
        String engineJarName, boolean overwrite, String targetEngineJar) throws IOException {
        File source = new File(CoreFileUtils.createFileName(sourceEngineHome, engineJarName));
        File target = new File(targetEngineJar);
        // A class folder is always packed into the target jar, whatever overwrite and the file
        // times say.
        if (source.isDirectory())
            CoreZipUtils.compressDirectory(targetEngineJar, source.getPath());
        else if (overwrite || !target.exists() || source.lastModified() > target.lastModified())
            copyFile(source, target);
    }

    /**
     * Copies an extension of the engine of a version, found at a path relative
     * to the extension home, to the target path.
     */
    public static void installEngineExtension(String engineVersion, String sourceExtensionHome, String relativePath,
        String targetPath) throws IOException {
        copyFile(new File(CoreFileUtils.createFileName(sourceExtensionHome, relativePath)), new File(targetPath));
    }

    /**
     * Copies a library, found at a path relative to the library home, to the
     * target path.
     */
    public static void installEngineLibrary(String sourceLibraryHome, String relativePath, String targetPath) throws IOException {
        copyFile(new File(CoreFileUtils.createFileName(sourceLibraryHome, relativePath)), new File(targetPath));
    }

    private static void copyFile(File source, File target) throws IOException {
        // Creates the target's folders first. A target with no parent is written in the working
        // directory.
        if (target.getParentFile() != null)
            target.getParentFile().mkdirs();
        InputStream in = new FileInputStream(source);
        OutputStream out = null;
        try {
            // The output is opened only after the input, so a missing source leaves the target
            // untouched.
            out = new FileOutputStream(target);
            CoreFileUtils.copy(in, out);
        } finally {
            CoreFileUtils.close(in);
            CoreFileUtils.close(out);
        }
    }
}
