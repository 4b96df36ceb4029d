package com.installshield.archive.writers;

import com.installshield.archive.ArchiveTypeInfo;

import java.io.IOException;

/**
 * Writes the installer archive of a suite of products; the resources of the
 * assemblies added to it are spanned into the installer's own index, with a
 * resource map per assembly.
 */
public class SuiteInstallWriter extends AbstractInstallWriter {

    public SuiteInstallWriter(String log, String diskPath, String ipReference, String resReference, String productName,
        String productDescription, String productVersion, int suggestedSegmentSize, int maxSegmentCount,
        String languageCodesString, String defaultLanguage, String platform, String osName, String osVersion,
        ArchiveTypeInfo archiveTypeInfo) throws IOException {
        // The os name goes in the position of the os argument.
        super(log, diskPath, ipReference, resReference, productName, productDescription, productVersion,
            suggestedSegmentSize, maxSegmentCount, languageCodesString, defaultLanguage, platform, osName, osVersion,
            archiveTypeInfo);
    }

    /**
     * True makes added assemblies spanned into the installer's index, with a resource map each,
     * instead of embedded.
     */
    public boolean getSpanAssemblies() {
        return true;
    }
}
