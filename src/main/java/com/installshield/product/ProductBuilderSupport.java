package com.installshield.product;

import com.installshield.archive.ArchiveBuilderSupport;
import com.installshield.archive.ArchiveWriter;

/**
 * What the installer build offers product beans: what ArchiveBuilderSupport
 * offers (packing classes and resources, naming the services the installer
 * needs, logging), the archive writer itself, and keeping resources out of
 * the uninstaller.
 */
public interface ProductBuilderSupport extends ArchiveBuilderSupport {

    /**
     * Keeps a resource out of the uninstaller's copy of the installer's
     * resources.
     */
    public void excludeUninstallerResource(String resourceName);

    /**
     * The writer of the installer archive, e.g. for indexed resources.
     */
    public ArchiveWriter getWriter();
}
