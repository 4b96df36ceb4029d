/*
 * Builds an installer writer by passing every constructor argument unchanged to
 * AbstractInstallWriter and adding nothing of its own.
 */
package com.installshield.archive.writers;

import com.installshield.archive.ArchiveTypeInfo;

import java.io.IOException;

/**
 * Writes the installer archive of a product; assemblies added to it are
 * embedded.
 */
public class InstallWriter extends AbstractInstallWriter {

    public InstallWriter(String log, String diskPath, String ipReference, String resReference, String productName,
        String productDescription, String productVersion, int suggestedSegmentSize, int maxSegmentCount,
        String languageCodesString, String defaultLanguage, String platform, String os, String osVersion,
        ArchiveTypeInfo archiveTypeInfo) throws IOException {
        // The segment, language and os arguments are only passed along, and getSpanAssemblies is
        // not overridden here as it is in SuiteInstallWriter.
        super(log, diskPath, ipReference, resReference, productName, productDescription, productVersion,
            suggestedSegmentSize, maxSegmentCount, languageCodesString, defaultLanguage, platform, os, osVersion,
            archiveTypeInfo);
    }
}
