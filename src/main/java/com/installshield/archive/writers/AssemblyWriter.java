/*
 * Builds an assembly package: a folder named after the assembly's uuid and version that holds an
 * assembly.dat archive, an assembly.inf descriptor written into it, and optionally a
 * ProductRef.inf file beside it. The constructor creates the descriptor, the nested zip output
 * stream and a resource reader factory, then passes them to the base ArchiveWriter through
 * initialize. Classes and packages offered to the put methods are checked against a static package
 * table, and matches are skipped; a system property can make each skip print to the console. When
 * a parent writer is given, indexed and normal resources are also handed to it with a path inside
 * this assembly's install data folder. write adds assembly.inf first, runs the base build, then
 * closes the streams.
 */
package com.installshield.archive.writers;

import com.installshield.archive.ArchiveResourceWriterFactory;
import com.installshield.archive.ArchiveWriter;
import com.installshield.archive.ArchiveWriterEntry;
import com.installshield.archive.ArchiveWriterOutputStream;
import com.installshield.archive.ArchiveWriterZipOutputStream;
import com.installshield.archive.ResourceReaderFactory;
import com.installshield.archive.StandardResourceReaderFactory;
import com.installshield.archive.index.ArchiveIndexEntry;
import com.installshield.archive.index.ArchiveIndexWriter;
import com.installshield.boot.AssemblyInf;
import com.installshield.boot.BootResourceCache;
import com.installshield.boot.CoreFileUtils;
import com.installshield.product.DynamicProductReferenceInf;
import com.installshield.product.ProductTree;
import com.installshield.util.FileAttributes;
import com.installshield.util.GenericProgress;
import com.installshield.util.MD5;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardTree;
import com.installshield.wizard.service.ServicesDefinition;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Locale;
import java.util.zip.ZipException;

/**
 * This class implements an assembly writer. This writer writes an
 * assembly to the assembly format.
 */
public class AssemblyWriter extends ArchiveWriter {

    /**
     * Name of the system property that controls filter debugging. Any value turns on printing of
     * skipped names. The value TRACE also prints a stack trace.
     */
    private static final String DEBUG_TAG =
        "is.debug.assembly.build.filter";

    /**
     * Compared with equals, so the match is case-sensitive: "trace" enables printing but not the
     * stack trace.
     */
    private static final String TRACE_VALUE = "TRACE";

    /**
     * Package lookup table used to determine whether a class resource should
     * be included in the assembly. A class resource in one of these packages
     * will not be included in an assembly.
     */
    private static Hashtable filteredPackages = null;

    /**
     * Stream for the assembly archive. It is created in the constructor, closed in close(), and
     * also supplies the archive file name used by getArchiveFileName and by write.
     */
    private ArchiveWriterOutputStream archiveOut;
    /**
     * Reader factory rooted at readerRoot. close() shuts it only after the archive stream has
     * closed.
     */
    private ResourceReaderFactory readerFactory;

    /**
     * uuid and version are reused by putIndexedResource and putNormalResource to look up this
     * assembly's relative install data path.
     */
    private String uuid;
    private String version;
    /**
     * name becomes the display name written into ProductRef.inf.
     */
    private String name;
    private int installPrecedence;
    private int uninstallPrecedence;

    /**
     * Descriptor serialized into assembly.inf when write runs. Dependencies and the
     * allowed-instances value only reach the archive if they are set before write.
     */
    private AssemblyInf assemblyInf;

    /**
     * When true, the no-argument write() also creates ProductRef.inf next to the archive. The
     * embedded write variant ignores this flag.
     */
    private boolean includeProductInf = false;

    /**
     * Null means resources go only through the base class. Otherwise putIndexedResource and
     * putNormalResource also report each resource to this writer.
     */
    private BaseInstallWriter parentWriter = null;




    /**
     * Constructs an assembly writer. 
     */
    protected AssemblyWriter(String assemblyUUID, 
				String assemblyVersion, 
				String assemblyName,
				int installPrecedence,
				int uninstallPrecedence,
				boolean includeProductInf,
				String rootFolder, 
				String resourceFolder,
				String readerRoot,
				ArchiveIndexWriter indexWriter,
				boolean includeIndex, 
				String assemblyLocale,
                String assemblyPlatforms,
				BaseInstallWriter parentWriter
				) throws IOException {

	// The fields are set before anything else, so later steps and overridden methods can read
	// uuid, version and name.
	this.uuid = assemblyUUID;
	this.version = assemblyVersion;
	this.name = assemblyName;
	this.installPrecedence = installPrecedence;
	this.uninstallPrecedence = uninstallPrecedence;
	this.includeProductInf = includeProductInf;
	this.parentWriter = parentWriter;

	// The descriptor is built before the output stream. Locale and platforms are set on it here,
	// not in createAssemblyInf.
	assemblyInf = createAssemblyInf(assemblyUUID, 
					assemblyVersion, 
					assemblyName, 
					installPrecedence, 
					uninstallPrecedence);

	assemblyInf.setLocale(assemblyLocale);
    assemblyInf.setPlatforms(assemblyPlatforms);

	// The output folder is rootFolder/uuid/version, joined and normalized by CoreFileUtils. For
	// example, root "out", uuid "A" and version "1.0" give a folder out, A, 1.0, with assembly.dat
	// inside it.
	archiveOut = new AssemblyWriterZipOutputStream(this, createOutputFolderName(assemblyUUID, assemblyVersion, rootFolder), 
					indexWriter, includeIndex);
	
	readerFactory = new StandardResourceReaderFactory(readerRoot);

	// Must come after both archiveOut and readerFactory exist, because the resource writer factory
	// wraps archiveOut and writes under resourceFolder.
	initialize(readerFactory, new ArchiveResourceWriterFactory(archiveOut, resourceFolder));
    }

    
    /**
     * Adds a dependency on another assembly.
     */
    public void addAssemblyDependency(String uuid, String version, String operator) {

	// Values are trimmed before the length check, so a uuid or version of only spaces, such as "
	// ", is rejected like null. operator is not checked and is passed on as given, possibly null.
	if ((uuid == null) || (uuid.trim().length() == 0)) {
	    throw new IllegalArgumentException("assembly dependency uuid cannot be null or empty string");
	} else if ((version == null) || (version.trim().length() == 0)) {
	    throw new IllegalArgumentException("assembly dependency version cannot be null or empty string");
	}

	assemblyInf.addDependency(uuid, version, operator);
    }

    /**
     * Finish an application.
     */
    void close() throws IOException {
	// flush, then finish, then close, so buffered data and the zip central directory are written
	// before the file is released.
	try {
        archiveOut.flush();
	    archiveOut.finish();
	    archiveOut.close();
	} catch (ZipException ze) {
	    // An archive that received no entries fails to finish with this ZipException. It is
	    // recognised by its message prefix and ignored; any other ZipException is rethrown.
	    if (ze.getMessage().startsWith("ZIP file must have at least one entry")) {
	        // ignore it
	    } else {
	        throw ze;
	    }
	}
	// Reached only when the stream closed normally or hit the ignored empty-archive case. After a
	// rethrown exception, the reader factory is not closed.
	readerFactory.close();
    }


    /**
     * Copies the five identity values into a new descriptor. Locale, platforms and dependencies
     * are added later by the caller.
     */
    private AssemblyInf createAssemblyInf(String assemblyUUID, 
						String assemblyVersion, 
						String assemblyName, 
						int installPrecedence, 
						int uninstallPrecedence ) throws IOException {
	
	AssemblyInf assemblyInf = new AssemblyInf();
	assemblyInf.setAssemblyUUID(assemblyUUID);
	assemblyInf.setAssemblyVersion(assemblyVersion);
	assemblyInf.setAssemblyName(assemblyName);
	assemblyInf.setInstallPrecedence(installPrecedence);
	assemblyInf.setUninstallPrecedence(uninstallPrecedence);

	return assemblyInf;
    }


    /**
     * Serializes the descriptor into memory and returns a stream over those bytes, so it can be
     * passed to putClassResource like any other resource. The bytes are a snapshot, so descriptor
     * changes made after this call are not included.
     */
    private InputStream createAssemblyInfInputStream() throws IOException {
	
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	assemblyInf.write(baos);
	baos.flush();
	return new ByteArrayInputStream(baos.toByteArray());
    }


    /**
     * Adds File.separator only when parent does not already end with "/" or the platform
     * separator. On Windows, "res" and "a.txt" give "res\a.txt", while "res/" and "a.txt" give
     * "res/a.txt".
     */
    protected String createFileName(String parent, String file) {
	if (parent.endsWith("/") || parent.endsWith(File.separator)) {
	    return parent + file;
	}
	return parent + File.separator + file;
    }


    /**
     * Joins root, uuid and version in that order, then normalizes the result. This is the folder
     * passed to the archive stream.
     */
    private static String createOutputFolderName(String assemblyUUID, String assemblyVersion, String rootFolder) {

	String uuidFolder = CoreFileUtils.createFileName(rootFolder, assemblyUUID);
	uuidFolder = CoreFileUtils.createFileName(uuidFolder, assemblyVersion);
	
	return CoreFileUtils.normalizeFileName(uuidFolder);
    }

    /**
     * The install location is supplied by the caller; write passes an empty string.
     */
    private DynamicProductReferenceInf createProductRefInf(String displayName, String installLocation ) throws IOException {
	
	DynamicProductReferenceInf productRefInf = new DynamicProductReferenceInf();
	productRefInf.setDisplayName(displayName);
	productRefInf.setInstallLocation(installLocation);

	return productRefInf;
    }


    /**
     * Prints only when the debug property is set. The Exception is created and printed, never
     * thrown, just to show the call path that led to the skip.
     */
    private void displayFilterDebugInfo(String methodName, String resourceName) {
        if (shouldDebugFilter()) {
            System.out.println("[AssemblyWriter."+methodName+"]  Filtering: " + resourceName);
            if (shouldTraceFilter()) {
                Exception e = new Exception("[AssemblyWriter."+methodName+"]");
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns the name of the archive file.
     */
    public String getArchiveFileName() {
	return archiveOut.getApplicationArchiveName();
    }


    /**
     * Initializes the package lookup table.
     *
     * @return the package lookup table used to determine whether a class
     * resource should be included in the assembly. A class resource in one of
     * the packages will not be included in an assembly.
     */
    private static final Hashtable getFilteredPackageList() {
        // Built on the first call and reused afterwards. Keys are exact package names and the
        // empty values are never read, since lookups use containsKey. Subpackages are not matched
        // by prefix, so each nested package must be listed as its own entry.
        if (filteredPackages == null) {
            filteredPackages = new Hashtable();

            filteredPackages.put("com.installshield.boot", "");
            filteredPackages.put("com.installshield.boot.i18n", "");
            filteredPackages.put("com.installshield.boot.streamhandler", "");
            filteredPackages.put("com.installshield.boot.ui", "");
            filteredPackages.put("com.installshield.boot.ui.swing", "");
            filteredPackages.put("com.installshield.archive", "");
            filteredPackages.put("com.installshield.archive.index", "");
            filteredPackages.put("com.installshield.archive.writers", "");
            filteredPackages.put("com.installshield.beans", "");
            filteredPackages.put("com.installshield.build", "");
            filteredPackages.put("com.installshield.build.md5", "");
            filteredPackages.put("com.installshield.database", "");
            filteredPackages.put("com.installshield.database.designtime", "");
            filteredPackages.put("com.installshield.database.runtime", "");
            filteredPackages.put("com.installshield.database.runtime.impl", "");
            filteredPackages.put("com.installshield.event", "");
            filteredPackages.put("com.installshield.event.custom", "");
            filteredPackages.put("com.installshield.event.product", "");
            filteredPackages.put("com.installshield.event.ui", "");
            filteredPackages.put("com.installshield.event.wizard", "");
            filteredPackages.put("com.installshield.exception", "");
            filteredPackages.put("com.installshield.product", "");
            filteredPackages.put("com.installshield.product.actions", "");
            filteredPackages.put("com.installshield.product.actions.isus", "");
            filteredPackages.put("com.installshield.product.commandline", "");
            filteredPackages.put("com.installshield.product.conditions", "");
            filteredPackages.put("com.installshield.product.i18n", "");
            filteredPackages.put("com.installshield.product.iterators", "");
            filteredPackages.put("com.installshield.product.qjml", "");
            filteredPackages.put("com.installshield.product.service", "");
            filteredPackages.put("com.installshield.product.service.desktop", "");
            filteredPackages.put("com.installshield.product.service.registry", "");
            filteredPackages.put("com.installshield.product.service.product", "");
            filteredPackages.put("com.installshield.product.wizardbeans", "");
            filteredPackages.put("com.installshield.qjml", "");
            filteredPackages.put("com.installshield.ui", "");
            filteredPackages.put("com.installshield.ui.controls", "");
            filteredPackages.put("com.installshield.ui.controls.console", "");
            filteredPackages.put("com.installshield.ui.controls.swing", "");
            filteredPackages.put("com.installshield.util", "");
            filteredPackages.put("com.installshield.util.crypto", "");
            filteredPackages.put("com.installshield.util.db", "");
            filteredPackages.put("com.installshield.util.jvm", "");
            filteredPackages.put("com.installshield.util.process", "");
            filteredPackages.put("com.installshield.util.rex", "");
            filteredPackages.put("com.installshield.util.runtime", "");
            filteredPackages.put("com.installshield.util.sort", "");
            filteredPackages.put("com.installshield.wizard", "");
            filteredPackages.put("com.installshield.wizard.awt", "");
            filteredPackages.put("com.installshield.wizard.commandline", "");
            filteredPackages.put("com.installshield.wizard.console", "");
            filteredPackages.put("com.installshield.wizard.i18n", "");
            filteredPackages.put("com.installshield.wizard.iterators", "");
            filteredPackages.put("com.installshield.wizard.platform.common.desktop", "");
            filteredPackages.put("com.installshield.wizard.platform.common.desktop.cde", "");
            filteredPackages.put("com.installshield.wizard.platform.common.desktop.cde.extra", "");
            filteredPackages.put("com.installshield.wizard.platform.common.desktop.open", "");
            filteredPackages.put("com.installshield.wizard.platform.common.distribution", "");
            filteredPackages.put("com.installshield.wizard.platform.common.environment", "");
            filteredPackages.put("com.installshield.wizard.platform.common.jvmservice", "");
            filteredPackages.put("com.installshield.wizard.platform.common.launcher", "");
            filteredPackages.put("com.installshield.wizard.platform.common.util", "");
            filteredPackages.put("com.installshield.wizard.qjml", "");
            filteredPackages.put("com.installshield.wizard.service", "");
            filteredPackages.put("com.installshield.wizard.service.custom", "");
            filteredPackages.put("com.installshield.wizard.service.exitcode", "");
            filteredPackages.put("com.installshield.wizard.service.file", "");
            filteredPackages.put("com.installshield.wizard.service.initialize", "");
            filteredPackages.put("com.installshield.wizard.service.jvm", "");
            filteredPackages.put("com.installshield.wizard.service.log", "");
            filteredPackages.put("com.installshield.wizard.service.qjml", "");
            filteredPackages.put("com.installshield.wizard.service.security", "");
            filteredPackages.put("com.installshield.wizard.service.system", "");
            filteredPackages.put("com.installshield.wizard.swing", "");
            filteredPackages.put("com.installshield.wizardx", "");
            filteredPackages.put("com.installshield.wizardx.actions", "");
            filteredPackages.put("com.installshield.wizardx.ascii", "");
            filteredPackages.put("com.installshield.wizardx.conditions", "");
            filteredPackages.put("com.installshield.wizardx.i18n", "");
            filteredPackages.put("com.installshield.wizardx.panels", "");
            filteredPackages.put("com.installshield.wizardx.progress", "");
            filteredPackages.put("com.installshield.wizardx.references", "");
            filteredPackages.put("com.installshield.wizardx.sequences", "");
            filteredPackages.put("com.installshield.wizardx.ui", "");
            filteredPackages.put("com.jxml", "");
            filteredPackages.put("com.jxml.protocol", "");
            filteredPackages.put("com.jxml.protocol.classpath", "");
            filteredPackages.put("com.jxml.quick", "");
            filteredPackages.put("com.jxml.quick.access", "");
            filteredPackages.put("com.jxml.quick.cvt", "");
            filteredPackages.put("com.jxml.quick.engine", "");
            filteredPackages.put("com.jxml.quick.tf", "");
            filteredPackages.put("org.apache.oro", "");
            filteredPackages.put("org.apache.oro.text", "");
            filteredPackages.put("org.apache.oro.text.perl", "");
            filteredPackages.put("org.apache.oro.text.regex", "");
            filteredPackages.put("org.apache.oro.util", "");
            filteredPackages.put("org.hsqldb", "");
            filteredPackages.put("org.hsqldb.lib", "");
            filteredPackages.put("org.hsqldb.util", "");
            filteredPackages.put("com.sun.xml", "");
            filteredPackages.put("com.sun.xml.parser", "");
            filteredPackages.put("com.sun.xml.parser.resources", "");
            filteredPackages.put("com.sun.xml.tree", "");
            filteredPackages.put("com.sun.xml.tree.resources", "");
            filteredPackages.put("com.sun.xml.util", "");
            filteredPackages.put("org.w3c.dom", "");
            filteredPackages.put("org.xml.sax", "");
        }

        return filteredPackages;
    }


    /**
     * Adds a class to an archive. 
     *
     * @param className class name
     *
     * @exception IOException on error
     */
    public void putClass(String className) throws IOException {
        // Classes whose package is in the table are not written. For example,
        // com.installshield.util.MD5 has package com.installshield.util, which is listed, so only
        // the debug message is produced.
        if (!shouldFilterClass(className)) {
	    super.putClass(className);
        } else {
            displayFilterDebugInfo("putClass", className);
        }
    }


    /**
     * Adds a class to an archive. 
     *
     * @param className class name
     * @param sourcePath source path of class file
     *
     * @exception IOException on error
     */
    public void putClassFromSource(String className, String sourcePath) throws IOException {
        // Same package check as putClass; the source path is passed to the base class only when
        // the class is kept.
        if (!shouldFilterClass(className)) {
	    super.putClassFromSource(className, sourcePath);
        } else {
            displayFilterDebugInfo("putClassFromSource", className);
        }
    }


    /**
     * Adds a class resource to the archive.
     *
     * @param in resource content
     * @param name resource name
     *
     * @exception IOException on error
     */
    public void putClassResource(InputStream in, String name) throws IOException {
        // shouldFilterClassResource currently returns false, so every call reaches the base class.
        // That is how assembly.inf gets into the archive.
        if (!shouldFilterClassResource(name)) {
	    super.putClassResource(in, name);
        } else {
            displayFilterDebugInfo("putClassResource", name);
        }
    }


    /**
     * Adds a class resource to the archive.
     *
     * @param resourcePath class resource to add
     *
     * @exception IOException on error
     */
    public void putClassResource(String resourcePath) throws IOException {
        // Same resource check as the stream overload above.
        if (!shouldFilterClassResource(resourcePath)) {
	    super.putClassResource(resourcePath);
        } else {
            displayFilterDebugInfo("putClassResource", resourcePath);
        }
    }
    
    /**
     * Adds a definition event object to an archive.
     *
     * @param eventDef object to serialize to the archive
     * @param eventRunner class of object that will use the definition event object to
     * @param resourceName name of definition file in the archive
     *
     * @exception IOException on error
     */
    public void putDefinition(Object eventDef, Class eventRunner, String resourceName) throws IOException {
	    // Wizard, wizard tree, product tree and services definitions are not expanded
	    boolean expanded =
	            !eventRunner.equals(Wizard.class) &&
	            !eventRunner.equals(WizardTree.class) &&
	            !eventRunner.equals(ProductTree.class) &&
	            !eventRunner.equals(ServicesDefinition.class);

	    // expanded is false only when the runner is exactly Wizard, WizardTree, ProductTree or
	    // ServicesDefinition. Class.equals compares identity, so a subclass of these is treated as
	    // expanded.
	    super.putDefinition( eventDef, eventRunner, resourceName, expanded);
    }
    /**
     * Without a parent writer the base class handles the resource. With one, the index entry comes
     * from the writer factory, and the parent is told where the content will live inside this
     * assembly's install data.
     */
    public ArchiveIndexEntry putIndexedResource(URL resourceURL,
            int type,
            String uri,
            FileAttributes attrs,
            long timeStamp,
            byte[] extra) throws IOException {

        if (parentWriter == null) {
            return super.putIndexedResource(resourceURL, type, uri, attrs, timeStamp, extra);
        }

        // The entry's digest supplies the content-addressed file name used below.
        ArchiveIndexEntry indexEntry = writerFactory.createIndexedResourceWriter(resourceURL, type, uri, attrs, timeStamp, extra).getArchiveIndexEntry() ;
        String md5Digest =  MD5.toHex(indexEntry.digest);
        // The path is resourceRoot/md5/<hex digest>. For example, root "res" gives res/md5/<hex>,
        // so resources with identical content map to the same path.
        String assemblyIndexedResourcePath = getResourceRoot() + "/" + "md5" + "/" + md5Digest;
        // BootResourceCache("install") gives this assembly's relative install data folder for its
        // uuid and version. That folder is placed in front of the md5 path with "/".
        String assemblyResourceRoot = new BootResourceCache("install").getRelInstallDataPath(uuid,version);
        assemblyIndexedResourcePath = assemblyResourceRoot + "/" + assemblyIndexedResourcePath;
        parentWriter.putIndexedAssemblyResource(resourceURL, indexEntry, assemblyIndexedResourcePath);
        // Returns the factory's entry, so callers see the same index data that was given to the
        // parent.
        return indexEntry;
    }

    /**
     * Same parent-writer split as putIndexedResource, but the resource keeps its uri instead of a
     * digest-based name.
     */
    public ArchiveIndexEntry putNormalResource(URL locator, String uri) throws IOException {

        if (parentWriter == null) {
            return super.putNormalResource(locator, uri);
        }
    
        ArchiveIndexEntry indexEntry = writerFactory.createNormalResourceWriter(uri).getArchiveIndexEntry();
        // createFileName may join with File.separator, while the install data prefix below is
        // joined with "/". Root "res" and uri "x.txt" therefore give "<data>/res" + separator +
        // "x.txt".
        String assemblyNormalResourcePath =  createFileName(getResourceRoot(), uri);
        String assemblyResourceRoot = new BootResourceCache("install").getRelInstallDataPath(uuid,version);
        assemblyNormalResourcePath = assemblyResourceRoot + "/" + assemblyNormalResourcePath;
        parentWriter.putNormalAssemblyResource(locator, indexEntry, assemblyNormalResourcePath);
        return indexEntry;
    }

    /**
     * Adds a package of class resources to the archive.
     *
     * @param resourcePath resource path of class package to add
     *
     * @exception IOException on error
     */
    public void putPackage(String resourcePath) throws IOException {
        // Filtering needs an exact match on a dotted package name. A value written with slashes,
        // such as com/installshield/util, does not match the keys and is passed on.
        if (!shouldFilterPackage(resourcePath)) {
	    super.putPackage(resourcePath);
        } else {
            displayFilterDebugInfo("putPackage", resourcePath);
        }
    }
    

    /**
     * Adds a package of class resources to the archive.
     *
     * @param resourcePath resource path of class package to add
     * @param useImports true if processing imports
     *
     * @exception IOException on error
     */
    public void putPackage(String resourcePath, boolean useImports) throws IOException {
        // Same exact-match package check as the single-argument overload; useImports is passed
        // through unchanged.
        if (!shouldFilterPackage(resourcePath)) {
	    super.putPackage(resourcePath, useImports);
        } else {
            displayFilterDebugInfo("putPackage", resourcePath);
        }
    }


    /**
     * Creates class resources representing the resource bundles for this
     * product and includes them in to the archive.
     *
     * @param basename The base resource bundle filename
     * @param locales The locales that will be installed
     *
     * @exception IOException on error
     */
    public void putResourceBundles(String basename, Locale[] locales) throws IOException {
        // The base name goes through the resource check, which currently never filters, so bundles
        // are always written.
        if (!shouldFilterClassResource(basename)) {
	    super.putResourceBundles(basename, locales);
        } else {
            displayFilterDebugInfo("putResourceBundles", basename);
        }
    }


    /**
     * Sets the number of instances of the assembly allowed within a product.
     * The assembly info always receives the value 1.
     *
     * @param allowedInstances Allowed instances value.
     */
     public void setAllowedInstances(int allowedInstances) {
         // The argument is discarded, so 0, negative values and large counts all end up as 1.
         assemblyInf.setAllowedInstances(1);
     }


    /**
     * Determine if filtering debug is enabled.
     */ 
    private boolean shouldDebugFilter() {
        // True for any value of the property, including an empty string.
        return (System.getProperty(DEBUG_TAG) != null);
    }


    private boolean shouldFilterClass(String name) {
        // Splits at the last dot, so a.b.C and a.b.C$D both give package a.b. A name with no dot
        // has no package and is filtered only when it equals "run".
        int packageEnd = name.lastIndexOf(".");
        if (packageEnd >= 0) {
            String packageName = name.substring(0, packageEnd);
            return shouldFilterPackage(packageName);
        } else {
            if (name.equals("run")) {
                return true;
            }
        }
        return false;
    }
 

    /**
     * Determines whether a class resource should be excluded from the
     * assembly. No class resource is currently excluded.
     *
     * @return always false
     */
    private boolean shouldFilterClassResource(String path) {
        return false;
    }

        
    private boolean shouldFilterPackage(String packageName) {
        // Triggers the lazy table build on first use.
        return getFilteredPackageList().containsKey(packageName);
    }


    /**
     * Determine if stack trace should be included while filtering. 
     */ 
    private boolean shouldTraceFilter() {
        // Reads the property again on each call instead of caching it, so a change takes effect
        // for later skips.
        String value = System.getProperty(DEBUG_TAG);
        return (value != null) && (value.equals(TRACE_VALUE));
    }


    /**
     * Build the assembly.
     */
    public void write() {
	
	// assembly.inf is added before super.write so it goes into the archive ahead of finishing. If
	// serialization fails, the error is logged and the build continues without the descriptor.
	try {
            // Add the assembly.inf to the resources root
            putClassResource(createAssemblyInfInputStream(), "assembly.inf");
	} catch (IOException e) {
	    logEvent("err", e.getMessage());
	}

	// The base class writes the rest of the archive content.
	super.write();
	
	try {
	    // The archive is closed before ProductRef.inf is written, so the archive file and its
	    // folder already exist.
	    close();

	    if (includeProductInf) {
		// ProductRef.inf sits in the archive's folder. For example, out/A/1.0/assembly.dat gives
		// out/A/1.0/ProductRef.inf.
		String productRefPath = CoreFileUtils.createFileName(CoreFileUtils.getParent(archiveOut.getApplicationArchiveName()), "ProductRef.inf");
	
		FileOutputStream out = null;
		try {			
		    out = new FileOutputStream(productRefPath);
		    DynamicProductReferenceInf productRef = createProductRefInf(name, "");
		    productRef.write(out);
		} catch (Exception e) {
		    logEvent("wrn", "Unable to create product inf file");
		    logEvent("dbg", e);
		} finally {
		    // Exceptions from closing the file are ignored, so they cannot hide the outcome of the
		    // write above.
		    if (out != null) {
			try {
			    out.close();
			} catch (Exception e) {
			}
		    }
		}
	    }
	} catch (IOException e) {
	    // A close failure, including a rethrown ZipException, is logged only; write() never throws
	    // it to the caller.
	    logEvent("err", e.getMessage());
	}
    }
    

    /**
     * Creates an assembly for an embedded assembly.
     */
    protected void write(ArchiveWriter parentXWriter,
			 String archiveFolder,
			 GenericProgress progress) {

	// Embedded variant: the same assembly.inf and close steps as write(), but it never creates
	// ProductRef.inf, whatever includeProductInf holds.
	try {
            // Add the assembly.inf to the resources root
            putClassResource(createAssemblyInfInputStream(), "assembly.inf");
	} catch (IOException e) {
	    logEvent("err", e.getMessage());
	}

	// The base class receives the parent archive writer, target folder and progress for the
	// embedded build.
	super.write(parentXWriter, archiveFolder, progress);
	
	try {
	    close();
	} catch (IOException e) {
	    logEvent("err", e.getMessage());
	}
    }
    

    /**
     * Archive output stream for putting the assembly.dat in an assembly package.
     */
    private static class AssemblyWriterZipOutputStream
	extends ArchiveWriterZipOutputStream {

	private final AssemblyWriter owner;
	/**
	 * Set once in the constructor and read in finalizeArchiveIndex.
	 */
	private boolean includeIndex;
	
	public AssemblyWriterZipOutputStream(AssemblyWriter writer, 
						String outputFolder, 
						ArchiveIndexWriter indexWriter, 
						boolean includeIndex) {

	    // The output folder and the assembly.dat name are passed to the base zip stream along with
	    // the index writer.
	    super(outputFolder, "disk", "assembly.dat", "", indexWriter);
	    this.owner = writer;
	    this.includeIndex = includeIndex;
	}
	

	/**
	 * Always throw IOException
	 *
	 */
	protected void closeExternalEntry (ArchiveWriterEntry entry) 
	    throws IOException {
	    
	    // This and the other two external-entry overrides make every attempt to use external
	    // storage fail, so all content must go into the one assembly archive.
	    throw new IOException("External entries not supported for assemblies.");
	}
	

	protected void finalizeArchiveIndex (ArchiveIndexWriter indexWriter) 
	    throws IOException {
	    
	    // The archive index is written only when includeIndex was true at construction. Otherwise
	    // finishing skips it.
	    if (includeIndex) {
		super.finalizeArchiveIndex (indexWriter);
	    }
	}
	
		
	public String getApplicationArchiveName() {
	    // Joins the base stream's root folder and archive name. write() uses the result to locate
	    // ProductRef.inf, and getArchiveFileName returns it.
	    return CoreFileUtils.createFileName(super.getArchiveRootFolder(), super.getArchiveName());
	}
	    

	/**
	 * Always throw IOException
	 *
	 */
	protected void putNextExternalEntry(ArchiveWriterEntry entry) 
	    throws IOException {
	    
	    throw new IOException("External entries not supported for assemblies.");
	}
	    

	/**
	 * Assemblies do not require Media.inf
	 */
	protected boolean requireMediaInfs() {
	    // Returning false means the base stream does not require Media.inf files for this archive.
	    return false;
	}
	    
	
	/**
	 * Always throw IOException
	 *
	 */
	protected void writeToExternalArchive(byte[] b, int off, int len) 
	    throws IOException {

	    throw new IOException("External entries not supported for assemblies.");
	}
    }


}
