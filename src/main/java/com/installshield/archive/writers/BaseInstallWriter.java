package com.installshield.archive.writers;

import com.installshield.archive.ArchiveResourceWriterFactory;
import com.installshield.archive.ArchiveTypeInfo;
import com.installshield.archive.ArchiveWriter;
import com.installshield.archive.ArchiveWriterOutputStream;
import com.installshield.archive.ArchiveWriterZipOutputStream;
import com.installshield.archive.ResourceReaderFactory;
import com.installshield.archive.StandardResourceReaderFactory;
import com.installshield.archive.index.ArchiveIndexEntry;
import com.installshield.archive.index.ArchiveIndexWriter;
import com.installshield.boot.BootInf;
import com.installshield.boot.BootResourceCache;
import com.installshield.boot.CoreFileUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;

/**
 * Writes an installer archive: "&lt;diskPath&gt;/disk1/&lt;archive name&gt;"
 * (the name from the archive type info) with the archive index, the
 * resources under the resource root <code>resReference</code> (the wizard's
 * resource id) and the boot information "run.inf" at its root; external
 * resources go to "&lt;diskPath&gt;/diskN/[source/]file", and each media
 * folder gets a "media.inf". Classes come from the class path of this JVM.
 * <code>ipReference</code> and <code>productVersion</code> are the UUID and
 * version of the product, the root assembly of the boot information;
 * <code>log</code>, when not null, is the file build events are appended to.
 * Resources are put on the media their caller names; the segment size and
 * count, the default language and the target os are not used by the
 * writer.
 */
public abstract class BaseInstallWriter extends ArchiveWriter {
    private String log;
    private String diskPath;
    private String ipReference;
    private String resReference;
    private String productName;
    private String productVersion;
    private String languageCodesString;
    private String platform;
    private ArchiveWriterOutputStream archiveOut;
    private ResourceReaderFactory readerFactory;
    /**
     * Filled here and by callers. It becomes "run.inf" only in write().
     */
    private BootInf bootInf = new BootInf();
    // the product's own assembly, made when it is first asked for
    private AssemblyWriter assemblyWriter = null;

    protected BaseInstallWriter(String log, String diskPath, String ipReference, String resReference, String productName,
        String productDescription, String productVersion, int suggestedSegmentSize, int maxSegmentCount,
        String languageCodesString, String defaultLanguage, String platform, String os, String osVersion,
        ArchiveTypeInfo archiveTypeInfo) throws IOException {
        this.log = log;
        this.diskPath = diskPath;
        this.ipReference = ipReference;
        this.resReference = resReference;
        this.productName = productName;
        this.productVersion = productVersion;
        this.languageCodesString = languageCodesString;
        this.platform = platform;
        // The installer's own index, separate from the one the product assembly gets.
        archiveOut = new ArchiveWriterZipOutputStream(diskPath, "disk", archiveTypeInfo.getArchiveName(), "", new ArchiveIndexWriter());
        readerFactory = new StandardResourceReaderFactory("");
        // Must follow archiveOut's creation, since the resource writer factory writes into that
        // stream under resReference.
        initialize(readerFactory, new ArchiveResourceWriterFactory(archiveOut, resReference));
        // The product is the root assembly of the boot information.
        bootInf.setRootUUID(ipReference);
        bootInf.setRootVersion(productVersion);
        bootInf.setInstallResourcePath(resReference);
    }

    /**
     * Returns the file of the installer archive.
     */
    public String getArchiveFileName() {
        return archiveOut.getApplicationArchiveName();
    }

    /**
     * Returns the writer of the product's own assembly, embedded in the
     * installer when it is written: its resources go into the installer below
     * its install data path, its archive becomes the install data.
     */
    public AssemblyWriter getAssemblyWriter() {
        // Made only on first request. write() embeds an assembly and records install data only if
        // one was made here.
        if (assemblyWriter == null) {
            try {
                // Its archive is built under the temp dir's "assemblies" folder. This installer is
                // passed as its parent.
                assemblyWriter = new AssemblyWriter(ipReference, productVersion, productName, 0, 0, false,
                    CoreFileUtils.createFileName(CoreFileUtils.getTempDir(), "assemblies"), resReference, "",
                    new ArchiveIndexWriter(), true, languageCodesString, platform, this);
            } catch (IOException e) {
                // nothing is opened before the assembly is written
                throw new IllegalStateException("cannot create the product assembly: " + e.getMessage());
            }
        }
        return assemblyWriter;
    }

    /**
     * Returns the boot information written as "run.inf" at the archive root.
     */
    public BootInf getBootInf() {
        return bootInf;
    }

    /**
     * Returns whether added assemblies are spanned (their resources indexed in
     * the installer's own index) rather than embedded.
     */
    public boolean getSpanAssemblies() {
        return false;
    }

    /**
     * Returns the number of errors logged, those of the product's assembly
     * included.
     */
    public int getErrorCount() {
        // The assembly's errors count only once the assembly exists.
        return super.getErrorCount() + (assemblyWriter == null ? 0 : assemblyWriter.getErrorCount());
    }

    /**
     * Appends the event to the log file, or prints it when there is none.
     */
    public void logEvent(String type, Object details) {
        // Without a log file, events go to the superclass handling unchanged.
        if (log == null) {
            super.logEvent(type, details);
            return;
        }
        // Counted before writing, so events that go to the file are still counted.
        countEvent(type);
        try {
            // Opened in append mode and closed after each event, so the file is complete even if
            // the build stops.
            FileWriter out = new FileWriter(log, true);
            try {
                out.write(type + ": " + details + CoreFileUtils.systemLF);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // If the file cannot be written, the event is not dropped; it goes to the superclass
            // handling.
            super.logEvent(type, details);
        }
    }

    /**
     * Puts an indexed resource of an embedded assembly under an entry name of
     * the installer, with the assembly's own index entry.
     */
    protected void putIndexedAssemblyResource(URL url, ArchiveIndexEntry entry, String entryName) throws IOException {
        // The assembly's own index entry is kept with the resource.
        putResource(writerFactory.createIndexedResourceWriter(entry, entryName), url);
    }

    /**
     * Puts a file under an entry name of the installer.
     */
    public void putInstallerResource(String sourceFile, String entryName) throws IOException {
        // putResource reads from a URL, so the file path is turned into one.
        putResource(writerFactory.createClassResourceWriter(entryName), new File(sourceFile).toURI().toURL());
    }

    /**
     * Puts a normal resource of an embedded assembly under an entry name of
     * the installer, with the assembly's own index entry.
     */
    protected void putNormalAssemblyResource(URL url, ArchiveIndexEntry entry, String entryName) throws IOException {
        putResource(writerFactory.createNormalResourceWriter(entry, entryName), url);
    }

    /**
     * Writes the installer and closes it: the product's assembly if one was
     * made, "run.inf", everything put, the index and the media information.
     * Errors are logged.
     */
    public void write() {
        // The assembly is written first: its archive must exist before it can be put into the
        // installer as install data.
        if (assemblyWriter != null) {
            assemblyWriter.write(this, diskPath, null);
            try {
                BootResourceCache cache = new BootResourceCache("install");
                // The entry name is the assembly's install data path under the "install" cache
                // layout.
                putInstallerResource(assemblyWriter.getArchiveFileName(), cache.getRelInstallDataFilePath(ipReference, productVersion));
                bootInf.addInstallData(ipReference, productVersion);
            } catch (IOException e) {
                logEvent("err", e);
            }
        }
        try {
            // Put after addInstallData, so "run.inf" lists the embedded assembly.
            putClassResource(bootInf.getInputStream(), "run.inf");
        } catch (IOException e) {
            logEvent("err", e);
        }
        // Writes everything put, and the index, while archiveOut is still open.
        super.write();
        try {
            // Flush, finish, then close the archive, and close the reader factory last. Failures
            // are logged, not thrown.
            archiveOut.flush();
            archiveOut.finish();
            archiveOut.close();
            readerFactory.close();
        } catch (IOException e) {
            logEvent("err", e);
        }
    }
}
