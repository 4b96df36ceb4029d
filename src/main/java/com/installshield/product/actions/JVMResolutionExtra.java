package com.installshield.product.actions;

import com.installshield.qjml.PropertyAccessible;
import com.installshield.util.jvm.JVMFile;

/**
 * Per-platform settings of a JVM resolution: how to resolve (the current
 * JVM, a search with the JVM search files, the bundled JVM installer, in the
 * order the resolution mode gives), the search files and the bundled
 * installer with its arguments. Subclasses supply the platform id.
 */
public abstract class JVMResolutionExtra implements PropertyAccessible {
    private JVMFile[] jvmFileSources = new JVMFile[0];
    private String[] jvmFileResources = new String[0];
    /**
     * "" means there is no bundled JVM installer.
     */
    private String bundledJVMSource = "";
    private String bundledJVMResource = "";
    private String bundledJVMArguments = "";
    /**
     * In seconds.
     */
    private int timeout = 60;
    private boolean useCurrentJVM = true;
    /**
     * Default order: the current JVM, then the search, then the bundled installer.
     */
    private int jvmResolution = JVMResolution.CURRENT_SEARCH_INSTALL;

    /**
     * Returns the arguments the bundled JVM installer runs with.
     */
    public String getBundledJVMArguments() {
        return bundledJVMArguments;
    }

    /**
     * Returns the installer resource the build made of the bundled source.
     */
    public String getBundledJVMResource() {
        return bundledJVMResource;
    }

    /**
     * Returns the file of the bundled JVM installer at build time; "" for
     * none.
     */
    public String getBundledJVMSource() {
        return bundledJVMSource;
    }

    /**
     * Returns the resources the build made of the JVM search files.
     */
    public String[] getJVMFileResources() {
        return jvmFileResources;
    }

    /**
     * Returns the JVM search files at build time.
     */
    public JVMFile[] getJVMFileSources() {
        return jvmFileSources;
    }

    /**
     * Returns the resolution mode: JVMResolution.CURRENT_SEARCH_INSTALL or
     * SEARCH_CURRENT_INSTALL.
     */
    public int getJVMResolution() {
        return jvmResolution;
    }

    /**
     * Final, so the id always comes from getPlatformIdImpl, which each subclass supplies.
     */
    public final String getPlatformId() {
        return getPlatformIdImpl();
    }

    /**
     * The platform id, e.g. "unix".
     */
    protected abstract String getPlatformIdImpl();

    /**
     * Returns how long, in seconds, a search or an install may take.
     */
    public int getTimeout() {
        return timeout;
    }

    public boolean getUseCurrentJVM() {
        return useCurrentJVM;
    }

    /**
     * The setters store values as given; null is not replaced by the "" or empty-array defaults.
     */
    public void setBundledJVMArguments(String arguments) {
        bundledJVMArguments = arguments;
    }

    public void setBundledJVMResource(String resource) {
        bundledJVMResource = resource;
    }

    public void setBundledJVMSource(String source) {
        bundledJVMSource = source;
    }

    public void setJVMFileResources(String[] resources) {
        jvmFileResources = resources;
    }

    public void setJVMFileSources(JVMFile[] sources) {
        jvmFileSources = sources;
    }

    public void setJVMResolution(int mode) {
        // Not checked against the known modes.
        jvmResolution = mode;
    }

    public void setTimeout(int seconds) {
        // Not range-checked; zero or a negative value is stored as given.
        timeout = seconds;
    }

    public void setUseCurrentJVM(boolean useCurrentJVM) {
        this.useCurrentJVM = useCurrentJVM;
    }
}
