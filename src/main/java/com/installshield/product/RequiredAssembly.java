package com.installshield.product;

import com.installshield.archive.writers.AbstractInstallWriter;

import java.io.IOException;

/**
 * An assembly (a shared sub-installer) that a product or feature needs: its
 * key, and the location to install it at, relative to the parent's unless
 * absolute, or anywhere an instance is installed already. At build time the
 * assembly archive its source names is put into the installer.
 */
public class RequiredAssembly extends ProductBean implements ProductBuilder {
    /**
     * Starts as a new key, so getUID and getVersion can be read before setKey.
     */
    private SoftwareObjectKey key = new SoftwareObjectKey();
    private String location = null;
    private boolean useInstalledAnywhere = false;
    private String source = null;

    public RequiredAssembly() {
    }

    public SoftwareObjectKey getKey() {
        return key;
    }

    public void setKey(SoftwareObjectKey key) {
        this.key = key;
    }

    public String getUID() {
        return key.getUID();
    }

    public SoftwareVersion getVersion() {
        return key.getVersion();
    }

    /**
     * The install location; it may hold $X(...) macros.
     */
    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public boolean isUseInstalledAnywhere() {
        return useInstalledAnywhere;
    }

    public void setUseInstalledAnywhere(boolean useInstalledAnywhere) {
        this.useInstalledAnywhere = useInstalledAnywhere;
    }

    /**
     * The assembly archive (an assembly.dat) to put into the installer at
     * build time; none when another bean puts it or it is to be installed
     * already.
     */
    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Names the registry service, in which the run time looks for installed
     * instances of the assembly, and puts the source into the installer being
     * built (embedded or spanned, as its writer adds assemblies).
     */
    public void build(ProductBuilderSupport support) {
        // Requested before the source checks, so the service is named even when there is nothing
        // to pack.
        support.putRequiredService("registryService");
        // A null, empty or whitespace-only source, or a writer that cannot add assemblies, packs
        // nothing and logs nothing.
        if (source == null || source.trim().length() == 0 || !(support.getWriter() instanceof AbstractInstallWriter))
            return;
        try {
            ((AbstractInstallWriter)support.getWriter()).putAssembly(source);
        } catch (IOException e) {
            // A failed put is logged, not thrown, so the build goes on.
            support.logEvent(this, "err", e.getMessage());
        }
    }
}
