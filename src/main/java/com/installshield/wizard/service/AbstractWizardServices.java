package com.installshield.wizard.service;

import com.installshield.archive.MediaInf;
import com.installshield.archive.index.ArchiveIndex;
import com.installshield.archive.index.ArchiveIndexAccessor;
import com.installshield.archive.index.ArchiveIndexMapReader;
import com.installshield.archive.index.ArchiveIndexReader;
import com.installshield.archive.index.ResourceIndexRange;
import com.installshield.boot.CoreFileUtils;
import com.installshield.boot.CoreURLUtils;
import com.installshield.boot.streamhandler.ArchiveURLStreamHandler;
import com.installshield.database.ConnectionManager;
import com.installshield.database.runtime.ISDatabase;
import com.installshield.database.runtime.impl.ISDatabaseImpl;
import com.installshield.product.service.product.InstallCheckerImpl;
import com.installshield.util.CommandLineTokenizer;
import com.installshield.util.FileUtils;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.LogListener;
import com.installshield.util.StringResolver;
import com.installshield.util.StringResolverException;
import com.installshield.util.StringResolverMethod;
import com.installshield.util.UserInputRequest;
import com.installshield.util.UserInputResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A <code>AbstractWizardServices</code> provides access to the
 * information needed by <code>Services</code>, such as the location of the
 * software archives and the report of things that may be required
 * by the installer.
 * <code>AbstractWizardServices</code> is mostly internal to the InstallShield
 * runtime environment.
 *
 */
public abstract class AbstractWizardServices implements WizardServicesImpl, IndexedResourceManager {

    private String id;
    private String inputPath = null;
    private String basePath = null;

    private String home;
    private String mediaArchiveHome;
    private String externalResourcesHome;
    private String externalResourceLocation;
    private ServicesDefinition servicesDef;
    private Hashtable values = new Hashtable();

    private Hashtable mediaLocations = new Hashtable();
    
    int currentMediaNumber;

    ArchiveIndexReader reader = null;
    private ArchiveIndexMapReader mapReader = null;
    ISDatabase database = null;
    InstallChecker checker = null;

    /** 
     * Set and used exclusively by "shouldStoreQueuedOnMedia()" to determine 
     * whether we should "queue" resources that need to be spanned.
     */
    boolean usingTestStructure = false;
    boolean storeMediaLocations = true;
    Hashtable queuedIndexRanges = new Hashtable();
    Hashtable storedResources = new Hashtable();
    int lastStoredMediaNum;

    private StringResolver stringResolver = new StringResolver();

    private boolean initializedLog = false;

    private boolean errorsLogged = false;
    private boolean warningsLogged = false;

    private Vector logListeners = new Vector();
    private WizardLog log = new WizardLog();

    /**
     * Construct the <code>AbstractWizardServices</code> with the specified
     * ID, home, and media archive home.
     *
     * @param id the id of the service.
     * @param home the location of the service definition
     *  (usually a jar file).
     * @param mediaArchiveHome the location of the
     *  software archives.
     * @param externalResourcesHome the home location of external resources.
     * @param externalResourceLocation the relative location of external resources.
     * @param inputPath the path prepended to the id for archived resource names.
     * @param servicesDef a <i>properties</i> object used for accessing the
     *  service definition.
     */
    protected AbstractWizardServices(String id, String home,
        String mediaArchiveHome, String externalResourcesHome, String externalResourceLocation, String inputPath, ServicesDefinition servicesDef) {

        this.id = id;

        this.inputPath = inputPath;
        // basePath prefixes archived names; with inputPath "in" and id "p" it is "in/p".
        basePath = getId();
        if (inputPath != null) {
        	basePath = inputPath + "/" + getId();
        }
        
        this.home = home;
        this.mediaArchiveHome = mediaArchiveHome;

        this.externalResourcesHome = externalResourcesHome;
        this.externalResourceLocation = externalResourceLocation;
        this.servicesDef = servicesDef;

		// Both flags depend only on the paths and must be set before any media or queue logic
		// runs.
		usingTestStructure = isTestStructure(mediaArchiveHome);
        storeMediaLocations = shouldStoreMediaLocations(mediaArchiveHome, externalResourcesHome);
        currentMediaNumber = 1;
 
        // The resolver methods are registered before the index and database load, in case those
        // need string resolution.
        createStringResolverMethods(servicesDef);

        initArchiveIndexReader();
        // Starts with an empty queue; lastStoredMediaNum is set to -1 here when not delegating.
        clearIndexedResourceQueue();

        initISDatabase();
    }

    /**
     * Adds a <code>LogListener</code> to be notified of log events.
     *
     * @param listener the log listener to add.
     */
    public void addLogListener(LogListener listener) {
        logListeners.addElement(listener);
    }

    /**
     * Add a <code>StringResolverMethod</code> to be used for resolving
     * strings passed to the derived service object.
     *
     * @param method the string resolver method to add.
     */
    public void addStringResolverMethod(StringResolverMethod method) {

        if (method instanceof ServicesDependentStringResolverMethod) {
            ((ServicesDependentStringResolverMethod)method).initialize(this);
        }

        stringResolver.addMethod(method);
    }

    /**
     * Subclasses should override this method to create and configure
     * the string resolver methods they need.
     */
    protected abstract void addStringResolverMethod(StringResolverMethod method, int context);

    /**
     * Clear the indexed resource queue.
     *
     */
    public void clearIndexedResourceQueue() {
        // When both a map reader and a resource manager exist, all queue and media work goes to
        // the manager; otherwise this object does it itself.
        IndexedResourceManager resourceManager = getIndexedResourceManager();
        // may have a null index.map file if the product was not multi-tiered.  In any case
        // using the resource manager avoids the need to do all that work with the manual
        // 'queueIndexResources' method below.
        if (getArchiveIndexMapReader() != null && resourceManager != null) {
            resourceManager.clearIndexedResourceQueue();
        } else if (storingQueuedResources()) {
            lastStoredMediaNum = -1;
            queuedIndexRanges.clear();
        }
    }

    /**
     * Closes the specified resource archive and frees related resources.
     *
     * @param location Location to close (may be url, or file system location)
     */
    public void closeResourceArchive(String location)
        throws IOException {

        ArchiveURLStreamHandler.closeArchive(location);
    }

    /**
     * Compare the passed media id and the one in the "media.inf" at the passed 
     * path.
     */
    private boolean compareMediaId(String pathStore, String mediaContext, int whatToCheckFor) throws IOException {
        boolean containsProperMedia = false;

        // pathStore names the media.inf file; its parent directory decides whether the media is
        // present.
        File mInfo = new File(pathStore);
        String fileStoreParent = CoreFileUtils.getParent(mInfo.getAbsolutePath());
        File dirStore = new File(fileStoreParent);
        
        // Is the directory there?
        if (dirStore.exists()) {

            if (mInfo.exists()) {
                // MediaInf reads the stream before it is closed, also when parsing fails.
                InputStream is = new URL("ismpfile", "", -1, CoreURLUtils.encode(pathStore)).openStream();
                MediaInf inf;
                try {
                    inf = new MediaInf(is);
                } finally {
                    is.close();
                }
    
                containsProperMedia = inf.getMediaId() == whatToCheckFor;
            } else {
                // The directory exists but not the media.inf file.
                if (whatToCheckFor == 1) {
                    // The first media may come without a media.inf file.
                    containsProperMedia = true;
                }
            }
        }

        return containsProperMedia;
    }

    private String createMediaLocation(String mediaContext, int mediaNumber, String dirStore) throws ServiceException {
        String cleanedUp = CoreFileUtils.canonizePath(dirStore);
        String desiredDir = null;
        if (!usingTestStructure) {

            // A location the user already confirmed for this number is reused; otherwise the
            // default directory is tried.
            if (getMediaLocation(mediaContext, mediaNumber) == null) {
                desiredDir = cleanedUp;
            } else {
                desiredDir = getMediaLocation(mediaContext, mediaNumber);
            }
        } else {
            // Convienently named test structure.  "diskN".
            desiredDir = CoreFileUtils.createFileName(CoreFileUtils.getParent(cleanedUp), "disk" + mediaNumber);
        }

        return desiredDir;
    }

    /**
     * Return the default directory in which the media holding the spanned
     * resource is looked for.
     *
     * @param resourceIndex Index to get the path for
     * @return The resolved store location.
     */
    private String createSpannedResourceDefaultPath(int resourceIndex) throws ServiceException, IOException {
        String result = null;

        // resource types: 0 = normal, 1 = compressed, 2 = external
        int resourceType = getArchiveIndexReader().getResourceType(resourceIndex);
        if (resourceType == 0 || resourceType == 1) {
            result = CoreFileUtils.getParent(getMediaArchiveHome());
        } else if (resourceType == 2) {
            result = externalResourcesHome;
        }

        return result;
    }

    /**
     * Set the proper local store location for the spanned resource.
     *
     * @param resourceIndex Returns the local store for the resource
     */
    private String createSpannedResourceLocation(int resourceIndex) throws ServiceException, IOException {
        String result = null;

        int resourceType = getArchiveIndexReader().getResourceType(resourceIndex);
        if (resourceType == 0 || resourceType == 1) {
            result = FileUtils.getName(FileUtils.removeTerminalSeparator(getMediaArchiveHome()));
        } else if (resourceType == 2) {
            result = externalResourceLocation;
        }

        return result;
    }

    /**
     * Set the proper name for the spanned resource.
     *
     * @param resourceIndex Returns the local store for the resource
     */
    private String createSpannedResourceName(int resourceIndex) throws ServiceException, IOException {
        String result = null;

        int resourceType = getArchiveIndexReader().getResourceType(resourceIndex);
        if (resourceType == 0) {
            String source = getArchiveIndexReader().getFileName(resourceIndex);
            // Avoids a doubled slash: "/a" and "a" both become basePath + "/a".
            if (source.startsWith("/")) {
            	result = basePath + source;
            } else {
            	result = basePath + "/" + source;
            }
        } else if (resourceType == 1) {
            String fileSource = getArchiveIndexReader().getMD5Name(resourceIndex);
            // Compressed resources are stored under "md5/" plus their MD5 name.
            fileSource = "md5/" + fileSource;
            if (fileSource.startsWith("/")) {
            	result = basePath + fileSource;
            } else {
            	result = basePath + "/" + fileSource;
            }
        } else if (resourceType == 2) {
            String source = CoreFileUtils.normalizeFileName(getArchiveIndexReader().getSource(resourceIndex));
            String name = getArchiveIndexReader().getFileName(resourceIndex);

            // With a blank source the name is used relative, with any leading "/" removed.
            if (source == null || source.trim().length() == 0) {
            	if (name.startsWith("/")) {
            		result = name.substring(1);
            	} else {
            		result = name;
            	}
            } else {
            	if (name.startsWith("/")) {
            		result = source + name;
            	} else {
            		result = source + "/" + name;
            	}
            }
        }
        return result;
    }

    /**
     * Construct the resource URL used to locate the spanned resource.
     *
     * @param resourceIndex Index to get the URL for
     * @param path Path to get the file from
     * @return URL used to access the resource
     */
    private URL createSpannedResourceURL(int resourceIndex, String path) throws ServiceException, IOException {
        URL result = null;

        String filePath = CoreFileUtils.createFileName(path, createSpannedResourceLocation(resourceIndex));
        String storeName = createSpannedResourceName(resourceIndex);

        if (isSpannedResourceArchived(resourceIndex)) {
            // Archived resources use "archive" URLs with "+/" between the archive file and the
            // entry inside it.
            result = new URL("archive", "", -1, CoreURLUtils.encodeArchiveURLPath(filePath + "+/" + storeName));
        } else {
            result = new URL("ismpfile", "", -1, CoreURLUtils.encode(CoreFileUtils.createFileName(filePath, storeName)));
        }

        return result;
    }
    
    /**
     * Delegated to by the constructor to create the methods that will
     * be used by the string resolver.
     *
     * @param servicesDef the services definition.
     */
    protected void createStringResolverMethods(ServicesDefinition servicesDef) {
        
        for (int i = 0; i < servicesDef.getStringResolverMethodCount(); ++i) {
            
            StringResolverMethodDef method = servicesDef.getStringResolverMethod(i);
            try {
                StringResolverMethod instance = 
                    (StringResolverMethod)Class.forName(method.getClassName()).newInstance();
                     addStringResolverMethod(instance, method.getContext());
            }
            catch (Throwable t) {
                // A resolver class that fails to load is reported and skipped so the others still
                // register.
                System.err.println("WARNING: cannot instantiate string resolver method " + method.getClassName() + ": " + t);
            }
        }
    }

    /**
     * Creates a unique string to be used as a HashTable key to store URL's for 
     * resources
     * 
     * @param resourceIndex index of the resource to generate a key for
     * @return Concatenation of resource type, media range, source, and name
     */
    private String createUniqueResourceKey(int resourceIndex) {
        try {
            String retVal = null;
            
            ArchiveIndexReader indexReader = getArchiveIndexReader();
            int type = indexReader.getResourceType(resourceIndex);
            
            int startMediaNum = indexReader.getStartMediaNumber(resourceIndex);
            int endMediaNum = indexReader.getEndMediaNumber(resourceIndex);
            // Key example: type 0 on media 2..3 named "a/b" gives "0|2|3|a/b". Unknown types give
            // null, and callers then skip storing.
            String archiveInfo = type + "|" + startMediaNum + "|" + endMediaNum + "|";
                        
            if (type == 2) {
                retVal = archiveInfo + indexReader.getSource(resourceIndex) + "|"
                    + indexReader.getFileName(resourceIndex);
            }
            else if (type == 0) {
                retVal = archiveInfo + indexReader.getFileName(resourceIndex);
            }
            else if (type == 1) {
                retVal = archiveInfo + indexReader.getMD5Name(resourceIndex);
            }
            
            return retVal;
        } catch (Exception e) {
            if (System.getProperty("is.debug") != null) {
                System.out.println("Could not create url storage key: " + resourceIndex);
                e.printStackTrace();
            }
            
            return null;
        }
    }

    /**
     * Displays a message, allows for only an "ok" button be shown. This is essentially
     * a replacement for the "alert()" function in javascript.
     *
     * @param str string to display
     * @param title the title for the dialog
     * @param type an integer describing what kind of message this is
     */
    public abstract void displayUserMessage(String title, String str, int type) throws ServiceException;

    /**
     * Verify that the installer is looking on the correct (i.e. disk) media in 
     * order to successfully locate any <i>spanned resources</i> that may be
     * stored there.
     */
    private String ensureProperMedia(
        String mediaContext, int mediaNumber, String dirStore) throws ServiceException, IOException {

        String desiredDir = createMediaLocation(mediaContext, mediaNumber, dirStore);

        if (!usingTestStructure) {
            // Loops until the directory holds the right media.inf; each miss prompts the user with
            // the last tried path prefilled.
            while (true) {

                // Ensure that the media of interest is in the target drive.
                if (isProperMedia(mediaContext, mediaNumber, desiredDir)) {
                    setMediaLocation(mediaContext, mediaNumber, desiredDir);
                    break;
                }

                try {
                    String title = LocalizedStringResolver.resolve("com.installshield.wizard.i18n.WizardResources", "AbstractWizardServices.askForMediaTitle");
                    String message = LocalizedStringResolver.resolve("com.installshield.wizard.i18n.WizardResources", "AbstractWizardServices.askForMediaMessage",
                        new String[] {Integer.toString(mediaNumber)});
                    String ok = LocalizedStringResolver.resolve("com.installshield.wizard.i18n.WizardResources", "okWithMn");
                    String cancel = LocalizedStringResolver.resolve("com.installshield.wizard.i18n.WizardResources", "cancelWithMn");

                    UserInputRequest request = new UserInputRequest();
                    request.setTitle(title);
                    request.setPrompt(message);
                    request.setType(9);
                    request.setTextValue(desiredDir);
                    request.setResponseOptions(new Object[] { ok, cancel });
                    UserInputResponse resp = userInputRequested(request);
                    // Cancel is recognised by identity with the option object passed in, so the
                    // same String instance must come back.
                    if (resp.getResponse() != cancel) {
                        desiredDir = resp.getResponseText();
                    } else {
                        // Cancelling aborts with code 2; the loop has no other exit except a
                        // match.
                        throw new ServiceException(2,
                            LocalizedStringResolver.resolve("com.installshield.wizard.i18n.WizardResources", "AbstractWizardServices.mediaUnavailableError"));
                    }
                } catch (ServiceException se) {
                     // Code 317 is rethrown with a message about multiple media in silent mode;
                     // other ServiceExceptions pass through unchanged.
                     if (se.getErrorCode() == 317) {
                         throw new ServiceException(317,
                             LocalizedStringResolver.resolve("com.installshield.wizard.i18n.WizardResources", "AbstractWizardServices.multiMediaInSilentMode"));
                     } else {
                            throw se;
                     }
                }
            }
        } else {
            // Test layouts never prompt: a wrong folder is an immediate IOException.
            if (!isProperMedia(mediaContext, mediaNumber, desiredDir)) {
                throw new IOException(LocalizedStringResolver.resolve("com.installshield.wizard.i18n.WizardResources", "AbstractWizardServices.invalidTestFolderLayout"));
            }
        }

        return desiredDir;
    }

    /**
     * Does nothing in this implementation.
     *
     * @param resourceName Resource to check
     * @param mediaContext context name of the media
     */
     public void ensureResources(String resourceName, String mediaContext) throws ServiceException {
     }

    /**
     * Return the URL in which to locate resources external to the current
     * products of the installed software archive.
     *
     * @param id the reference ID for the resource.
     * @return the URL for this resource.
     */
    public URL getApplicationResource(String id) throws IOException {
        return getApplicationResource(id, false);
    }

    /**
     * Return the URL in which to locate resources external to the current
     * products of the installed software archive.
     *
     * @param id the reference ID for the resource.
     * @param ignoreGlobalResources true to ignore global resources, false to
     * consider global resources
     * @return the URL for this resource.
     */
    public URL getApplicationResource(String id, boolean ignoreGlobalResources) throws IOException {
        
        URL url = null;
        
        if (id != null) {
            
            // Ids always start with "/" so they join cleanly after an archive path.
            if (!id.startsWith("/")) {
                id = "/" + id;
            }
            
            // look in the global resource paths first unless told to ignore them
            if (!ignoreGlobalResources) {
                CommandLineTokenizer globalResourcePaths = new CommandLineTokenizer(servicesDef.getResourcePath());
                // Global resource paths are tried in order; the first that opens wins and failures
                // just move on.
                while (url == null && globalResourcePaths.hasMoreElements()) {
                    try {
                        String globalResourcePath = CoreFileUtils.createFileName(CoreFileUtils.getParent(getHome()), (String)globalResourcePaths.nextElement());
                        url = new URL("archive", "", -1, CoreURLUtils.encodeArchiveURLPath(globalResourcePath + id));
                        // Opening the stream is the existence test; the URL itself would be built
                        // for any path.
                        url.openStream().close();
                    } catch (IOException e) {
                        url = null;
                    }
                }
            }
            
            // The product's own archive is the fallback; here an IOException reaches the caller.
            if (url == null) {
                // No global resources, find in local resources for this product set
                String urlPath = getHome() + "+/" + getId() + id;
                url = new URL("archive", "", -1, CoreURLUtils.encodeArchiveURLPath(urlPath));
                url.openStream().close();
            }
        }
        
        return url;
    }

    /**
     * Returns an accessor used for reading the archive index during runtime.
     *
     * @return the archive index accessor used during runtime.
     */
    public ArchiveIndexAccessor getArchiveIndexAccessor() throws ServiceException, IOException {
        return getArchiveIndexReader();
    }
    
    /**
     * Return a mapping of the original index file to the subset index file
     *
     * @return the ArchiveIndexMapReader used to do the mapping
     */
    public ArchiveIndexMapReader getArchiveIndexMapReader() {
        return mapReader;
    }

    /**
     * Lazily instantiates and initializes an <code>ArchiveIndexReader</code>.
     */
    private ArchiveIndexReader getArchiveIndexReader() throws ServiceException {
        if (reader == null) {
            try {
                // The index is loaded once and cached; on failure reader stays null, so a later
                // call retries.
                reader = ArchiveIndex.getReader(getResource("index"));
            } catch (IOException e) {
                throw new ServiceException(305, "Archive index is unavailable: " + getId() + "/" + "index");
            }
        }
        
        return reader;
    }

    /**
     * Obtains the number of the media on which the current product resides 
     * (discs by convention).
     *
     * @return the ID number of the current media.
     */
    private int getCurrentMediaNumber() {
        return currentMediaNumber;
    }

    /**
     * Return the URL in which to locate external resources of the installed
     * software archive.
     *
     * @param index the index of the resource for which the URL should be
     * returned.
     * @return the URL for this resource.
     */
    public URL getExternalResource(int index) throws ServiceException, IOException {
        IndexedResourceManager resourceManager = getIndexedResourceManager();
        // may have a null index.map file if the product was not multi-tiered.  In any case
        // using the resource manager avoids the need to do all that work with the manual
        // 'queueIndexResources' method below.
        if (getArchiveIndexMapReader() != null && resourceManager != null) {
            return resourceManager.getExternalResource(resolveIndex(index));
        } else {
            // Only type 2 (external) resources are accepted here, reporting code 315 otherwise.
            if (getArchiveIndexReader().getResourceType(index) != 2) {
                throw new ServiceException(315,
                    LocalizedStringResolver.resolve("com.installshield.wizard.i18n.WizardResources", "AbstractWizardServices.notExternalResource",
                        new String[] { Integer.toString(index) }));
            }
        
            return getSpannedResource(index);
        }
    }
    
    /**
     * Returns the relative location of external resources in the archive.
     *
     * @return the location of external resources in the archive.
     */
    public String getExternalResourceLocation() {
        IndexedResourceManager resourceManager = getIndexedResourceManager();
        // may have a null index.map file if the product was not multi-tiered.  In any case
        // using the resource manager avoids the need to do all that work with the manual
        // 'queueIndexResources' method below.
        if (getArchiveIndexMapReader() != null && resourceManager != null) {
            return resourceManager.getExternalResourceLocation();
        } else {
            return externalResourceLocation;
        }
    }
    
    /**
     * Returns the home location for external resources in this archive.
     *
     * @return the location of external resources home.
     */
    public String getExternalResourcesHome() {
        IndexedResourceManager resourceManager = getIndexedResourceManager();
        // may have a null index.map file if the product was not multi-tiered.  In any case
        // using the resource manager avoids the need to do all that work with the manual
        // 'queueIndexResources' method below.
        if (getArchiveIndexMapReader() != null && resourceManager != null) {
            return resourceManager.getExternalResourcesHome();
        } else {
            return externalResourcesHome;
        }
    }
    
    /**
     * Returns the relative location of the service definition in the archive.
     *
     * @return the location of the service definition.
     */
    public String getHome() {
        return home;
    }

    /**
     * Lazily instantiates and initializes an <code>ISDatabase</code>.
     *
     */
    public ISDatabase getISDatabase() throws ServiceException {

        if (database == null) {
            try {
                database = ISDatabaseImpl.getISDatabaseConnection(this);
            } catch (IOException e) {
                throw new ServiceException(305, "ISDatabase is unavailable: " + getId() + "/" + "isdb");
            }
        }
        return database;
    }

    /**
     * Returns the unique ID of the service.
     *
     * @return the unique ID of the service.
     */
    public String getId() {
        return id;
    }

    /**
     * Return the URL in which to locate indexed resources of the installed
     * software archive.
     *
     * @param index the index of the resource for which the URL should be
     * @return the URL for this resource.
     */
    public URL getIndexedResource(int index) throws ServiceException, IOException {
        IndexedResourceManager resourceManager = getIndexedResourceManager();
        // may have a null index.map file if the product was not multi-tiered.  In any case
        // using the resource manager avoids the need to do all that work with the manual
        // 'queueIndexResources' method below.
        if (getArchiveIndexMapReader() != null && resourceManager != null) {
            return resourceManager.getIndexedResource(resolveIndex(index));
        } else {
            // Only type 1 resources are accepted; the result wraps the located URL in the
            // "compressed" protocol.
            if (getArchiveIndexReader().getResourceType(index) != 1) {
                throw new ServiceException(315,
                    LocalizedStringResolver.resolve("com.installshield.wizard.i18n.WizardResources", "AbstractWizardServices.notIndexedResource", new String[] { Integer.toString(index) }));
            }
            
            URL originalURL = getSpannedResource(index);
            // Example: "ismpfile:/x" becomes "compressed:ismpfile:/x".
            return new URL("compressed", "", -1, originalURL.toExternalForm());
        }
    }

    /**
     * Returns the <code>IndexedResourceManager</code> for this services.
     * If the resource manager has not been set, a null value will be returned.
     *
     * @return the <code>IndexedResourceManager</code>.
     */
    public abstract IndexedResourceManager getIndexedResourceManager();
    
    /**
     * Returns an <code>InstallChecker</code> used for acquiring requirements
     * information and making decisions.
     *
     * @return the requirements information interface.
     */
    public InstallChecker getInstallChecker() throws ServiceException {

        // Created once; a failed creation is not cached, so the next call tries again.
        if (checker != null) 
            return checker;

        try {
            checker = new InstallCheckerImpl(this);
            return checker;
        }
        catch (Exception e) {
            throw new ServiceException(313, e.toString());
        }
    }

    /**
     * Return the index that represents the segment farthest along into the
     * stream.
     */
    private int getLastSegmentStored(int index) {
        int result = -1;
        ResourceStorageInfo info = getStoredResourceInfo(index);
        if (info != null) {
            result = info.lastSegmentStored;
        }
        
        return result;
    }

    /**
     * Returns the location of the installed software archive.
     *
     * @return the location of the archive.
     */
    public String getMediaArchiveHome() {
        IndexedResourceManager resourceManager = getIndexedResourceManager();
        // may have a null index.map file if the product was not multi-tiered.  In any case
        // using the resource manager avoids the need to do all that work with the manual
        // 'queueIndexResources' method below.
        if (getArchiveIndexMapReader() != null && resourceManager != null) {
            return resourceManager.getMediaArchiveHome();
        } else {
            return mediaArchiveHome;
        }
    }
        
    /**
     * Get the directory that media is found on.
     *
     * @param mediaContext the context for the media
     * @param mediaNumber the number of the media
     * @return the location of the media
     */
    public String getMediaLocation(String mediaContext, int mediaNumber) throws ServiceException {
        IndexedResourceManager resourceManager = getIndexedResourceManager();
        // may have a null index.map file if the product was not multi-tiered.  In any case
        // using the resource manager avoids the need to do all that work with the manual
        // 'queueIndexResources' method below.
        if (getArchiveIndexMapReader() != null && resourceManager != null) {
            return resourceManager.getMediaLocation(mediaContext, mediaNumber);
        } else {
            // Context must be non-blank and number at least 1; code 2 otherwise.
            if (mediaContext == null || mediaContext.trim().length() == 0) {
                throw new ServiceException(2, "Media context cannot be null or empty string.");
            }
            
            if (mediaNumber <= 0) {
                throw new ServiceException(2, "Media number must be greater than zero.");
            }
            
            // Locations are remembered only when external resources live beside the archive
            // directory; otherwise null is always returned.
            if (storeMediaLocations) {
                String retVal = null;
                
                String key = mediaContext;
                Integer num = new Integer(mediaNumber);
                
                if (mediaLocations.containsKey(key)) {
                    Hashtable numAndLocations = (Hashtable)mediaLocations.get(key);
                    if (numAndLocations.containsKey(num)) {
                        retVal = (String)numAndLocations.get(num);
                    }
                }
                
                return retVal;
            } else {
                return null;
            }
        }
    }

    /**
     * Return the URL in which to locate normal resources of the installed
     * software archive.
     *
     * @param index the index of the resource for which the URL should be
     * returned.
     * @return the URL for this resource.
     */
    public URL getNormalResource(int index) throws ServiceException, IOException {
        IndexedResourceManager resourceManager = getIndexedResourceManager();
        // may have a null index.map file if the product was not multi-tiered.  In any case
        // using the resource manager avoids the need to do all that work with the manual
        // 'queueIndexResources' method below.
        if (getArchiveIndexMapReader() != null && resourceManager != null) {
            return resourceManager.getNormalResource(resolveIndex(index));
        } else {
            int resourceType = getArchiveIndexReader().getResourceType(index);
            if (resourceType != 0) {
                throw new ServiceException(315,
                    LocalizedStringResolver.resolve("com.installshield.wizard.i18n.WizardResources", "AbstractWizardServices.notNormalResource",
                        new String[] { Integer.toString(index) }));
            }
            
            return getSpannedResource(index);
        }
    }
    
    /**
     * Returns a URL to a resource in the archive referenced by a key value.
     * This should only be used by wizard infrastructure, and not by
     * <code>Service</code> implementations.  Application-specific services
     * should use the methods of <code>WizardServices</code>, such as
     * <code>getApplicationResource</code>
     *
     * @param id the reference ID to the resource to obtain
     * @return the URL that locateds the resource
     */
    public URL getResource(String id) throws IOException {
        return getApplicationResource(id);
    }

    /**
     * Returns a URL to a resource in the archive referenced by a key value.
     * This should only be used by wizard infrastructure, and not by
     * <code>Service</code> implementations.  Application-specific services
     * should use the methods of <code>WizardServices</code>, such as
     * <code>getApplicationResource</code>
     *
     * @param id the reference ID to the resource to obtain
     * @return the URL that locateds the resource
     */
    public URL getResource(String id, boolean ignoreGlobalResources) throws IOException {
        return getApplicationResource(id, ignoreGlobalResources);
    }

    /**
     * Returns the service object for the specified service ID.
     *
     * @param serviceID the unique ID of the service of interest.
     * @return the service object for the specified service ID.
     */
    public abstract Service getService(String serviceID) throws ServiceException;

    /**
     * Returns a URL to a resource used in the implementation of a service.
     * The reference <code>id</code> is relative to the root of the jar file
     * of the services definition.
     *
     * @param id the resource for which to search
     * @return the URL that points to the location of the resource
     */
    public URL getServiceResource(String id) throws IOException {

        // make sure it's a valid resource string
        if (!id.startsWith("/"))
            id = "/" + id;
        
        // Ids are relative to the class loader root of this class.
        return AbstractWizardServices.class.getResource(id);
    }
    
    /**
     * Returns the <code>ServicesDefinition</code> that defines this service.
     *
     * @return the services definition.
     */
    public ServicesDefinition getServicesDefinition() {
        return servicesDef;        
    }

    /**
     * Return the URL for a spanned resource.
     *
     * @param resourceIndex Index for which to get the URL
     * @return URL to resource associated with the index
     */
    private URL getSpannedResource(int resourceIndex) throws ServiceException, IOException {
        return getSpannedResource(resourceIndex, new Hashtable());
    }
    
    /**
     * Return the URL for a spanned resource.  Unlike the
     * getSpannedResource method that takes a single int, this method lets
     * the client attempt to copy multiple resources to the hard disk while 
     * the extra media are being loaded.
     * 
     * @param resourceIndex index to retrieve the URL for.
     * @param resourcesAccessed HashTable of resources that have already been accessed and, therefore,
     * are already on the hard disk.  The key = resource type and codebase. The
     * data for the key is ignored.
     * @return URL pointing to resource associated with the index
     */
    private URL getSpannedResource(int resourceIndex,
                                   Hashtable resourcesAccessed) throws ServiceException, IOException {

        URL result = null;
        
        // The key groups type, media span and name so the same resource from different indexes
        // shares one stored copy.
        String uniqueKey = createUniqueResourceKey(resourceIndex);
        result = getStoredResourceURL(resourceIndex);
        
        if (result == null) {
            // A null key means the index could not describe the resource, so nothing is fetched
            // and the method ends in the "not found" IOException below.
            if (uniqueKey != null && !resourcesAccessed.containsKey(uniqueKey)) {
                String dirStore = createSpannedResourceDefaultPath(resourceIndex);
                String fileStore = createSpannedResourceLocation(resourceIndex);
                String storeName = createSpannedResourceName(resourceIndex);
                
                if (dirStore != null && fileStore != null && storeName != null) {
                    int startMediaNum = getArchiveIndexReader().getStartMediaNumber(resourceIndex);
                    int endMediaNum = getArchiveIndexReader().getEndMediaNumber(resourceIndex);
                    boolean isDuplicate = getArchiveIndexReader().isDuplicateResource(resourceIndex);
                    
                    // The current media is confirmed first, so queued resources on it can be
                    // copied before the user is asked to change disks.
                    String mediaLocation = ensureProperMedia("disk.root", getCurrentMediaNumber(), dirStore);
                    
                    int startNum = startMediaNum;
                    // After an earlier partial copy, resume at the segment after the last one
                    // stored, capped at endMediaNum. Example: segments 2..4 with 3 stored starts
                    // at 4.
                    if (getLastSegmentStored(resourceIndex) != -1) {
                        startNum = Math.min(getLastSegmentStored(resourceIndex) + 1, endMediaNum);
                    }
                    
                    // The probe uses the location for startMediaNum but asks for startNum, so for
                    // a resumed copy it usually fails and queued work on the way is drained.
                    if (storingQueuedResources() && 
                        !isProperMedia("disk.root", startNum, createMediaLocation("disk.root", startMediaNum, dirStore))) {
                        // Moving forward: every media from the current one up to (but not
                        // including) startNum gets a chance to store its queued resources while it
                        // is inserted.
                        if (getCurrentMediaNumber() <= startNum) {
                            for (int j = getCurrentMediaNumber(); j < startNum; j++) {
                                try {
                                    if (shouldStoreQueuedOnMedia(j)) {
                                        String priorMediaLocation = ensureProperMedia("disk.root", j, dirStore);
                                        setCurrentMediaNumber(j);
                                        storeQueuedResources(j, priorMediaLocation, resourceIndex, resourcesAccessed);
                                    }
                                } catch (Exception e) {
                                    if (System.getProperty("is.debug") != null) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            try {
                                if (shouldStoreQueuedOnMedia(getCurrentMediaNumber())) {
                                    storeQueuedResources(getCurrentMediaNumber(), mediaLocation, resourceIndex, resourcesAccessed);
                                }
                            } catch (Exception e) {
                                if (System.getProperty("is.debug") != null) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    
                    // The media with the first needed segment must be present before copying; this
                    // may prompt the user.
                    mediaLocation = ensureProperMedia("disk.root", startNum, dirStore);
                    setCurrentMediaNumber(startNum);
                    
                    // Spanned or duplicate resources are joined into a temp file segment by
                    // segment; single-media resources are read in place.
                    if (startMediaNum != endMediaNum || isDuplicate) {
                        try {
                            for (int i = startNum; i <= endMediaNum; i++) {
                                storeResourceSegment(resourceIndex, i, createSpannedResourceURL(resourceIndex, mediaLocation));
                                
                                // Before asking for the next disk, queued resources on this one
                                // are copied, so each disk is inserted once per pass.
                                if (i != endMediaNum) {
                                    if (storingQueuedResources() && shouldStoreQueuedOnMedia(i)) {
                                        try {
                                            storeQueuedResources(i, mediaLocation, resourceIndex, resourcesAccessed);
                                        } catch (Exception e) {
                                            if (System.getProperty("is.debug") != null) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    mediaLocation = ensureProperMedia("disk.root", i + 1, dirStore);
                                    setCurrentMediaNumber(i + 1);
                                }
                            }
                            
                            // Non-null only if every segment up to endMediaNum was appended;
                            // otherwise this stays null and the final check throws.
                            result = getStoredResourceURL(resourceIndex);
                        } catch (IOException e) {
                            result = null;
                            throw new IOException(LocalizedStringResolver.resolve("com.installshield.wizard.i18n.WizardResources", "AbstractWizardServices.resourceNotFound",
                                new String[] { e.getMessage() }));
                        }
                    } else {
                        result = createSpannedResourceURL(resourceIndex, mediaLocation);
                        // Opening and closing the stream proves the resource exists here, turning
                        // a bad location into an IOException now.
                        result.openStream().close();
                    }
                }
            }
        }
        
        // Reached on a null key, a null location part, an already-accessed key or an incomplete
        // copy.
        if (result == null) {
            throw new IOException(LocalizedStringResolver.resolve("com.installshield.wizard.i18n.WizardResources", "AbstractWizardServices.resourceNotFound"));
        }
        
        return result;
    }

    /**
     * Returns the information of a spanned resource that is already stored on the HD
     */
    private ResourceStorageInfo getStoredResourceInfo(int resourceIndex) {
        ResourceStorageInfo result = null;

        String resourceKey = createUniqueResourceKey(resourceIndex);
        if (resourceKey != null) {
            result = (ResourceStorageInfo)storedResources.get(resourceKey);
        }
        
        return result;
    }

    /**
     * Return the URL for a spanned resource that is already stored on the HD
     */
    private URL getStoredResourceURL(int resourceIndex) throws IOException {
        URL result = null;
        
        ResourceStorageInfo info = getStoredResourceInfo(resourceIndex);
        if (info != null) {
            result = info.getResourceURL();
        }
        
        return result;
    }
    
    /**
     * Submits a request for user input; this implementation returns
     * <code>null</code>.
     *
     * @param title the title for the prompt
     * @param prompt the prompt for the user
     * @param validValues the valid values from which the user
     *  can select
     * @param defaultValue the default value
     * @return the user's text input
     */
    public Object getUserInput(String title, String prompt, Object[] validValues, 
        Object defaultValue) throws ServiceException {

        return null;
    }

    /**
     * Return a value stored under the given name.
     *
     * @param name of value to retrieve
     * @return the associated value
     */
    public Object getValue(String name) {
        Object value = null;

        if (name != null) {
            value = values.get(name);
        }

        return value;
    }

    /**
     * Returns the variable <code>WizardLog</code> used to
     * write log entries.
     *
     * @return the log.
     */
    public WizardLog getWizardLog() {
        return log;
    }

    /**
     * Returns the <code>WizardServices</code> object for the specified
     * service ID.
     *
     * @param serviceID the unique ID of the service of interest.
     * @return the service object for the specified service ID.
     */
    public abstract WizardServices getWizardServices(String serviceID) throws ServiceException;
    
    /**
     * Initialize the WizardServices.<br>
     * <p>
     * This involves instantiating an archive index reader. For performance 
     * hits later, it is recommended to instantiate the reader within the 
     * constructor of the services. Services may choose to override this or simply
     * doesn't care.
     */
    protected void initArchiveIndexReader() { 
        try { 
            // Reading the index early moves the cost into construction; a failure here is ignored,
            // and later calls retry and report it.
            getArchiveIndexReader();
        } catch (Throwable t) { 
        }
    }

    protected void initISDatabase() {
        try {
            getISDatabase();
        } catch (Throwable t) {
        }
    }

    /**
     * Essentially initializes the internal WizardLog.
     */
    private void initializeLog(WizardLog aLog) {

        try {
            // find out if we can switch to a service-based log
            if (isServiceAvailable("logService")) {
                aLog.setLogService(getService("logService"));
            }
        } catch (ServiceException e) {
            System.err.println("WARNING: could not obtain log service -- defaulting to standard wizard logging");                    
        }
        // Set even when the log service is missing, so the lookup happens at most once.
        initializedLog = true;
    }

    /**
     * Returns whether the "media.inf" in the given directory identifies the
     * given media number.
     */
    private boolean isProperMedia(
        String mediaContext, int mediaNumber, String dirStore) throws IOException {

        // A null directory is never proper media, so a missing location becomes a mismatch or
        // prompt rather than an exception.
        if (dirStore == null) {
            return false;
        }

        String pathStore = CoreFileUtils.appendSeparator(dirStore);
        pathStore += "media.inf";

        return compareMediaId(pathStore, mediaContext, mediaNumber);
    }

    /**
     * Returns whether or not the named service is available.
     *
     * @param serviceID the unique ID of the service of interest.
     * @return true if the service is available, false if not.
     */
    public abstract boolean isServiceAvailable(String serviceID) throws ServiceException;

    /**
     * Determines whether or not the spanned resource is stored inside an
     * archive.
     *
     * @param resourceIndex Index to check
     * @return true if the archived version should be returned, false
     * otherwise.
     */
    private boolean isSpannedResourceArchived(int resourceIndex) throws ServiceException, IOException {
        boolean result = false;

        int resourceType = getArchiveIndexReader().getResourceType(resourceIndex);
        if (resourceType == 0 || resourceType == 1) {
                result = true;
        }

        return result;
    }

    /**
     * Deterime whether or not the passed in directory is a test structure.  A
     * test structure is built up with sequentially named folders (i.e. "disk1",
     * "disk2", "disk3", etc.).
     */
    private static boolean isTestStructure(String check) {
        boolean result = false;
        
        String pathStore = CoreFileUtils.getParent(check);
		if (pathStore != null) {
	        pathStore = CoreFileUtils.canonizePath(pathStore);
			if (pathStore != null) {
		        String name = FileUtils.getName(pathStore);
		        if (name != null && name.startsWith("disk")) {
		            // Digits follow "disk"; for "disk12" parsing "12" succeeds and the layout is
		            // treated as a test structure.
		            int digitsStart = name.indexOf('k') + 1;
		            String lastBit = name.substring(digitsStart);
	    
		            try {
		                // A non-numeric suffix such as "diskA" means this is not a test structure.
		                Integer.parseInt(lastBit);
		                result = true;
		            } catch (NumberFormatException nfe) {}
				}
			}
		}
    
        return result;
	}

    /**
     * Log an event.
     * <p>
     * The passed in <code>source</code> should represent the wizard or service
     * that is issuing the event. The <code>eventType</code> is used to determine if
     * the event is a warning ("wrn") or error ("err") event.
     * The <code>details</code> represent any additional data necessary to log the
     * event.
     *
     * @param source the source of the event.
     * @param eventType the type of the event: warning or error.
     * @param details the higher-level details of the event.
     */
    public void logEvent(Object source, String eventType, Object details) {

        // The flags are sticky: once an error or warning is seen they stay set.
        errorsLogged = errorsLogged | eventType.startsWith("err");
        warningsLogged = warningsLogged | eventType.startsWith("wrn");
        
        if (log != null) {

            // The log service is found lazily on the first event, after subclasses have registered
            // services.
            if (!initializedLog) {
                initializeLog(log);
            }
            log.logEvent(source, eventType, details);
        }

        // notify each listener
        for (int i = 0; i < logListeners.size(); i++)
            ((LogListener)logListeners.elementAt(i)).eventLogged(source, eventType, details);
    }

    /**
     * Merge the passed ranges into the reduced collection.
     *
     * @param ranges Ranges to reduce down.
     * @return Reduced version of specified ranges
     */
    private static ResourceIndexRange[] mergeRanges(ResourceIndexRange[] ranges) {

        // First, place the non-overlapping ranges into a one dimensional vector
        // for easier retrieval.
        Vector result = new Vector();
        
        // Sort them out, first make yourself sorted.
        if (ranges.length > 0) {
            // Sorts the caller's array in place; merging only joins neighbours, so sorted order is
            // required.
            Arrays.sort(ranges);
            
            // Copied so that merging never changes the caller's range objects.
            ResourceIndexRange currentRange = new ResourceIndexRange(ranges[0]);
            for (int i = 1; i < ranges.length; i++) {
                ResourceIndexRange checkRange = ranges[i];
                
                // When merge refuses, the current range is closed and the non-joinable range
                // starts a new run.
                if (!currentRange.merge(checkRange)) {
                    result.add(currentRange);
                    currentRange = new ResourceIndexRange(checkRange);
                }
            }
            
            result.add(currentRange);
        }
        
        // An empty input gives an empty array, never null.
        ResourceIndexRange[] merged = new ResourceIndexRange[result.size()];
        result.copyInto(merged);
        
        return merged;
    }
    
    /** Prepends a resource location to the services definition.
     */
    public void prependResourceLocation(String location) {

        servicesDef.prependResourceLocation(location);
    }
    
    /** Adds a resource location to the services definition.
     */
    public void putResourceLocation(String location) {

        servicesDef.putResourceLocation(location);
    }
    
    public void queueIndexedResources(ResourceIndexRange[] ranges) throws ServiceException, IOException {
        IndexedResourceManager resourceManager = getIndexedResourceManager();
        ArchiveIndexMapReader mapReader = getArchiveIndexMapReader();
        
        // may have a null index.map file if the product was not multi-tiered.  In any case
        // using the resource manager avoids the need to do all that work with the manual
        // 'queueIndexResources' method below.
        if (mapReader != null && resourceManager != null) {
            // translate the ranges
            resourceManager.queueIndexedResources(translateRanges(ranges, mapReader));
        } else {
            // This needs to be explicitly enabled/disabled.
            if (storingQueuedResources()) {

                // Queuing replaces the previous queue and resets lastStoredMediaNum to -1.
                clearIndexedResourceQueue();
                ArchiveIndexReader reader = getArchiveIndexReader();
        
                // Synchronize ranges of the same type sources into the factors (contingous ranges vs.
                // several independent, unique ranges.
                ResourceIndexRange[] mergedRanges = mergeRanges(ranges);
        
                // Create a HashTable map where each disk's identifier leads to a vector of ResourceIndexRange objects.
                for (int rangeIndex = 0; rangeIndex < mergedRanges.length; rangeIndex++) {
                    ResourceIndexRange currentRange = mergedRanges[rangeIndex];

                    int spannedStartIndex = currentRange.getRangeOffset();
                    // Ranges are half-open: offset 5 with length 3 covers indexes 5, 6 and 7.
                    int spannedEndIndex = spannedStartIndex + currentRange.getRangeLength();

                    for (int indexCount = spannedStartIndex; indexCount < spannedEndIndex; indexCount++) {
                        int startMediaNum = reader.getStartMediaNumber(indexCount);
                        int endMediaNum = reader.getEndMediaNumber(indexCount);

                        // Only resources that span media or are duplicates are queued, since only
                        // they are joined from media into temp files.
                        if (reader.isDuplicateResource(indexCount)
                            || startMediaNum != endMediaNum) {

                            // The resource is listed under every media it touches. Example: index
                            // 7 on media 2..4 goes under keys 2, 3 and 4.
                            for (int j = startMediaNum; j <= endMediaNum; j++) {

                                Integer keyInt = new Integer(j);

                                if (queuedIndexRanges.get(keyInt) == null) {
                                    queuedIndexRanges.put(keyInt, new Vector());
                                }
                                ResourceIndexRange newRange = new ResourceIndexRange(indexCount);
                                Vector retrievedRanges = (Vector)queuedIndexRanges.get(keyInt);
                                retrievedRanges.addElement(newRange);
                            }
                        }
                    }
                }
        
                // Each media's single-index entries are merged into as few contiguous ranges as
                // possible, e.g. 5, 6, 7 become offset 5 length 3.
                Enumeration keys = queuedIndexRanges.keys();
                while (keys.hasMoreElements()) {
                    Integer nextKey = (Integer)keys.nextElement();
                    Vector nextVector = (Vector)queuedIndexRanges.get(nextKey);
                    ResourceIndexRange[] rangesToEval = new ResourceIndexRange[nextVector.size()];
                    nextVector.copyInto(rangesToEval);
                    // The vector is emptied and refilled in place, so the stored table entry stays
                    // the same object.
                    nextVector.removeAllElements();
            
                    ResourceIndexRange[] optimalRanges = mergeRanges(rangesToEval);
                    for (int evalIndex = 0; evalIndex < optimalRanges.length; evalIndex++) {
                        nextVector.addElement(optimalRanges[evalIndex]);
                    }
            
                    queuedIndexRanges.put(nextKey, nextVector);
                }
            }
        }
    }
    
    public void removeAllStringResolvers() {
        stringResolver.clearResolvers();
    }

    /**
     * Removes a <code>LogListener</code> from the collection.
     *
     * @param listener the listener to remove.
     */
    public void removeLogListener(LogListener listener) {
        logListeners.removeElement(listener);
    }

    /** Removes a resource location from the services definition.
     */
    public void removeResourceLocation(String location) {

        servicesDef.removeResourceLocation(location);
    }

    /**
     * Remove a <code>StringResolverMethod</code>.
     *
     * @param method the string resolver method to remove.
     */
    public void removeStringResolverMethod(StringResolverMethod method) {
        stringResolver.removeMethod(method);
    }

    public int resolveIndex(int unmappedIndex) throws IOException {
        // Valid only after setArchiveIndexMapReader with a non-null reader; callers reach here
        // only on the map-reader path.
        return mapReader.getMappedEntryNumber(unmappedIndex);
    }

    /**
     * Resolves a string value using the registered string resolver methods.
     * 
     * @param source string resolving key
     */
    public String resolveString(String source) {
        return stringResolver.resolve(source);
    }

    public String resolveStringWithValidation(String envStr) throws StringResolverException {
        return stringResolver.resolveWithValidation(envStr);
    }

    /**
     * Returns an <code>Enumeration</code> over all of the services
     * (general and wizard) excluding this service.
     *
     * @return the service enumeration.
     */
    public abstract Enumeration services();

    public void setArchiveIndexMapReader(ArchiveIndexMapReader reader) {
        mapReader = reader;
    }
    
    /**
     * Sets the internally stored currently media number. This is set to 1 by 
     * default (i.e. fist disc). 
     *
     * @param currentMediaNumberIn the ID number for the current media.
     */
    private void setCurrentMediaNumber(int currentMediaNumberIn) {
        currentMediaNumber = currentMediaNumberIn;        
    }

    /**
     * Sets the <code>IndexedResourceManager</code> for this services.
     *
     * @param manager the <code>IndexedResourceManager</code>.
     */
    public abstract void setIndexedResourceManager(IndexedResourceManager manager);

    public void setMediaLocation(String mediaContext, int mediaNumber, String location) throws ServiceException {
        IndexedResourceManager resourceManager = getIndexedResourceManager();
        // may have a null index.map file if the product was not multi-tiered.  In any case
        // using the resource manager avoids the need to do all that work with the manual
        // 'queueIndexResources' method below.
        if (getArchiveIndexMapReader() != null && resourceManager != null) {
            resourceManager.setMediaLocation(mediaContext, mediaNumber, location);
        } else {
            if (mediaContext == null || mediaContext.trim().length() == 0) {
                throw new ServiceException(2, "Media context cannot be null or empty string.");
            }
            
            if (mediaNumber <= 0) {
                throw new ServiceException(2, "Media number must be greater than zero.");
            }

            if (storeMediaLocations) {
                String key = mediaContext;
                Integer num = new Integer(mediaNumber);
                
                // A blank or null location removes the stored entry instead of storing it.
                if ((location != null) && (location.trim().length() != 0)) {
                    if (!mediaLocations.containsKey(key)) {
                        mediaLocations.put(key, new Hashtable());
                    }
                    
                    Hashtable numAndLocations = (Hashtable)mediaLocations.get(key);
                    numAndLocations.put(num, location);        
                } else {
                    if (mediaLocations.containsKey(key)) {
                        Hashtable numAndLocations = (Hashtable)mediaLocations.get(key);
                        if (numAndLocations.containsKey(num)) {
                            numAndLocations.remove(num);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Sets the service for the specified service ID.
     *
     * @param serviceID
     * @param service the service.
     */
    public abstract void setService(String serviceID, Service service);

    /**
     * Stores a value under the given name intended to be passed between
     * task instances in the Wizard. The use of this Hashtable for more than
     * purposes other than what it was intended for is not condoned.
     *
     * @param name to store value under
     * @param value to store
     */
    public void setValue(String name, Object value) {

        // A null name is ignored; a null value removes the entry, because Hashtable rejects null
        // values.
        if (name != null) {
            if (value != null) {
            
                values.put(name, value);
            } else {
                values.remove(name);
            }
        }
    }

    /**
     * Stores a value under the given name; the persist flag is ignored here.
     *
     * @param name 
     * @param value
     * @param persist
     */
    public void setValue(String name, Object value, boolean persist) throws ServiceException {

        setValue(name, value);
    }
    
    /**
     * Sets the <code>WizardLog</code> used for writing log entries.
     *
     * @param log the new wizard log.
     */
    public void setWizardLog(WizardLog log) {
        this.log = log;        
    }
        
    /**
     * Sets the <code>WizardServices</code> object for the service with
     * the specified ID.
     *
     * @param serviceID the service ID.
     * @param wizardServices the wizard object.
     */
    public abstract void setWizardServices(String serviceID, WizardServices wizardServices)
        throws ServiceException;

    private static boolean shouldStoreMediaLocations(String archiveHome, String extResHome) {
        String toTest = CoreFileUtils.getParent(archiveHome);
        // True only when the archive's parent directory equals the external resources home.
        return CoreFileUtils.comparePaths(toTest, extResHome);
    }
    
    /**
     * Return whether the quued resources should be dumped on the specified
     * media number.
     */
    private boolean shouldStoreQueuedOnMedia(int mediaNumber) {
        // Media at or below the last processed one, or with no queued ranges, are skipped;
        // lastStoredMediaNum starts at -1.
        return (storingQueuedResources()
            && mediaNumber > 0
            && mediaNumber > lastStoredMediaNum
            && queuedIndexRanges.get(new Integer(mediaNumber)) != null);
    }
    
    /**
     * Shutdown the wizard services.
     *
     * @see ConnectionManager#shutdown()
     */
    public void shutdown() {
    	ConnectionManager.shutdown();
    	ArchiveURLStreamHandler.closeAllArchives();
    }

    /**
     * Copies any queued resources that need to be spanned.
     */
    private void storeQueuedResources(int mediaNum, String mediaLocation, int finishedWith, Hashtable resourcesAccessed) throws IOException, ServiceException {
        
        if (storingQueuedResources()) {
            
            if (shouldStoreQueuedOnMedia(mediaNum)) {
                // Marks the requested resource as accessed, so queued copying on later media skips
                // it.
                resourcesAccessed.put(createUniqueResourceKey(finishedWith), "");

                Integer keyInt = new Integer(mediaNum);
                // Here we iterate over the queued ranges that require spanning and store
                // all resources that require this next continuous piece.
                if (mediaNum > 0 &&
                    queuedIndexRanges.get(keyInt) != null) {

                    Vector retrievedRanges = (Vector)queuedIndexRanges.get(keyInt);
                    for (int j = 0; j < retrievedRanges.size(); j++) {
                        ResourceIndexRange currentRange = (ResourceIndexRange)retrievedRanges.elementAt(j);

                        // Copy from this index to the next.
                        int startIndex = currentRange.getRangeOffset();
                        int endIndex = startIndex + currentRange.getRangeLength();

                        for (int startCount = startIndex; startCount < endIndex; startCount++) {
                            // The requested resource is excluded here; the caller copies it
                            // itself.
                            if (startCount != finishedWith) {
                                String storeKey = createUniqueResourceKey(startCount);
                                if (storeKey != null && !resourcesAccessed.containsKey(storeKey)) {
                                    // Skips resources whose segment for this media is already in
                                    // the temp file, avoiding a second append.
                                    if (mediaNum > getLastSegmentStored(startCount)) {
                                        storeResourceSegment(startCount, mediaNum, createSpannedResourceURL(startCount, mediaLocation));
                                    }
                                }
                            }
                        }
                    }
                }

                // Once a media's queue is processed, shouldStoreQueuedOnMedia refuses it and all
                // lower numbers.
                lastStoredMediaNum = mediaNum;
            }
        }
    }
    
    /**
     * Store information for this resource to be spanned
     *
     * @param resourceIndex index of the resource to store
     * @param mediaNumber last media to store
     * @param resourceURL base URL of the resource (i.e. media root, not index spanned offsets)
     * @return data structure with information on the stored resource
     */
    private ResourceStorageInfo storeResourceSegment(int resourceIndex, int mediaNumber, URL resourceURL) throws ServiceException, IOException {
        ResourceStorageInfo result = null;

        // Media numbers start at 1; a null URL or non-positive number stores nothing and returns
        // null.
        if (resourceURL != null && mediaNumber > 0) {

            String resourceKey = createUniqueResourceKey(resourceIndex);
            if (resourceKey != null) {

                ResourceStorageInfo newInfo = null;

                // The first segment creates the temp file and records endMediaNum, which later
                // decides completeness.
                if (storedResources.get(resourceKey) == null) {

                    newInfo = new ResourceStorageInfo(CoreFileUtils.createTempFile(),
                            getArchiveIndexReader().getEndMediaNumber(resourceIndex));

                    storedResources.put(resourceKey, newInfo);
                }

                ResourceStorageInfo info = (ResourceStorageInfo)storedResources.get(resourceKey);
                // Only the next unseen segment within range is appended, so a repeat call for the
                // same media does not duplicate bytes.
                if (mediaNumber > info.lastSegmentStored
                    && mediaNumber <= info.endMediaNum) {

                    FileOutputStream fos;
                    // Append mode: each media's segment is added after the previous ones in disk
                    // order, so segments must arrive in ascending media order.
                    fos = new FileOutputStream(info.tempFileName, true);
                    try {
                        InputStream in = resourceURL.openStream();
                        CoreFileUtils.copy(in, fos);
                        in.close();
                        fos.close();

                        // distinguish the fact that we've written one
                        // more segment to this file.
                        info.lastSegmentStored = mediaNumber;
                    } catch (IOException ioe) {
                        // Clean up after yourself.
                        storedResources.remove(resourceKey);
                        CoreFileUtils.close(fos);

                        File doomed = new File(info.tempFileName);
                        if (doomed.exists() && doomed.delete()) {
                            // The temp-file registry entry is released only if the file was
                            // actually deleted.
                            CoreFileUtils.deleteTempFile(info.tempFileName);
                        }

                        throw ioe;
                    }
                }

                result = info;
            }
        }

        return result;
    }

    /**
     * Returns whether or not this <code>Service</code> should store up the
     * resources that need to be spanned.
     */
    private boolean storingQueuedResources() {
       // Queued copying is on for real media layouts and off for "diskN" test layouts.
       return !usingTestStructure;
    }
    
    private static ResourceIndexRange[] translateRanges(ResourceIndexRange[] unMappedRanges, ArchiveIndexMapReader mapReader) throws IOException {
        // this is a couple of steps.
        // 1. map each index
        // 2. merge ranges (if the mapped ranges are contiguous)
        Vector mappedRangesVector = new Vector();
        // A null range array gives an empty result; ranges of length zero or less are skipped.
        for (int i=0; unMappedRanges != null && i<unMappedRanges.length; i++) {
            ResourceIndexRange unMappedRange = unMappedRanges[i];
            int offset = unMappedRange.getRangeOffset();
            int length = unMappedRange.getRangeLength();
            if (length > 0) {
                // map each index
                ResourceIndexRange[] unmergedMappedRanges = new ResourceIndexRange[length];
                for (int j=0; j<length; j++) {
                    // Each index is mapped on its own, since contiguous original indexes may map
                    // to non-contiguous entries.
                    int mappedIndex = mapReader.getMappedEntryNumber(offset + j);
                    unmergedMappedRanges[j] = new ResourceIndexRange(mappedIndex);
                }
    
                // merge ranges
                ResourceIndexRange[] mappedRanges = mergeRanges(unmergedMappedRanges);
                for (int k=0; k<mappedRanges.length; k++) {
                    mappedRangesVector.addElement(mappedRanges[k]);
                }
            }
        }
        
        ResourceIndexRange[] mergedRanges = new ResourceIndexRange[mappedRangesVector.size()];
        mappedRangesVector.copyInto(mergedRanges);
        
        return mergedRanges;
    }
    
    public abstract UserInputResponse userInputRequested(UserInputRequest request) throws ServiceException;

    /**
     * Used to store temporary data for spanned resources destined for the
     * services. 
     */
    class ResourceStorageInfo {

        /** Stores the name of the temporary file. */
        String tempFileName;
        int endMediaNum;
        int lastSegmentStored;

        private URL resourceURL;

        public ResourceStorageInfo(String tempFileIn, int endMediaNumIn) {
            tempFileName = tempFileIn;
            endMediaNum = endMediaNumIn;
            // -1 means no segment stored yet; valid media numbers start at 1.
            lastSegmentStored = -1;

            resourceURL = null;
        }

        /**
         * Return the URL to access the resource on the hard disk.
         *
         * @return URL pointing to the location of the resource
         */
        public URL getResourceURL() throws IOException {
            // The temp file is handed out only once every segment through endMediaNum is written;
            // a partial file yields null.
            if (!isComplete()) {
                return null;
            }

            if (resourceURL == null) {
                String transformedName = CoreFileUtils.normalizeFileName(tempFileName);
                resourceURL = new URL("ismpfile", "", -1, CoreURLUtils.encode(transformedName));
            }

            return resourceURL;
        }

        public boolean isComplete() {
            boolean complete = false;
            if (lastSegmentStored == endMediaNum) {
                complete = true;
            }

            // Otherwise, not complete.
            return complete;
        }
    }

}
