package com.installshield.util.jvm;

import com.installshield.qjml.PropertyAccessible;
import com.installshield.util.FileUtils;
import com.installshield.wizard.service.WizardServices;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A JVM file: the description of a JVM ("jvm", lines NAME=value giving
 * JVM_HOME, JVM_EXE, CLASSPATH_SWITCH and JVM_CLASSPATH) or of where to search
 * for one (SEARCH_PATHS, a ':'-separated list of JVM homes that may end with
 * '*', and JVM_EXE). Its content is read from the file, or else from the
 * wizard resource of that name.
 */
public class JVMFile implements PropertyAccessible {
    private String fileName = null;
    private WizardServices services = null;

    /**
     * For property access; the file name and services must be set before the file is read.
     */
    public JVMFile() {
    }

    public JVMFile(String fileName, WizardServices services) {
        this.fileName = fileName;
        this.services = services;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Returns the file's name without its folder.
     */
    public String getName() {
        return FileUtils.getName(fileName);
    }

    public InputStream getInputStream() throws IOException {
        File f = new File(fileName);
        // A file on disk takes precedence; with no services the file is opened anyway, so a
        // missing one throws FileNotFoundException.
        if (f.isFile() || services == null)
            return new FileInputStream(f);
        // Otherwise the name is looked up among the wizard resources.
        return services.getResource(fileName).openStream();
    }

    /**
     * Returns the type of launcher entry the file is written as.
     */
    public int getType() {
        // getLauncherEntryIndex counts JVM files by this type.
        return LauncherWriter.JVM_FILE;
    }

    public void setWizardServices(WizardServices services) {
        this.services = services;
    }
}
