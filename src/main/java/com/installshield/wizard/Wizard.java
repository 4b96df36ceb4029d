/*
 * Models an installer wizard and both packages it into an archive and runs it. At build time,
 * build() takes a WizardBuilderSupport through the wizard definition, startup beans, the tree's
 * beans, dialogs, interfaces, help directories and setup files. At run time, startup() finds and
 * loads the wizard into the static wizard field and runs the early startup beans. It then starts
 * run(), whose RunThread runs the normal startup beans, picks a locale, notifies listeners and
 * steps through the bean tree. exit() then shuts services down and wakes the waiting threads.
 * Services are created lazily by getServices and refuse use after shutdown. The exit code lives in
 * the exitCodeService while it is reachable and otherwise in the exitCode field.
 */
package com.installshield.wizard;

import com.installshield.archive.index.ArchiveIndexAccessor;
import com.installshield.beans.ObjectArrayDictionary;
import com.installshield.beans.PropertiesExtendible;
import com.installshield.boot.Bootstrap;
import com.installshield.boot.BootstrapInfo;
import com.installshield.boot.CoreFileUtils;
import com.installshield.boot.CoreURLUtils;
import com.installshield.boot.CoreZipUtils;
import com.installshield.boot.SetupCache;
import com.installshield.database.designtime.ISDatabaseDef;
import com.installshield.database.designtime.ISPanelDef;
import com.installshield.database.designtime.ISSetupFileDef;
import com.installshield.database.designtime.ISWindowDef;
import com.installshield.database.runtime.ISEvent;
import com.installshield.database.runtime.QuestionManager;
import com.installshield.event.EventDispatcher;
import com.installshield.event.wizard.WizardContext;
import com.installshield.qjml.PropertyAccessible;
import com.installshield.util.ClassUtils;
import com.installshield.util.FileUtils;
import com.installshield.util.LocaleUtils;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.ResponseFilesParser;
import com.installshield.util.StringResolverUtil;
import com.installshield.util.StringUtils;
import com.installshield.util.UID;
import com.installshield.util.UserInputRequest;
import com.installshield.util.UserInputResponse;
import com.installshield.wizard.service.IndexedResourceManager;
import com.installshield.wizard.service.Service;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.ServicesDefinition;
import com.installshield.wizard.service.StringResolverMethodDef;
import com.installshield.wizard.service.WizardLog;
import com.installshield.wizard.service.WizardServices;
import com.installshield.wizard.service.WizardServicesFactory;
import com.installshield.wizard.service.WizardServicesImpl;
import com.installshield.wizard.service.WizardServicesUI;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizardx.panels.CustomDialog;

import java.beans.IntrospectionException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipFile;

/**
 * One instance serves several roles: startup() is the process entry point from the bootstrap,
 * run() is the body of the wizard thread, build() packages the wizard, and userInputRequested
 * answers service requests through the current UI.
 */
public class Wizard implements Bootstrap, Runnable, PropertyAccessible, WizardServicesUI, WizardBuilder, PropertiesExtendible {
    public static final String ENGINE_VERSION = "1.0";
    public static final int ENGINE_UPDATE_VERSION = 5;
    // locale select options
    public static final int DO_NOTHING = 0;
    /**
     * Values for localeSelectOption, read by getDefaultLocale(Wizard); DO_NOTHING and any value
     * outside 1 to 4 fall through to the JVM default locale.
     */
    public static final int SYSTEM_LOCALE_THEN_PROMPT = 1;
    public static final int SYSTEM_LOCALE_THEN_DEFAULT = 2;
    public static final int PROMPT_FOR_LOCALE = 3;
    public static final int DEFAULT_LOCALE = 4;
    /**
     * Phase selectors for executeStartupBeans: startup() runs the early phase before the wizard
     * thread exists, and RunThread runs the normal phase after the listener is registered.
     */
    public static final int EARLY_EXECUTION = 1;
    public static final int NORMAL_EXECUTION = 2;
    /**
     * System property names read by getServices; a remote.host other than localhost makes it try
     * remote services on the port given by remote.port.
     */
    public static final String REMOTE_HOST_VALUE = "remote.host";
    public static final String REMOTE_PORT_VALUE = "remote.port";
    /**
     * System properties that, when both are set, make getServices create local services with
     * explicit media archive and external resource homes.
     */
    private static final String MEDIA_ARCHIVE_HOME = "is.media.home";
    private static final String EXTERNAL_RES_HOME = "is.external.home";
    /**
     * Set by startup() to the loaded wizard; RunThread's locale choice and exit-code check,
     * exit(), and unpackHelpResources read this static field rather than their own instance.
     */
    static Wizard wizard;
    /**
     * Key under which createIterator(..., true) stores the multi-wizard iterator on the begin
     * marker, every bean and the end marker of the iterated tree.
     */
    public static final String ITERATOR_KEY = "iterator";
    /**
     * Set once by startup() through setBootstrapInfo; getServices reads its root UUID and version
     * when looking up assembly media info.
     */
    private static BootstrapInfo bootInfo = null;
    private QuestionManager questionManager = new QuestionManager(this);
    private String id;
    private String name = "";
    private String title = "";
    private String purpose = "";
    private String listenerClassName = "com.installshield.wizard.StandardWizardListener";
    /**
     * UI objects keyed by their name property; getExtendedProperties exposes this dictionary, and
     * interfaceName picks the entry that build() requires and promptForLocale asks.
     */
    private ObjectArrayDictionary interfaces;
    /**
     * Holds at most one bean per runtime class, because addStartupBean and removeStartupBean
     * compare by getClass(); the array order is the execution order.
     */
    private StartupBean[] startupBeans = new StartupBean[0];
    private String interfaceName = "none";
    private WizardLog log = null;
    // Locale selection citeria
    private String availableLocales = null;
    private String defaultLocale = null;
    /**
     * Starts as DO_NOTHING, so without configuration the JVM default locale is kept.
     */
    private int localeSelectOption = 0;
    private String helpSource = "";
    /**
     * Storage key of the zipped help source, set by build() from buildFile's result.
     */
    String helpResource = "";
    /**
     * Temporary directory created by unpackHelpResources when the first help jar is found; the
     * jars are unzipped into it.
     */
    String helpResLocation = null;
    /**
     * Comma-delimited storage keys of the zipped help directories, written by setHelpDirResources
     * and split again by getHelpDirResources.
     */
    private String helpDirResources = "";
    // Components and stuff
    private String[] commandLineArgs = new String[0];
    WizardTree wizardTree = null;
    WizardTreeIterator iterator = null;
    Vector listeners = new Vector();
    /**
     * build() reads the wizard and tree definitions from this object, and getServices passes its
     * resource id and external resource location to the services factory.
     */
    private WizardInf wizardInf = new WizardInf(WizardLoader.class.getName().getBytes());
    WizardBean currentBean = null;
    private WizardUI ui = null;
    /**
     * Fallback copy of the exit code, used when the exitCodeService cannot be reached or services
     * are shut down; -1 means unset, and run() waits for a non-negative value.
     */
    private int exitCode = -1;
    /**
     * Set by exit(); startup() waits on the wizard's monitor until this is true.
     */
    private boolean finished = false;
    /**
     * Once true, getServices throws IllegalStateException and the exit-code methods use the
     * exitCode field only.
     */
    private boolean servicesShutdown = false;
    private String home = null;
    private String onBeginMethod = null;
    private String onEndMethod = null;
    private String onBeginEventName = null;
    private String onEndEventName = null;
    private String vpdLocation = null;
    private ServicesDefinition servicesDef = null;
    private Vector propertyChangeListeners = new Vector();
    // Runtime components
    private WizardServicesImpl services = null;
    /**
     * Disk number to path, filled by addMediaLocations; the entries reach the services only when
     * getServices first creates them.
     */
    private Hashtable mediaLocations = new Hashtable();
    /**
     * External wizards already loaded by getExternalWizard, keyed by the file name they were
     * requested with.
     */
    private Hashtable wizards = new Hashtable();
    /**
     * Parsed on the first executeStartupBeans call and reused by later calls; each entry is an
     * array of the option name, its values and a trailing marker slot.
     */
    private Vector commandLineOptions = null;
    private String wstResource;
    private boolean restricted = false;

    /**
     * Every instance gets a freshly generated id; the dictionary constructor's
     * IntrospectionException is rethrown as an Error, so construction never reports it as a
     * checked failure.
     */
    public Wizard() {
        setId(UID.createUIDAsString());
        try {
            interfaces = new ObjectArrayDictionary(WizardUI.class, "name");
        }
        catch (IntrospectionException inte) {
            /* this will never occur */
            throw new Error();
        }
    }

    /**
     * Keeps only entries with a positive Integer key and a non-blank String value; e.g. {1:"/cd1",
     * 0:"/x", 2:"  "} adds just disk 1. An existing key is overwritten. Locations added after
     * services exist are not passed on to them.
     */
    public void addMediaLocations(Hashtable table) {
        Enumeration keys = table.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Object val = table.get(key);
            if (key instanceof Integer && val instanceof String) {
                int intKey = ((Integer) key).intValue();
                String strVal = (String) val;
                if (intKey > 0 && strVal != null && strVal.trim().length() > 0) mediaLocations.put(key, val);
            }
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        propertyChangeListeners.addElement(propertyChangeListener);
    }

    /**
    * Adds the specified startup bean to the current collection of startup beans.
    *
    * @param startupBean the <code>StartupBean</code> object to add to the collection of startup beans.
    */
    public void addStartupBean(StartupBean startupBean) {
        // A null array, possible through setStartupBeans, is treated as empty.
        if (startupBeans == null) startupBeans = new StartupBean[0];
        // determine whether startup bean already exists
        boolean exists = false;
        int i = 0;
        // A bean counts as present when one of the same runtime class is already held, so a
        // second, differently configured bean of that class is dropped without notice.
        while (!exists && i < startupBeans.length) {
            exists = startupBean.getClass() == startupBeans[i].getClass();
            i++;
        }
        if (!exists) {
            // create a new bigger, pumped up  array
            StartupBean[] newbeans = new StartupBean[startupBeans.length + 1];
            // copy old contents to new array and add new bean
            System.arraycopy(startupBeans, 0, newbeans, 0, startupBeans.length);
            // The new bean goes last, so executeStartupBeans runs it after the beans already held.
            newbeans[newbeans.length - 1] = startupBean;
            setStartupBeans(newbeans);
        }
    }

    /**
    * Adds the specified listener to this wizard. If the listener is already
    * added, it is ignored.
    *
    * @param listener the listener to add
    * @see #removeWizardListener(WizardListener)
    */
    public void addWizardListener(WizardListener listener) {
        // Null listeners and listeners already present by equals are ignored.
        if (listener != null && !listeners.contains(listener)) listeners.addElement(listener);
    }

    /**
     * Steps run in a fixed order: wizard definition, startup beans, resolvers and required
     * services, tree and beans, dialogs, interfaces, help, then setup files. A cancellation check
     * or a missing inf, tree or selected interface returns early and leaves the later steps
     * undone.
     */
    public void build(WizardBuilderSupport support) {
        try {
            // build wizard definition
            if (wizardInf != null) {
                // Without a WizardInf nothing is packaged and the error is logged.
                support.putDefinition(this, Wizard.class, wizardInf.getWizard());
            }
            else {
                support.logEvent(this, "err", "Wizard inf not set -- cannot build");
                return;
            }
            // build startup beans
            buildStartupBeans(getStartupBeans(), support);
            // include string resolver
            support.putStringResolverMethod(new StringResolverMethodDef(JavaPropertiesMethod.class.getName(), 3));
            support.putStringResolverMethod(new StringResolverMethodDef(LocalizedStringResolver.class.getName(), 3));
            // make the assumption that any runtime engine will always support the logService
            support.putRequiredService("logService");
            // as well as the exit code service
            support.putRequiredService("exitCodeService");
            // as well as the wizard initialize service
            support.putRequiredService("wizardInitializeService");
            // this service is needed to remove locked files
            support.putRequiredService("systemUtilService");
            // These two beans are added to this wizard's own startup list; the first is created by
            // class name so that failing to load it only logs a warning.
            if (support.isBuildCanceled()) return;
            try {
                addStartupBean((StartupBean) Class.forName("com.installshield.wizard.service.system.SystemUtilServiceInitialize").newInstance());
            }
            catch (Exception e) {
                support.logEvent(this, "wrn", "Cannot add SystemUtilServiceInitialize startup bean -- this may prevent locked files from being deleted during runtime");
            }
            // SilentMode is added every build, but addStartupBean drops it if a bean of that class
            // is already held.
            addStartupBean(new SilentMode());
            if (support.isBuildCanceled()) return;
            // build wizard tree
            // The tree is packaged before its beans, and the interfaces are checked after the
            // beans.
            if (wizardTree != null) support.putDefinition(wizardTree, WizardTree.class, wizardInf.getWizardTree());
            else {
                support.logEvent(this, "err", "Wizard tree not set -- cannot build");
                return;
            }
            // Packages every bean of the tree with beanId uniqueness checks; see buildWizardTree.
            buildWizardTree(wizardTree, support);
            // From here build() requires support to be an AdvancedWizardBuilderSupport, since
            // buildDialogs, buildHelpDirctories and the setup-file loop all cast it.
            buildDialogs((AdvancedWizardBuilderSupport) support);
            // Every interface is built, but the one named by interfaceName must be among them;
            // e.g. interfaces named swing and console with interfaceName left at "none" build
            // both, then log an error and skip help and setup files.
            boolean interfaceFound = false;
            WizardUI[] interfaces = getInterfaces();
            for (int i = 0; i < interfaces.length; i++) {
                if (support.isBuildCanceled()) return;
                WizardUI ui = interfaces[i];
                if (!interfaceFound && ui.getName().equals(interfaceName)) interfaceFound = true;
                if (ui instanceof WizardBuilder) ((WizardBuilder) ui).build(support);
                else support.logEvent(this, "wrn", "Interface " + ui.getName() + " is not an archive builder -- cannot include in archive");
            }
            if (!interfaceFound) {
                support.logEvent(this, "err", interfaceName + " interface properties not selected -- cannot build");
                return;
            }
            if (support.isBuildCanceled()) return;
            // build resources
            buildHelpDirctories(support);
            // helpSource is overwritten with its resolved form, so after a build the field holds
            // the resolved path.
            helpSource = StringResolverUtil.resolveString(helpSource, "helpSource", support, this, support.getWizard().getServices());
            if (helpSource != null && !StringUtils.isWhitespace(helpSource)) {
                File helpDir = new File(helpSource);
                if (!helpDir.exists()) {
                    support.logEvent(this, "err", "Cannot build help source (" + helpSource + "): directory does not exist");
                } else if (!helpDir.isDirectory()) {
                    support.logEvent(this, "err", "Cannot build help source (" + helpSource + "): path is not a directory");
                } else {
                    // The directory is zipped to help.jar in a fresh temp directory; being a plain
                    // path, buildFile stores it through its file branch under
                    // "<id>/<name>/help.jar", and that key becomes helpResource.
                    String tempHelpDir = CoreFileUtils.createTempDir();
                    String tempHelpJar = CoreFileUtils.createFileName(tempHelpDir, "help.jar");
                    CoreZipUtils.compressDirectory(tempHelpJar, helpSource);
                    String resourceName = buildFile(tempHelpJar, support, "help source", "err");
                    if (resourceName != null) setHelpResource(resourceName);
                }
            }
            if (support.isBuildCanceled()) return;
            // Each setup file name is resolved through the services, packaged without a locale,
            // and its storage key updated only when it differs; with included localized files,
            // every selected locale's variant is also packaged, where a missing variant only
            // warns.
            ISSetupFileDef[] setupFiles = ((AdvancedWizardBuilderSupport) support).getISDatabaseDef().getSetupFiles();
            for (int i = 0; i < setupFiles.length; i++) {
                String value = getServices().resolveString(setupFiles[i].getFile());
                if (value != null) {
                    String storageKey = buildLocalizedFile(support, value, null);
                    String oldStorageKey = setupFiles[i].getStorageKey();
                    if (oldStorageKey == null || !oldStorageKey.equals(storageKey)) setupFiles[i].setStorageKey(storageKey);
                    if (setupFiles[i].getIncludeLocalizedFiles()) {
                        Locale[] locales = support.getSelectedLocales();
                        for (int j = 0; j < locales.length; j++) buildLocalizedFile(support, value, locales[j]);
                    }
                }
            }
        }
        catch (IOException ioe) {
            // An IOException from the help steps ends the build at that point and is logged as an
            // error.
            support.logEvent(this, "err", ioe);
        }
    }

    /**
     * Hands every panel definition and then every window definition of the database to
     * CustomDialog.buildDialog.
     */
    private void buildDialogs(AdvancedWizardBuilderSupport support) {
        ISDatabaseDef def = support.getISDatabaseDef();
        ISPanelDef[] panels = def.getPanels();
        for (int i = 0; i < panels.length; i++) CustomDialog.buildDialog(support, def, panels[i]);
        ISWindowDef[] windows = def.getWindows();
        for (int i = 0; i < windows.length; i++) CustomDialog.buildDialog(support, def, windows[i]);
    }

    /**
    * location is of the form: "urltype:" | "filesystempath"
    * where "urltype" is: "ismpfile" | "archive"
    *
    * This function copies the file from the filesystem, ISMPs cache,
    * or archive jar into the intersection media.  It also returns the key
    * used to store the filed location in the media.
    */
    private String buildFile(String location, WizardBuilderSupport support, String factDescription, String severity) {
        String archivePrefix = "archive:";
        String ismpfilePrefix = "ismpfile:";
        String name = null;
        try {
            // A location without a URL scheme makes the URL constructor throw
            // MalformedURLException, which sends it to the file branch below; e.g.
            // "/tmp/x/help.jar" is stored as "<wizard id>/<this name>/help.jar".
            URL url = new URL(location);
            // For archive: and ismpfile: locations, the prefix length is cut from url.getFile()
            // before decoding, and only the last path element names the stored resource.
            if (location.startsWith(archivePrefix)) {
                int cp = archivePrefix.length();
                String fileName = url.getFile();
                fileName = CoreURLUtils.decodeArchiveURLPath(fileName.substring(cp));
                name = FileUtils.getName(fileName);
            } else if (location.startsWith(ismpfilePrefix)) {
                int cp = ismpfilePrefix.length();
                String fileName = url.getFile();
                fileName = CoreURLUtils.decode(fileName.substring(cp));
                name = FileUtils.getName(fileName);
            } else name = FileUtils.getName(url.getFile());
            String storageKey = constructStorageName(support.getWizard(), name);
            try {
                // The storage key is returned even when putResource throws; that failure is only
                // logged at the severity the caller chose.
                support.putResource(url, storageKey);
            }
            catch (IOException ioe) {
                support.logEvent(this, severity, ioe);
            }
            return storageKey;
        }
        catch (MalformedURLException ioe) {
            File f = new File(CoreFileUtils.normalizeFileName(location));
            if (f.isFile()) {
                String storageKey = constructStorageName(support.getWizard(), f.getName());
                try {
                    support.putResource(f.getAbsolutePath(), storageKey);
                }
                catch (IOException e) {
                    support.logEvent(this, severity, e);
                }
                return storageKey;
            }
            else {
                // Null is returned only when the location is neither a parsable URL nor an
                // existing file.
                support.logEvent(this, severity, "Cannot build " + factDescription + " " + location + ": file does not exist or is not a valid URL");
                return null;
            }
        }
    }

    /**
     * Zips each resolved, existing help directory into help<i>.jar in its own temp directory and
     * packages it; keys keep their directory index, so a skipped directory leaves a null slot at
     * that index.
     */
    private void buildHelpDirctories(WizardBuilderSupport support) throws IOException {
        String[] helpDirctories = ((AdvancedWizardBuilderSupport) support).getISDatabaseDef().getHelpDirctories();
        String[] tempHelpJar = new String[helpDirctories.length];
        if (helpDirctories != null && helpDirctories.length > 0) {
            for (int i = 0; i < helpDirctories.length; i++) {
                String dirName = StringResolverUtil.resolveString(helpDirctories[i], null, support, null, support.getWizard().getServices());
                if (dirName != null && !StringUtils.isWhitespace(dirName)) {
                    File helpDir = new File(dirName);
                    if (!helpDir.exists()) {
                        support.logEvent(this, "err", "Cannot build help source (" + dirName + "): directory does not exist");
                    } else if (!helpDir.isDirectory()) {
                        support.logEvent(this, "err", "Cannot build help source (" + dirName + "): path is not a directory");
                    } else {
                        String tempHelpDir = CoreFileUtils.createTempDir();
                        String tempHelpDirJar = CoreFileUtils.createFileName(tempHelpDir, "help" + i + ".jar");
                        CoreZipUtils.compressDirectory(tempHelpDirJar, dirName);
                        // With a null locale the jar is stored under its bare name, e.g.
                        // help0.jar, and that name comes back; the result is an empty string if
                        // storing threw, never null.
                        String resourceName = buildLocalizedFile(support, tempHelpDirJar, null);
                        if (resourceName != null) tempHelpJar[i] = resourceName;
                    }
                }
            }
        }
        // Runs whenever the database lists help directories, replacing helpDirResources even if
        // none of them could be built.
        if (tempHelpJar.length > 0) setHelpDirResources(tempHelpJar);
    }

    /**
     * With a locale, packages the variant name LocaleUtils derives with style 3; a missing base
     * file logs an error but a missing variant only a warning. Returns the bare name of the chosen
     * file, which build() uses as the setup file's storage key, or an empty string if storing
     * threw.
     */
    private String buildLocalizedFile(WizardBuilderSupport support, String value, Locale locale) {
        String localizedFilePath = "";
        try {
            File f = null;
            if (locale != null) f = new File(LocaleUtils.createLocalizedFileName(value, locale, 3));
            else f = new File(value);
            if (f.exists()) support.putResource(new FileInputStream(f), createLocalizedStorageName(value, locale, 3));
            else support.logEvent(this, locale == null ? "err" : "wrn", "File " + f + " specified in wizard " + getName() + " does not exist");
            localizedFilePath = f != null ? f.getName() : "";
        }
        catch (IOException ioe) {
            support.logEvent(this, "wrn", ioe);
        }
        return localizedFilePath;
    }

    /**
     * Packages each bean's class, then lets the bean build itself; a failed class put is logged
     * and the bean still builds. A cancellation stops before the next bean.
     */
    private void buildStartupBeans(StartupBean[] beans, WizardBuilderSupport support) {
        for (int i = 0; i < beans.length; i++) {
            if (support.isBuildCanceled()) return;
            StartupBean bean = beans[i];
            try {
                support.putClass(bean.getClass().getName());
            }
            catch (IOException ioe) {
                support.logEvent(this, "err", ioe);
            }
            bean.build(support);
        }
    }

    /**
     * With unique set, an empty beanId logs an error but the bean is still built, whereas a
     * duplicate beanId skips the bean entirely; is.debug adds a log line per bean.
     */
    private void buildWizardBean(WizardBean bean, WizardBuilderSupport support, boolean unique, Hashtable beanIDs) {
        if (System.getProperty("is.debug") != null) support.logEvent(this, "wrn", "Building wizardbean: name = " + bean.getDisplayName() + " : " + "id = " + bean.getBeanId());
        boolean skip = false;
        if (unique) {
            if (!checkForEmptyProperty(support, bean, bean.getBeanId(), "beanId")) skip = checkForNonUniqueProperty(support, bean, bean.getBeanId(), "beanId", beanIDs);
        }
        if (!skip) {
            // put classes for entire heirarchy
            try {
                // Packages the bean's class hierarchy, then each extended property value whose
                // class is outside java. and javax., building those that are WizardBuilders; an
                // IOException skips the remaining properties but not the bean's own build.
                putWizardBeanClasses(bean, support);
                // put extended property objects
                Dictionary d = bean.getExtendedProperties();
                Enumeration propertyKeys = d.keys();
                while (propertyKeys.hasMoreElements()) {
                    Object object = d.get(propertyKeys.nextElement());
                    if (isNonJavaClass(object.getClass())) support.putClass(object.getClass().getName());
                    if (object instanceof WizardBuilder) ((WizardBuilder) object).build(support);
                }
            }
            catch (IOException ioe) {
                support.logEvent(this, "err", ioe);
            }
            // build wizard bean
            bean.build(support);
            // build wizard bean conditions
            Enumeration conditionNames = bean.conditionNames();
            while (conditionNames.hasMoreElements()) {
                String name = (String) conditionNames.nextElement();
                WizardBeanCondition cond = bean.getCondition(name);
                try {
                    support.putClass(cond.getClass().getName());
                    cond.build(support);
                }
                catch (IOException ioe) {
                    support.logEvent(this, "err", ioe);
                }
            }
        }
    }

    /**
     * Visits beans in standard-iterator order between the begin and end markers, sharing one id
     * table so beanIds must be unique across the whole tree.
     */
    private void buildWizardTree(WizardTree tree, WizardBuilderSupport support) {
        Hashtable ids = new Hashtable();
        WizardTreeIterator iter = WizardTreeIteratorFactory.createStandardIterator(tree);
        WizardBean bean = iter.getNext(iter.begin());
        while (bean != iter.end()) {
            if (support.isBuildCanceled()) return;
            buildWizardBean(bean, support, true, ids);
            bean = iter.getNext(bean);
        }
    }

    /**
     * Returns true, after logging an error, when the value is null or empty.
     */
    private boolean checkForEmptyProperty(WizardBuilderSupport support, WizardBean bean, String propertyValue, String propertyName) {
        boolean generatedError = false;
        if (propertyValue == null || propertyValue.length() == 0) {
            generatedError = true;
            support.logEvent(this, "err", "The " + propertyName + " property of " + bean.getDisplayName() + " cannot be null or empty");
        }
        return generatedError;
    }

    /**
     * Records the first bean's display name per value; e.g. beans A then B both with id "x" log
     * "both A and B" and return true for B. Null or empty values are neither checked nor recorded.
     */
    private boolean checkForNonUniqueProperty(WizardBuilderSupport support, WizardBean bean, String propertyValue, String propertyName, Hashtable propertyValues) {
        boolean generatedError = false;
        if (propertyValue != null && propertyValue.length() > 0) {
            String beanDisplayName = bean.getDisplayName();
            if (beanDisplayName == null) beanDisplayName = new String();
            if (propertyValues.containsKey(propertyValue)) {
                generatedError = true;
                support.logEvent(this, "err", "The " + propertyName + " property of both " + propertyValues.get(propertyValue) + " and " + beanDisplayName + " have the same value: " + propertyValue);
            }
            else propertyValues.put(propertyValue, beanDisplayName);
        }
        return generatedError;
    }

    /**
     * The id comes from the given wizard but the name from this one, e.g. "abc/Setup/help.jar".
     */
    private String constructStorageName(Wizard wizard, String fileName) {
        return wizard.getId() + "/" + getName() + "/" + fileName;
    }

    /**
     * Iterates the whole tree without storing the iterator on the beans.
     */
    WizardTreeIterator createIterator() {
        return createIterator(null, false);
    }

    /**
     * Returns a multi-wizard iterator over the whole tree or over the subtree of rootBeanId; when
     * binding, a standard iterator is used only to visit and tag every node with it.
     */
    WizardTreeIterator createIterator(String rootBeanId, boolean bindToWizardTree) {
        WizardTree tree = getWizardTree();
        WizardTreeIterator standardIter = null;
        WizardTreeIterator multiWizardIter = null;
        // Throws IllegalArgumentException when no tree is set or when rootBeanId names no bean in
        // it.
        if (tree == null) throw new IllegalArgumentException("wizard must be initialized with wizard tree");
        if (rootBeanId == null) {
            standardIter = WizardTreeIteratorFactory.createStandardIterator(tree);
            multiWizardIter = WizardTreeIteratorFactory.createMultiWizardIterator(tree, this);
        }
        else {
            WizardBean rootBean = tree.getBean(rootBeanId);
            if (rootBean == null) throw new IllegalArgumentException("rootBeanId must reference a bean in the wizard tree");
            else {
                standardIter = WizardTreeIteratorFactory.createStandardIterator(rootBean);
                multiWizardIter = WizardTreeIteratorFactory.createMultiWizardIterator(rootBean, this);
            }
        }
        if (bindToWizardTree) {
            standardIter.begin().setValue(ITERATOR_KEY, multiWizardIter);
            WizardBean currentBean = standardIter.getNext(standardIter.begin());
            while (currentBean != standardIter.end()) {
                currentBean.setValue(ITERATOR_KEY, multiWizardIter);
                currentBean = standardIter.getNext(currentBean);
            }
            standardIter.end().setValue(ITERATOR_KEY, multiWizardIter);
            return multiWizardIter;
        }
        else return multiWizardIter;
    }

    /**
     * Splits on underscores: "en_US_WIN" gives language, country and variant, "en_US" language and
     * country, "en" language only, and extra tokens past three are ignored. Null or empty returns
     * the JVM default; a string of only underscores yields no tokens and returns null.
     */
    private static Locale createLocale(String locale) {
        // create wizard default locale
        if (locale != null && !locale.equals("")) {
            // create locale using language, country and variant if given
            StringTokenizer st = new StringTokenizer(locale, "_");
            if (st.countTokens() >= 3) return new Locale(st.nextToken(), st.nextToken(), st.nextToken());
            else if (st.countTokens() == 2) return new Locale(st.nextToken(), st.nextToken());
            else if (st.countTokens() == 1) return new Locale(st.nextToken(), "");
            else return null;
        }
        else return Locale.getDefault();
    }

    /**
     * Splits on commas, e.g. "en,fr_FR" gives two locales; StringTokenizer skips empty entries
     * such as in "en,,fr", and an entry that createLocale cannot parse stays null in the array.
     */
    private static Locale[] createLocales(String locales) {
        if (locales != null && !locales.equals("")) {
            StringTokenizer localeST = new StringTokenizer(locales, ",");
            Locale[] wizardLocales = new Locale[localeST.countTokens()];
            int i = 0;
            while (localeST.hasMoreTokens()) wizardLocales[i++] = createLocale(localeST.nextToken());
            return wizardLocales;
        }
        else return new Locale[0];
    }

    /**
     * The result is always a bare file name; with a locale, LocaleUtils first turns the name into
     * its variant for the given style.
     */
    private String createLocalizedStorageName(String fileName, Locale locale, int style) {
        if (locale != null) fileName = LocaleUtils.createLocalizedFileName(fileName, locale, style);
        return FileUtils.getName(fileName);
    }

    /**
    * Creates a new default <code>Manifest</code> object, suitable for
    * use in bootable archives.
    *
    * @return a new default <code>Manifest</code> object
    */
    public static Manifest createManifest() {
        return new Manifest("1.0", "InstallShield", "run");
    }

    /**
     * A null class name yields null, which addWizardListener ignores; any failure to load or
     * instantiate, Errors included, becomes WizardException 102 carrying the class name.
     */
    WizardListener createWizardListener() throws WizardException {
        if (listenerClassName == null) return null;
        try {
            return (WizardListener) Class.forName(listenerClassName).newInstance();
        }
        catch (Throwable e) {
            throw new WizardException(102, listenerClassName);
        }
    }

    /**
    * Invokes the <code>execute</code> method on all registered startup beans
    * that belong to the given execution phase.
    *
    * @return <code>true</code> if any startup beans returned <code>true</code> from <code>execute()</code>,
    * otherwise <code>false</code> (it will also return <code>true</code> if no command line
    * startup beans were executed)
    * @param option the execution phase, <code>EARLY_EXECUTION</code> or <code>NORMAL_EXECUTION</code>
    */
    public boolean executeStartupBeans(int option) throws WizardException {
        // quiet ORs the results of the command-line beans executed in this phase, and
        // startupBeansExecuted counts them; together they decide the return value.
        boolean quiet = false;
        Vector optionsCopy = new Vector();
        int startupBeansExecuted = 0;
        // Parsing happens only on the first call, so the normal phase reuses what the early phase
        // parsed.
        if (commandLineOptions == null) {
            commandLineOptions = new Vector();
            String[] args = getCommandLineArgs();
            // locate all command line options
            int i = 0;
            int start, end;
            Vector tempvec = new Vector();
            // An option starts at an argument beginning with "-" and takes the following arguments
            // up to the next "-" as values; an argument not starting with "-" where an option is
            // expected fails with exit code 1001.
            while (i < args.length) {
                if (!args[i].startsWith("-")) {
                    /*
                    * The command line parser logic is responsible for
                    * parsing the command line and returning a fatal error
                    * if it encounters invalid command line options. This
                    * should never happen.
                    */
                    setExitCode(1001);
                    throw new WizardException(403, "Invalid command line option: " + args[i] + " is not a valid command line option", new Integer(1001));
                }
                start = i++;
                while (i < args.length && !args[i].startsWith("-")) i++;
                end = i;
                // One slot more than name and values: "-foo a b" becomes {"foo","a","b",null}, and
                // the last slot later holds the marker.
                String[] opt = new String[end - start + 1];
                opt[0] = args[start].substring(1);
                for (int j = 1; j < end - start; j++) opt[j] = args[start + j];
                // "-options" needs at least one value, i.e. a length of three with the marker
                // slot; options read from that file are placed ahead of all command-line options.
                if (opt[0].equals("options")) {
                    if (opt.length < 3) {
                        setExitCode(1001);
                        throw new WizardException(403, "option file not specified.", new Integer(1001));
                    }
                    Vector optionsFromFile;
                    try {
                        optionsFromFile = ResponseFilesParser.gatherOptions(opt);
                    }
                    catch (WizardException e) {
                        setExitCode(1001);
                        throw e;
                    }
                    for (int k = 0; k < optionsFromFile.size(); k++) {
                        tempvec.addElement(optionsFromFile.elementAt(k));
                    }
                }
                else {
                    // "0" marks an option that no bean has consumed yet.
                    opt[opt.length - 1] = "0";
                    commandLineOptions.addElement(opt);
                }
            }
            for (int n = 0; n < commandLineOptions.size(); n++) {
                tempvec.addElement(commandLineOptions.elementAt(n));
            }
            commandLineOptions = tempvec;
        }
        // work on copies so the stored options stay unmarked for the next phase
        for (int i = 0; i < commandLineOptions.size(); i++) {
            String[] original = (String[]) commandLineOptions.elementAt(i);
            String[] copy = new String[original.length];
            System.arraycopy(original, 0, copy, 0, original.length);
            optionsCopy.addElement(copy);
        }
        // Maps an excluded option name to the option that excluded it, filled from
        // getIllegalOptions of each matched bean.
        Hashtable unavail = new Hashtable();
        // invoke startup beans
        StartupBean[] beans = getStartupBeans();
        for (int i = 0; i < beans.length; i++) {
            if ((beans[i] instanceof CommandLineBean)) {
                CommandLineBean opt = (CommandLineBean) beans[i];
                // A command-line bean matches every unconsumed copy whose name equals its option
                // value; a second match fails with 1001 unless the bean is repeatable.
                String name = opt.getOption().getValue();
                boolean matchFound = false;
                // determine whether command line option was specified on command line
                for (int n = 0; n < optionsCopy.size(); n++) {
                    String[] arguments = (String[]) optionsCopy.elementAt(n);
                    if (arguments[arguments.length - 1].equals("0") && arguments[0].equals(name)) {
                        // Exclusions apply only to beans later in startup-bean order than the bean
                        // that declared them.
                        if (unavail.containsKey(name)) {
                            setExitCode(1001);
                            throw new WizardException(403, "Invalid command line option: " + name + " cannot be used when " + unavail.get(name) + " is also used", new Integer(1001));
                        }
                        else if (matchFound && !opt.isRepeatable()) {
                            setExitCode(1001);
                            throw new WizardException(403, "Invalid command line option: " + name + " cannot be used more than once", new Integer(1001));
                        }
                        else {
                            matchFound = true;
                            // remove option and execute it
                            String[] params = new String[arguments.length - 2];
                            System.arraycopy(arguments, 1, params, 0, arguments.length - 2);
                            try {
                                // A bean executes only in its own phase, early beans in
                                // EARLY_EXECUTION and the rest in NORMAL_EXECUTION; in the other
                                // phase its option is still matched and marked, so it is not
                                // reported as unsupported.
                                if (!(option == EARLY_EXECUTION && opt.getEarlyExecution()) && !(option == NORMAL_EXECUTION && !opt.getEarlyExecution())) {
                                    // do nothing
                                } else {
                                    quiet |= opt.execute(this, params);
                                    startupBeansExecuted += 1;
                                }
                            }
                            catch (Throwable t) {
                                t.printStackTrace();
                                /* We will need to decide what to do if
                                * the exception is instanceof WizardException
                                * and we don't want to exit with exit code 0
                                */
                                System.err.println("WARNING: an unhandled error occurred during the processing of command line option " + name + ": " + t);
                            }
                            String[] exc = opt.getIllegalOptions();
                            for (int m = 0; m < exc.length; m++) unavail.put(exc[m], name);
                            arguments[arguments.length - 1] = "1";
                        }
                    }
                }
                // A required option absent from the command line fails with 1002 in every phase,
                // whether or not its bean executes in that phase.
                if (!opt.isOptional() && !matchFound) {
                    setExitCode(1002);
                    throw new WizardException(403, "Missing required command line option: " + name, new Integer(1002));
                }
            }
            else {
                // run any non-command line startup beans, ignore the thow
                try {
                    StartupBean sb = beans[i];
                    // Other startup beans receive null in the early phase and this wizard in the
                    // normal phase; their failures are only printed.
                    if (option == EARLY_EXECUTION && sb.getEarlyExecution()) sb.execute(null);
                    else if (option == NORMAL_EXECUTION && !sb.getEarlyExecution()) sb.execute(this);
                }
                catch (Throwable t) {
                    System.err.println("WARNING: an unhandled error occurred during the processing of startup bean " + beans[i].getClass().getName() + ": " + t);
                }
            }
        }
        // check for invalid command line options
        for (int i = 0; i < optionsCopy.size(); i++) {
            String[] options = (String[]) optionsCopy.elementAt(i);
            if (options[options.length - 1].equals("0")) {
                setExitCode(1001);
                throw new WizardException(403, "Invalid command line option: " + options[0] + " is not supported", new Integer(1001));
            }
        }
        // Returns false only when at least one command-line bean executed in this phase and none
        // returned true; e.g. one executed bean returning false gives false, which makes startup()
        // and RunThread stop.
        if (startupBeansExecuted != 0 && !quiet) return false;
        else return true;
    }

    /**
    * Invokes the <code>wizardInitializing</code> method of the wizard
    * initialize service, if that service is available.
    */
    void executeWizardInitializeService() throws WizardException {
        // A failed availability check is logged and the service treated as absent; the service
        // method is called through reflection on its class loaded by name.
        boolean exists = false;
        try {
            exists = getServices().isServiceAvailable("wizardInitializeService");
        }
        catch (ServiceException bse) {
            getServices().logEvent(this, "err", bse);
        }
        if (exists) {
            try {
                Service service = getServices().getService("wizardInitializeService");
                Method m = Class.forName("com.installshield.wizard.service.initialize.WizardInitializeService").getMethod("wizardInitializing", new Class[0]);
                m.invoke(service, new Object[0]);
            }
            catch (ServiceException bse) {
                getServices().logEvent(null, "err", bse);
            }
            catch (InvocationTargetException ite) {
                if (ite.getTargetException() instanceof ServiceException) {
                    ServiceException e = (ServiceException) ite.getTargetException();
                    if (e.getSeverity() == 3) {
                        try {
                            getServices().displayUserMessage(getServices().resolveString(getTitle()), LocalizedStringResolver.resolve("com.installshield.wizard.i18n.WizardResources", "Wizard.badCondition", new String[]{e.getMessage()}), 1);
                        }
                        catch (ServiceException bse) {
                            getServices().logEvent(this, "err", bse);
                        }
                        // Thrown from inside this catch, so it bypasses the Throwable handler
                        // below and reaches RunThread, which exits with the carried code 1004.
                        throw new WizardException(403, e.getMessage(), new Integer(1004));
                    }
                }
                // Other target exceptions, including ServiceExceptions of other severities, are
                // only logged.
                getServices().logEvent(this, "err", ite.getTargetException());
            }
            catch (Throwable t) {
                getServices().logEvent(this, "err", t);
            }
        }
    }

    /**
    * Logs the specified exit code, shuts down services, and removes all registered
    * listeners.
    *
    * @param code the exit code to be logged
    */
    public void exit(int code) {
        exit(code, null);
    }

    /**
    * Logs the specified exit code, shuts down services, and removes all registered
    * listeners.
    *
    * @param code the exit code to be logged
    * @param exitMessage the message to be displayed to the user
    */
    public void exit(int code, String exitMessage) {
        // The code is translated through the exit code service while services are up; afterwards
        // it is kept unchanged.
        exitCode = translateExitCode(code);
        int i;
        // notify listeners of the end
        for (i = 0; i < listeners.size(); i++) ((WizardListener) listeners.elementAt(i)).wizardFinished(new WizardEvent(this));
        // dispatch end event
        if (!isServicesShutdown()) {
            // The onEnd event needs the services' database, so it is dispatched only before
            // shutdown; a failure is printed and exit continues.
            String onEndEventStr = getOnEndEventName();
            if (onEndEventStr != null && onEndEventStr.trim().length() > 0) {
                try {
                    ISEvent event = getServices().getISDatabase().getEventByUUID(onEndEventStr);
                    if (event != null) EventDispatcher.getEventDispatcher().triggerEvent(event, new WizardContext(this));
                }
                catch (Exception e) {
                    System.err.println("An error occurred while dispatching \"onEnd\" event:");
                    e.printStackTrace();
                }
            }
        }
        // shutdown event dispatcher -- event dispatch specific events may not be fired after this
        EventDispatcher.getEventDispatcher().shutdown();
        // After this, getServices throws IllegalStateException and the exit-code methods rely on
        // the exitCode field.
        shutdownServices();
        // The untranslated code decides the stream: stdout for 0, stderr otherwise.
        if (exitMessage != null && exitMessage.trim().length() > 0) {
            if (code == 0) System.out.println(exitMessage);
            else System.err.print(exitMessage);
        }
        // Also ends the static wizard with the same untranslated code if its services are still
        // up; when this is the static wizard, the flag is already set and no recursion happens.
        if (!wizard.isServicesShutdown()) {
            wizard.exit(code, null);
        }
        // Wakes startup(), which waits until isFinished, and run(), which waits until the exit
        // code is non-negative.
        finished = true;
        synchronized (this) {
            notifyAll();
        }
        // Drops the tree, iterator, listeners and services, so the instance cannot run again after
        // exit.
        unloadWizardResources();
    }

    /**
     * Accepts the setup cache's install data path for the launcher id and version if it is a zip
     * holding wizard.inf, or a directory holding both wizard.inf and the Wizard class file;
     * otherwise, or on an IOException, returns null, which startup() turns into WizardException
     * 101.
     */
    private static String findWizardHome(String launcherID, String launcherVersion) {
        String wizardHome = null;
        String setupCachePath = SetupCache.getSetupCache().getInstallDataFileName(launcherID, launcherVersion);
        File installDataFile = new File(setupCachePath);
        if (installDataFile.isFile()) {
            try {
                ZipFile zf = new ZipFile(installDataFile);
                if (zf.getEntry("wizard.inf") != null) wizardHome = installDataFile.getAbsolutePath();
                zf.close();
            }
            catch (IOException e) {
            }
        }
        else {
            if (installDataFile.isDirectory()) {
                File wizardClassFile = new File(installDataFile, ClassUtils.getClassFileName(Wizard.class));
                if (wizardClassFile.isFile() && new File(installDataFile, "wizard.inf").isFile()) wizardHome = installDataFile.getAbsolutePath();
            }
        }
        return wizardHome;
    }

    /**
    * Returns the base URL of all application resources.
    *
    * @return the base URL of all application resources
    */
    public URL getApplicationResource(String location) throws IOException {
        return getServices().getApplicationResource(location);
    }

    /**
    * Returns an <code>ArchiveIndexAccessor</code>. It provides the required
    * functionality for accessing the information held inside an installation
    * archive index.
    *
    * @return an <code>ArchiveIndexAccessor</code> which provides the functionality
    * for reading the information stored in this installation's archive index
    */
    public ArchiveIndexAccessor getArchiveIndexAccessor() throws ServiceException, IOException {
        return getServices().getArchiveIndexAccessor();
    }

    /**
    * Returns a string of comma-delimited locales available in this wizard. A
    * list of locales uses the syntax of: <code>&lt;locale&gt ...::= <language> [ '_' <country> [ '_' <variant> ]</code>
    *
    * @return a string of comma-delimited locales available in this wizard
    */
    public String getAvailableLocales() {
        return availableLocales;
    }

    /**
    * Returns bootstrap information. This method should not be used in a
    * wizard or startup bean. It should only be called if absolutely necessary.
    *
    * @return bootstrap information for the installation engine
    */
    public static final BootstrapInfo getBootstrapInfo() {
        return bootInfo;
    }

    /**
    * Returns an array of String objects that contain the command line
    * arguments of this wizard.
    *
    * @return the command line arguments of this wizard
    */
    public String[] getCommandLineArgs() {
        return commandLineArgs;
    }

    /**
    * Returns the tree bean that is the current destination of the installation
    * wizard.
    *
    * @return the current destination of the installation wizard
    */
    public WizardBean getCurrentBean() {
        return currentBean;
    }

    public String getDefaultLocale() {
        return defaultLocale;
    }

    /**
     * Builds the default and available locales, then chooses by option; e.g.
     * SYSTEM_LOCALE_THEN_DEFAULT with system fr_CA and available "en,fr" returns fr_CA, while with
     * available "en" it returns the configured default.
     */
    static Locale getDefaultLocale(Wizard wizard) {
        Locale defaultWizardLocale = createLocale(wizard.getDefaultLocale());
        Locale[] wizardLocales = createLocales(wizard.getAvailableLocales());
        switch (wizard.getLocaleSelectOption()) {
            case Wizard.SYSTEM_LOCALE_THEN_PROMPT:
                if (inList(Locale.getDefault(), wizardLocales)) return Locale.getDefault();
                else return promptForLocale(wizard, wizardLocales, defaultWizardLocale);
            case Wizard.SYSTEM_LOCALE_THEN_DEFAULT:
                if (inList(Locale.getDefault(), wizardLocales)) return Locale.getDefault();
                else return defaultWizardLocale;
            case Wizard.PROMPT_FOR_LOCALE:
                return promptForLocale(wizard, wizardLocales, defaultWizardLocale);
            case Wizard.DEFAULT_LOCALE:
                return defaultWizardLocale;
        }
        // DO_NOTHING, system default
        return Locale.getDefault();
    }

    /**
    * Returns the exit code of the setup.
    *
    * @return the exit code of the setup
    */
    public int getExitCode() {
        // Prefers the value read from the exitCodeService; after shutdown, or on any failure, it
        // returns the exitCode field, which is -1 until set.
        if (isServicesShutdown()) {
            if (System.getProperty("is.debug") != null) System.out.println("Wizard.getExitCode(): called after WizardServices is shutdown.");
            return exitCode;
        }
        try {
            Service service = getServices().getService("exitCodeService");
            Method m = service.getClass().getMethod("getExitCode", new Class[0]);
            return ((Integer)m.invoke(service, new Object[0])).intValue();
        }
        catch (Exception e) {
            return exitCode;
        }
    }

    /**
     * The interfaces dictionary serves as this wizard's extended properties.
     */
    public Dictionary getExtendedProperties() {
        return interfaces;
    }

    /**
    *
    * @return the base URL of all external resources
    * @param id specifies the disk id
    */
    public URL getExternalResource(int id) throws ServiceException, IOException {
        return getServices().getExternalResource(id);
    }

    /**
     * Loads a wizard file once and caches it under its name; later calls return the cached
     * instance.
     */
    public Wizard getExternalWizard(String filename) throws WizardException {
        Wizard wiz = (Wizard) wizards.get(filename);
        if (wiz == null) {
            // The file is looked up in the parent directory of this wizard's home, unless a setup
            // cache exists, whose external home then wins.
            String parent = CoreFileUtils.getParent(getHome());
            SetupCache setupCache = SetupCache.getSetupCache();
            if (setupCache != null) parent = setupCache.getExternalHome();
            String file = CoreFileUtils.createFileName(parent, filename);
            try {
                wiz = loadWizard(file, new String[0]);
                wiz.setUI(getUI());
                // Services already registered for the file get this wizard's bean-property and
                // database resolvers and become its services; otherwise the loaded wizard's own
                // services are registered under the file name.
                WizardServices homeServices = getServices().getWizardServices(filename);
                if (homeServices instanceof WizardServicesImpl) {
                    homeServices.addStringResolverMethod(new WizardBeansPropertiesMethod(wiz));
                    homeServices.addStringResolverMethod(new DatabaseVariableMethod(homeServices.getISDatabase()));
                    wiz.services = (WizardServicesImpl) homeServices;
                }
                else {
                    ((WizardServicesImpl) getServices()).setWizardServices(filename, wiz.getServices());
                }
                wizards.put(filename, wiz);
            }
            catch (Throwable ex) {
                Throwable t = ex;
                if (t instanceof InvocationTargetException) t = ((InvocationTargetException) t).getTargetException();
                if (System.getProperty("is.debug") != null) t.printStackTrace();
                // Any failure, unwrapped from InvocationTargetException, becomes WizardException
                // 404 with its message.
                throw new WizardException(404, t.getMessage());
            }
            // Runs only after a fresh load; cached lookups skip it.
            unpackHelpResources();
        }
        return wiz;
    }

    /**
     * For localized files, tries the default locale's variant with style 3, then 2, then 1, each
     * step only when the previous getResource threw IOException; the last step logs a warning,
     * uses the bare name and lets its IOException propagate.
     */
    public URL getFileResource(String fileName, boolean fileLocalized, WizardServices serviceProvider) throws IOException {
        URL url = null;
        String name;
        if (fileLocalized) {
            name = createLocalizedStorageName(fileName, Locale.getDefault(), 3);
            try {
                url = serviceProvider.getResource(name);
            }
            catch (IOException e) {
                // try language_country
                try {
                    name = createLocalizedStorageName(fileName, Locale.getDefault(), 2);
                    url = serviceProvider.getResource(name);
                }
                catch (IOException e2) {
                    // try language
                    try {
                        name = createLocalizedStorageName(fileName, Locale.getDefault(), 1);
                        url = serviceProvider.getResource(name);
                    }
                    catch (IOException e3) {
                        // default to non-localized
                        serviceProvider.logEvent(this, "wrn", "could not open resource for " + name);
                        name = createLocalizedStorageName(fileName, null, 0);
                        url = serviceProvider.getResource(name);
                    }
                }
            }
        }
        else {
            name = createLocalizedStorageName(fileName, null, 0);
            url = serviceProvider.getResource(name);
        }
        return url;
    }

    /**
     * Splits the comma-delimited string stored by setHelpDirResources.
     */
    public String[] getHelpDirResources() {
        return StringUtils.parseCommaDelimitedString(helpDirResources);
    }

    public String getHelpResource() {
        return helpResource;
    }

    public String getHelpResourceLocation() {
        return helpResLocation;
    }

    public String getHelpSource() {
        return helpSource;
    }

    public String getHome() {
        return home;
    }

    public String getId() {
        return id;
    }

    public URL getIndexedResource(int id) throws ServiceException, IOException {
        return getServices().getIndexedResource(id);
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public WizardUI[] getInterfaces() {
        return (WizardUI[]) interfaces.getObjects();
    }

    /**
     * Synchronized on the wizard, the same monitor exit() and run() use for notifying and waiting.
     */
    synchronized public WizardTreeIterator getIterator() {
        return iterator;
    }

    /**
    * Returns the class name of the <code>WizardListener</code> that this
    * wizard will use.
    *
    * @return the classname of the <code>WizardListener</code> used by this
    * wizard
    */
    public String getListenerClassName() {
        return listenerClassName;
    }

    /**
    * Returns the locale select option of this wizard.
    *
    * @return the locale select option of this wizard
    */
    public int getLocaleSelectOption() {
        return localeSelectOption;
    }

    public String getName() {
        return name;
    }

    /**
    * Returns the base URL of all resources.
    *
    * @return the base URL of all resources
    */
    public URL getNormalResource(int id) throws ServiceException, IOException {
        return getServices().getNormalResource(id);
    }

    /**
    * Returns the name of the event indicating the beginning of the wizard.
    *
    * @return the name of the event indicating the beginning of the wizard
    */
    public String getOnBeginEventName() {
        return onBeginEventName;
    }

    public String getOnBeginMethod() {
        return onBeginMethod;
    }

    /**
    * Returns the name of the event indicating the end of the wizard.
    *
    * @return the name of the event indicating the end of the wizard
    */
    public String getOnEndEventName() {
        return onEndEventName;
    }

    public String getOnEndMethod() {
        return onEndMethod;
    }

    public String getPurpose() {
        return purpose;
    }

    public QuestionManager getQuestionManager() {
        return questionManager;
    }

    public URL getResource(String name) throws IOException {
        return getServices().getResource(name);
    }

    /**
    * Returns the given path if the file exists, otherwise extracts the file
    * resource to a temporary file and returns the path of that file.
    *
    * @return the location of the file resource at runtime
    */
    public String getRuntimeFileResourceLocation(String fileName, boolean fileLocalized, WizardServices serviceProvider) {
        // An existing local path is returned unchanged; otherwise the resource is copied to a temp
        // file, marked executable through the fileService, and that path returned.
        String path = fileName;
        String tempFilePath = null;
        File f = new File(fileName);
        if (!f.exists()) {
            try {
                FileService fs = (FileService) serviceProvider.getService("fileService");
                tempFilePath = CoreFileUtils.createTempFile(getFileResource(fileName, fileLocalized, serviceProvider));
                path = tempFilePath;
                // If marking fails, the temp path is still returned; earlier failures log the
                // error and return the given name.
                fs.setFileExecutable(tempFilePath);
            }
            catch (IOException ioe) {
                serviceProvider.logEvent(this, "err", ioe);
            }
            catch (ServiceException se) {
                serviceProvider.logEvent(this, "err", se);
            }
        }
        return path;
    }

    /**
     * Services are created on the first call and reused; after shutdownServices every call throws
     * IllegalStateException.
     */
    public WizardServices getServices() {
        if (isServicesShutdown()) throw new IllegalStateException("WizardService have already been shutdown and cannot be utilized.");
        if (services == null) {
            if (servicesDef == null) servicesDef = new ServicesDefinition();
            String remoteHost = System.getProperty(REMOTE_HOST_VALUE);
            // A remote host other than localhost needs remote.port to parse as an integer; a
            // ServiceException from the remote factory falls back to local services with a printed
            // notice.
            if ((remoteHost != null) && (!(remoteHost.equals("localhost")))) {
                String hostname = remoteHost;
                int port = Integer.parseInt(System.getProperty(REMOTE_PORT_VALUE));
                try {
                    services = WizardServicesFactory.createRemoteWizardServices(wizardInf.getResId(), getHome(), servicesDef, this, log, hostname, port);
                }
                catch (ServiceException se) {
                    System.out.println("Could not create RemoteWizardServices for \"" + hostname + ":" + port + "\":  Defaulting to LocalWizardServices...");
                    services = WizardServicesFactory.createLocalWizardServices(wizardInf.getResId(), getHome(), servicesDef, this, log);
                }
            }
            else {
                String archiveHome = System.getProperty(MEDIA_ARCHIVE_HOME);
                String externalHome = System.getProperty(EXTERNAL_RES_HOME);
                // With both homes set, assembly media info from the setup cache can replace the
                // archive home and supply an input path; if the class is missing or anything
                // fails, both property values are used as given and the input path stays null.
                if (archiveHome != null && externalHome != null) {
                    String inputPath = null;
                    SetupCache cache = SetupCache.getSetupCache();
                    try {
                        Class.forName("com.installshield.boot.AssemblyMediaInfo");
                        Object assemblyMedia = cache.getAssemblyMediaInfo(getBootstrapInfo().getRootUUID(), getBootstrapInfo().getRootVersion());
                        if (assemblyMedia != null) {
                            inputPath = AssemblyMediaInfoUtil.getInputMediaPath(assemblyMedia);
                            archiveHome = AssemblyMediaInfoUtil.getMediaArchiveHome(assemblyMedia);
                        }
                    }
                    catch (Exception e) {
                    }
                    services = WizardServicesFactory.createLocalWizardServices(wizardInf.getResId(), getHome(), CoreFileUtils.canonizePath(archiveHome), CoreFileUtils.canonizePath(externalHome), wizardInf.getExternalResourceLocation(), inputPath, servicesDef, this, log);
                }
                else services = WizardServicesFactory.createLocalWizardServices(wizardInf.getResId(), getHome(), wizardInf.getExternalResourceLocation(), servicesDef, this, log);
            }
            // set indexed resource manager
            if (services instanceof IndexedResourceManager) services.setIndexedResourceManager((IndexedResourceManager) services);
            // now add media locations
            Enumeration locationKeys = mediaLocations.keys();
            // Locations recorded before this first call are registered as disk.root entries; a
            // failing entry is skipped and printed only with is.debug.
            while (locationKeys.hasMoreElements()) {
                try {
                    Integer key = (Integer) locationKeys.nextElement();
                    String location = (String) mediaLocations.get(key);
                    services.setMediaLocation("disk.root", key, location);
                }
                catch (Exception e) {
                    if (System.getProperty("is.debug") != null) e.printStackTrace();
                }
            }
        }
        return services;
    }

    public ServicesDefinition getServicesDefinition() {
        return servicesDef;
    }

    /**
    * A revisioned resource containing information concerning which start type
    * to use.
    */
    public String getStartTypeResource() {
        return wstResource;
    }

    /**
    * Returns all of the startup beans that are part of this wizard.
    *
    * @return the collection of startup beans that are part of this wizard
    */
    public StartupBean[] getStartupBeans() {
        return startupBeans;
    }

    public String getTitle() {
        return title;
    }

    public WizardUI getUI() {
        return ui;
    }

    public String getVpdLocation() {
        return vpdLocation;
    }

    /**
    * Returns an object specifying the wizard contained within the wizard archive.
    *
    * @see WizardInf
    * @return an object specifying current wizard
    */
    public WizardInf getWizardInf() {
        return wizardInf;
    }

    /**
    * Returns the log for this wizard
    *
    * @return the log for this wizard
    */
    public WizardLog getWizardLog() {
        // A default log is created on first use, and setWizardLog names its context after this
        // wizard.
        if (log == null) setWizardLog(new WizardLog());
        return log;
    }

    /**
    * Returns the wizard tree of this wizard
    *
    * @return the wizard tree of this wizard
    * @see WizardTree
    */
    public WizardTree getWizardTree() {
        return wizardTree;
    }

    /**
     * Languages must match; countries must match only when both sides have one, and variants are
     * ignored. E.g. en matches en_GB and en_US matches en, but en_US does not match en_GB.
     */
    private static boolean inList(Locale locale, Locale[] list) {
        for (int i = 0; i < list.length; i++) if (list[i].getLanguage().equals(locale.getLanguage()) && (list[i].getCountry().length() <= 0 || locale.getCountry().length() <= 0 || list[i].getCountry().equals(locale.getCountry()))) return true;
        return false;
    }

    /**
     * The looked-up event is discarded and any exception swallowed; the call only reaches the
     * database through the services.
     */
    void initializeISDatabase() {
        try {
            getServices().getISDatabase().getEventByName("NOOP");
        }
        catch (Exception ex) {
        }
    }

    /**
     * Publishes id, name, title, purpose, arguments and VPD location as wizard.* values in the
     * services, so it needs live services.
     */
    public static void initializeWizardPropertyValues(Wizard wiz) {
        wiz.setWizardValue("wizard.id", wiz.getId());
        wiz.setWizardValue("wizard.name", wiz.getName());
        wiz.setWizardValue("wizard.title", wiz.getTitle());
        wiz.setWizardValue("wizard.purpose", wiz.getPurpose());
        wiz.setWizardValue("wizard.commandline", wiz.getCommandLineArgs());
        wiz.setWizardValue("wizard.vpdlocation", wiz.getVpdLocation());
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Classes of java. and javax. packages are left to the runtime; all others are packaged.
     */
    private boolean isNonJavaClass(Class clazz) {
        String name = clazz.getName();
        boolean isJava = name.startsWith("java.") || name.startsWith("javax.");
        return !isJava;
    }

    public boolean isRestricted() {
        return restricted;
    }

    /**
    * Returns a flag indicating whether the wizard services have been shutdown.
    *
    * @return <code>true</code> if services have been shutdown, otherwise <code>false</code>
    */
    public boolean isServicesShutdown() {
        return servicesShutdown;
    }

    public static Wizard loadWizard(String wizardHome, String[] args) throws WizardException {
        return new WizardLoader().load(wizardHome, args);
    }

    /**
     * Called only from setTitle, so title is the only property reported to these listeners.
     */
    private void notifyPropertyChangeListeners(String property, Object oldVal, Object newVal) {
        if (propertyChangeListeners.size() > 0) {
            PropertyChangeEvent pce = new PropertyChangeEvent(this, property, oldVal, newVal);
            for (int i = 0; i < propertyChangeListeners.size(); i++) ((PropertyChangeListener) propertyChangeListeners.elementAt(i)).propertyChange(pce);
        }
    }

    /**
     * Asks every interface named interfaceName for a locale, following getNextUI whenever one
     * throws until the chain ends; with no match or no success, the JVM default is returned.
     */
    private static Locale promptForLocale(Wizard wizard, Locale[] availableLocales, Locale defaultLocale) {
        if (wizard.getInterfaceName() == null || wizard.getInterfaces() == null) return Locale.getDefault();
        WizardUI[] uis = wizard.getInterfaces();
        for (int i = 0; i < uis.length; i++) {
            if ((wizard.getInterfaceName().equals(uis[i].getName()))) {
                WizardUI ui = uis[i];
                while (ui != null) {
                    try {
                        return ui.getDefaultLocale(availableLocales, defaultLocale, wizard);
                    }
                    catch (Throwable t) {
                        ui = ui.getNextUI(wizard);
                    }
                }
            }
        }
        return Locale.getDefault();
    }

    /**
     * Walks up from the bean's class while it is still a WizardBean, so WizardBean itself is
     * packaged and its superclasses are not.
     */
    private void putWizardBeanClasses(WizardBean bean, WizardBuilderSupport support) throws IOException {
        Class clazz = bean.getClass();
        Class wbc = WizardBean.class;
        while (wbc.isAssignableFrom(clazz)) {
            support.putClass(clazz.getName());
            clazz = clazz.getSuperclass();
        }
    }

    public void removePropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        propertyChangeListeners.removeElement(propertyChangeListener);
    }

    /**
    * Removes the specified startup bean from the current collection of startup beans.
    *
    * @param startupBean the <code>StartupBean</code> object to remove from the collection of startup beans.
    */
    public void removeStartupBean(StartupBean startupBean) {
        // Removes the first bean of the argument's runtime class, not necessarily the same object;
        // e.g. [A,B,C] minus a B gives [A,C], and no match leaves the array as is.
        if (startupBeans == null) return;
        // locate bean and copy array around it
        boolean removed = false;
        int i = 0;
        while (!removed && i < startupBeans.length) {
            if ((startupBean.getClass() == startupBeans[i].getClass())) {
                // create smaller array and copy
                StartupBean[] newbeans = new StartupBean[startupBeans.length - 1];
                System.arraycopy(startupBeans, 0, newbeans, 0, i);
                System.arraycopy(startupBeans, i + 1, newbeans, i, startupBeans.length - 1 - i);
                setStartupBeans(newbeans);
                removed = true;
            }
            i++;
        }
    }

    /**
    * Removes the specified listener from this wizard.
    *
    * @param listener the listener to remove
    * @see #addWizardListener(WizardListener)
    */
    public void removeWizardListener(WizardListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * Runs the wizard on a RunThread and blocks the calling thread until the exit code becomes
     * non-negative, re-checking after each notify from exit().
     */
    public void run() {
        new RunThread(this).start();
        while (getExitCode() < 0) {
            synchronized (this) {
                try {
                    wait();
                }
                catch (InterruptedException ie) {
                    /* this will never occur */
                    throw new Error();
                }
            }
        }
    }

    public void setAvailableLocales(String newLocales) {
        availableLocales = newLocales;
    }

    private static final void setBootstrapInfo(BootstrapInfo bootstrapInfo) {
        bootInfo = bootstrapInfo;
    }

    /**
     * Installs services directly, bypassing the lazy creation in getServices.
     */
    public void setBuildtimeServices(WizardServicesImpl services) {
        this.services = services;
    }

    public void setCommandLineArgs(String[] args) {
        commandLineArgs = args;
    }

    public void setCurrentBean(WizardBean bean) {
        currentBean = bean;
    }

    public void setDefaultLocale(String newLocale) {
        defaultLocale = newLocale;
    }

    /**
     * Prefers the exitCodeService; the field is written only after shutdown or when the service
     * call fails, so while services are up it can lag behind the service value.
     */
    public void setExitCode(int code) {
        if (isServicesShutdown()) {
            if (System.getProperty("is.debug") != null) System.out.println("Wizard.setExitCode(): called after WizardServices is shutdown.");
            exitCode = code;
        }
        try {
            // try the exit code service if available
            Service service = getServices().getService("exitCodeService");
            Method m = service.getClass().getMethod("setExitCode", new Class[]{int.class});
            m.invoke(service, new Object[]{new Integer(code)});
        }
        catch (Exception e) {
            // all exceptions caught to prevent failure in case service is not available
            exitCode = code;
        }
    }

    /**
     * Stored as one comma-delimited string, split again by getHelpDirResources.
     */
    public void setHelpDirResources(String[] values) {
        helpDirResources = StringUtils.createCommaDelimitedString(values);
    }

    public void setHelpResource(String resource) {
        helpResource = resource;
    }

    public void setHelpSource(String path) {
        helpSource = path;
    }

    public void setHome(String path) {
        home = path;
    }

    /**
    * Sets the ID of this wizard. The ID is string that
    * uniquely identifies this wizard.
    *
    * @param id the unique ID of this wizard
    * @exception IllegalArgumentException if id is null
    * @see #getId
    */
    public void setId(String id) {
        if (id == null) throw new IllegalArgumentException("id cannot be null");
        this.id = id;
    }

    public void setInterfaceName(String value) {
        interfaceName = value;
    }

    public void setInterfaces(WizardUI[] interfaces) {
        this.interfaces.setObjects(interfaces);
    }

    synchronized public void setIterator(WizardTreeIterator iterator) {
        this.iterator = iterator;
    }

    public void setListenerClassName(String name) {
        this.listenerClassName = name;
    }

    public void setLocaleSelectOption(int option) {
        localeSelectOption = option;
    }

    /**
    * Sets the name of this wizard.
    *
    * @param name the name of this wizard
    * @exception IllegalArgumentException if name is null
    * @see #getName
    */
    public void setName(String name) {
        if (name == null) throw new IllegalArgumentException("name cannot be null");
        this.name = name;
    }

    public void setOnBeginEventName(String name) {
        onBeginEventName = name;
    }

    public void setOnBeginMethod(String value) {
        onBeginMethod = value;
    }

    public void setOnEndEventName(String name) {
        onEndEventName = name;
    }

    public void setOnEndMethod(String value) {
        onEndMethod = value;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    public void setServices(WizardServicesImpl services) {
        this.services = services;
    }

    public void setServicesDefinition(ServicesDefinition defs) {
        servicesDef = defs;
    }

    public void setStartTypeResource(String revisionedIdentifier) {
        wstResource = revisionedIdentifier;
    }

    /**
    * Sets the startup beans that will be executed at the beginning of the wizard
    * execution. They are stored as an array of <code>StartupBean</code> objects.
    *
    * @param beans An array of startup beans to execute
    */
    public void setStartupBeans(StartupBean[] beans) {
        this.startupBeans = beans;
    }

    /**
    * Sets the product name for this wizard. The product name will be displayed
    * within relevant parts of the GUI in a wizard panel. To remove the
    * product name you must specify an empty string.
    *
    * @param title The title of the product
    */
    public void setTitle(String title) {
        // Unlike the other setters, a title change is reported to property change listeners with
        // old and new values.
        if (title == null) throw new IllegalArgumentException("title cannot be null");
        String oldVal = this.title;
        this.title = title;
        notifyPropertyChangeListeners("title", oldVal, title);
    }

    /**
    * Sets the wizard user interface.
    *
    * @param ui the wizard user interface
    * @see WizardUI
    */
    public void setUI(WizardUI ui) {
        this.ui = ui;
    }

    /**
    * Sets the value of a custom bean property having the entered name.<P>
    * @param name the property name
    * @param value the property value
    */
    public void setValue(String name, Object value) {
        getServices().setValue(name, value);
    }

    public void setVpdLocation(String value) {
        vpdLocation = value;
    }

    public void setWizardInf(WizardInf wizardInf) {
        this.wizardInf = wizardInf;
    }

    /**
    * Sets the log to be associated with this wizard. If the log has no
    * logging context, the name of this wizard is used as its logging context.
    *
    * @param log the log to be associated with this wizard
    */
    public void setWizardLog(WizardLog log) {
        // log must not be null; a log with an empty or null context takes this wizard's name as
        // context.
        this.log = log;
        String loggingContext = this.log.getLoggingContext();
        if (loggingContext == null || loggingContext.length() == 0) this.log.setLoggingContext(getName());
    }

    /**
     * Gives every bean between the iterator's begin and end markers a back-reference to this
     * wizard; a null tree only clears the field.
     */
    public void setWizardTree(WizardTree wizardTree) {
        this.wizardTree = wizardTree;
        if (this.wizardTree != null) {
            WizardTreeIterator iterator = WizardTreeIteratorFactory.createStandardIterator(wizardTree);
            WizardBean currentBean = iterator.getNext(iterator.begin());
            while (currentBean != iterator.end()) {
                currentBean.setWizard(this);
                currentBean = iterator.getNext(currentBean);
            }
        }
    }

    private void setWizardValue(String name, Object value) {
        getServices().setValue(name, value);
    }

    /**
     * Services shut down at most once, and the flag is set even when none were ever created.
     */
    private void shutdownServices() {
        if (services != null && !isServicesShutdown()) services.shutdown();
        this.servicesShutdown = true;
    }

    /**
     * Sets this class's loader as the thread's context loader, then records bootstrap info; the
     * resulting exit code always ends in System.exit.
     */
    public void startup(BootstrapInfo bootstrapInfo) {
        // set context loader as this one
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
        // set bootstrap info
        setBootstrapInfo(bootstrapInfo);
        // return code from wizard
        int code = -1;
        String wizardHome = null;
        // "-home <path>" is recognized only as the first two arguments, and both are removed
        // before the rest reach the loaded wizard.
        String[] args = bootstrapInfo.getStartupArgs();
        // an explicit "-home <path>" argument specifies the wizard home
        if (args.length >= 2 && args[0].equals("-home")) {
            wizardHome = args[1];
            args = stripHome(args);
        }
        try {
            if (wizardHome == null) wizardHome = findWizardHome(bootstrapInfo.getRootUUID(), bootstrapInfo.getRootVersion());
            if (wizardHome == null) throw new WizardException(101);
            wizard = Wizard.loadWizard(wizardHome, args);
            // A false early phase aborts with the current exit code as error code, which the catch
            // below prints and translates.
            if (!wizard.executeStartupBeans(Wizard.EARLY_EXECUTION)) {
                throw new WizardException(wizard.getExitCode());
            }
            initializeWizardPropertyValues(wizard);
            // The wizard runs on its own thread via run(); this thread waits on the wizard until
            // exit() sets finished.
            new Thread(wizard, "wizard.main").start();
            synchronized (wizard) {
                try {
                    while (!wizard.isFinished()) wizard.wait();
                }
                catch (InterruptedException e) {
                    /* never occurs */
                    throw new Error();
                }
            }
            code = wizard.getExitCode();
        }
        catch (WizardException wibe) {
            // Prints message, optional data and error code; the code is translated through the
            // static wizard when one was loaded.
            System.err.println("The wizard cannot continue because of the following error: " + wibe.getMessage() + (wibe.getData() != null ? " (" + wibe.getData() + ")" : "") + " (" + wibe.getErrorCode() + ")");
            code = wibe.getErrorCode();
            if (wizard != null) code = wizard.translateExitCode(code);
        }
        finally {
            // clean up temp files
            String[] undeletedFiles = FileUtils.deleteTempFiles();
            // Temp files that could not be deleted are only reported, not retried.
            for (int i = 0; i < undeletedFiles.length; i++) System.err.println("WARNING: could not delete temporary file " + undeletedFiles[i]);
        }
        System.exit(code);
    }

    /**
     * Requires at least two arguments; startup() checks that before calling.
     */
    private static String[] stripHome(String[] args) {
        String[] newArgs = new String[args.length - 2];
        System.arraycopy(args, 2, newArgs, 0, newArgs.length);
        return newArgs;
    }

    /**
     * Asks the exitCodeService for its translated code, first storing code there only when no exit
     * code is set yet, so an existing code wins over code; after shutdown or on any failure code
     * comes back unchanged.
     */
    private int translateExitCode(int code) {
        if (isServicesShutdown()) {
            if (System.getProperty("is.debug") != null) System.out.println("Wizard.translateExitCode(): called after WizardServices is shutdown.");
            return code;
        }
        try {
            Service service = getServices().getService("exitCodeService");
            Method m = service.getClass().getMethod("getTranslatedExitCode", new Class[0]);
            if (getExitCode() < 0) setExitCode(code);
            return ((Integer)m.invoke(service, new Object[0])).intValue();
        }
        catch (Exception e) {
            return code;
        }
    }

    /**
     * Detaches the tree's root and drops references, then requests garbage collection; getIterator
     * and getWizardTree return null afterwards.
     */
    private void unloadWizardResources() {
        if (wizardTree != null) wizardTree.setRoot(null);
        wizardTree = null;
        iterator = null;
        listeners.removeAllElements();
        currentBean = null;
        servicesDef = null;
        services = null;
        System.gc();
    }

    /**
     * Each stored help jar key is looked up through getResource and unzipped into one temp
     * directory, created when the first jar is found; missing jars are skipped and I/O errors
     * logged.
     */
    private void unpackHelpResources() {
        if (wizard.getHelpDirResources() != null && wizard.getHelpDirResources().length > 0) {
            String[] helpDirResources = getHelpDirResources();
            if (helpDirResources.length > 0) {
                for (int i = 0; i < helpDirResources.length; i++) {
                    try {
                        URL url = wizard.getResource(helpDirResources[i]);
                        if (url != null) {
                            if (wizard.helpResLocation == null) wizard.helpResLocation = CoreFileUtils.createTempDir();
                            CoreZipUtils.uncompress(wizard.getHelpResourceLocation(), url);
                        }
                    }
                    catch (IOException ioe) {
                        wizard.getServices().logEvent(this, "err", ioe);
                    }
                }
            }
        }
    }

    /**
     * With no UI set it fails with ServiceException 317; otherwise the UI answers the request.
     */
    public UserInputResponse userInputRequested(UserInputRequest request) throws ServiceException {
        if (ui == null) throw new ServiceException(317);
        return ui.userInputRequested(request);
    }

    /**
     * Runs one listener's wizardInitializing on its own thread; RunThread starts one per listener
     * and does not wait for them.
     */
    private class WizardListenerInitializer implements Runnable {
        private WizardListener listener;
        private Wizard wizard;

        WizardListenerInitializer(WizardListener listener, Wizard wizard) {
            this.listener = listener;
            this.wizard = wizard;
        }

        public void run() {
            listener.wizardInitializing(new WizardEvent(wizard));
        }
    }

    /**
     * Drives one run: listener setup, normal startup beans, locale choice, initialization and the
     * bean loop, finishing through exit() unless the wizard has already finished.
     */
    private static class RunThread extends Thread {
        private final Wizard wizard;

        RunThread(Wizard wizard) {
            this.wizard = wizard;
        }

        public void run() {
            // code stays 0 on a normal end or an early return; errorMsg is passed to exit() for
            // display.
            int code = 0;
            String errorMsg = null;
            try {
                // add wizard listener
                wizard.addWizardListener(wizard.createWizardListener());
                // a wizard tree is required at this point
                if (wizard.wizardTree == null) throw new WizardException(402);
                // The bean-property and database-variable resolvers are registered before the
                // normal startup beans run.
                wizard.getServices().addStringResolverMethod(new WizardBeansPropertiesMethod(wizard));
                wizard.getServices().addStringResolverMethod(new DatabaseVariableMethod(wizard.getServices().getISDatabase()));
                // A false result ends the run; finally then exits with code 0 unless something has
                // already finished the wizard.
                if (!wizard.executeStartupBeans(Wizard.NORMAL_EXECUTION)) {
                    return;
                }
                // The locale is chosen for the static wizard; a null result, e.g. from a default
                // locale string of only underscores, exits with -1.
                Locale defaultLocale = Wizard.getDefaultLocale(Wizard.wizard);
                if (defaultLocale != null) Locale.setDefault(defaultLocale);
                else {
                    Wizard.wizard.exit(-1);
                    return;
                }
                // Initializer threads may still be running during iterator creation and the
                // wizardStarted notifications below.
                Thread initializerThread = null;
                for (int i = 0; i < wizard.listeners.size(); i++) {
                    WizardListener listener = (WizardListener) wizard.listeners.elementAt(i);
                    WizardListenerInitializer init = wizard.new WizardListenerInitializer(listener, wizard);
                    initializerThread = new Thread(init, "wizard.initialize");
                    initializerThread.start();
                }
                // create iterator over the entire wizard tree
                wizard.iterator = wizard.createIterator();
                // load help
                wizard.unpackHelpResources();
                // notify of start
                for (int i = 0; i < wizard.listeners.size(); i++) {
                    WizardListener wl = (WizardListener) wizard.listeners.elementAt(i);
                    wl.wizardStarted(new WizardEvent(wizard));
                }
                // An exit code set by a listener during wizardStarted ends the run before
                // initialization and the begin event.
                if (Wizard.wizard.getExitCode() >= 0) return;
                // execute initialize operations
                wizard.executeWizardInitializeService();
                // Touches the database after the initialize service, before the begin event is
                // looked up in it.
                wizard.initializeISDatabase();
                // dispatch begin event
                String onBeginEventStr = wizard.getOnBeginEventName();
                if (onBeginEventStr != null && onBeginEventStr.trim().length() > 0) {
                    try {
                        ISEvent event = wizard.getServices().getISDatabase().getEventByUUID(onBeginEventStr);
                        if (event != null) EventDispatcher.getEventDispatcher().triggerEvent(event, new WizardContext(wizard));
                    }
                    catch (Exception e) {
                        System.err.println("An error occurred while dispatching \"onBegin\" event:");
                        e.printStackTrace();
                    }
                }
                // A bean set earlier through setCurrentBean is the starting point; otherwise the
                // first bean after the begin marker.
                if (wizard.currentBean == null) wizard.currentBean = wizard.iterator.getNext(wizard.iterator.begin());
                // The loop ends at the end marker or when exit() has cleared the iterator;
                // listeners may move currentBean, and the iterator advances from wherever they
                // left it.
                while (wizard.iterator != null && wizard.currentBean != wizard.iterator.end()) {
                    // notify of change
                    for (int i = 0; i < wizard.listeners.size(); i++) {
                        /* Each bean has the ability to change which bean is the current one.
                        * Do not let an exception thrown by a bean prevent the iterator's
                        * next() method from getting called.
                        */
                        try {
                            WizardListener wl = (WizardListener) wizard.listeners.elementAt(i);
                            wl.currentBeanChanged(new WizardEvent(wizard));
                        }
                        catch (Throwable e) {
                            System.err.println("An error occurred during wizard bean change notification:");
                            e.printStackTrace();
                        }
                    }
                    // Rechecked because a listener can end the wizard, which clears the iterator
                    // during notification.
                    if (wizard.iterator != null) wizard.currentBean = wizard.iterator.getNext(wizard.currentBean);
                }
                // Cleared so getCurrentBean reports no bean once the tree is done.
                wizard.currentBean = null;
            }
            catch (WizardException e) {
                // Only 403 errors carry an Integer exit code in their data, e.g. 1001 for a bad
                // option; other WizardException codes leave code 0 and no message.
                if (e.getErrorCode() == 403) {
                    code = ((Integer) e.getData()).intValue();
                    errorMsg = e.getMessage();
                }
            }
            catch (Throwable t) {
                if (System.getProperty("is.debug") != null) t.printStackTrace();
                // Any other failure exits with 1005 and the failure's message.
                code = 1005;
                errorMsg = t.getMessage();
            }
            finally {
                // exit runs unless a bean or the UI already ended the wizard, whose exit code
                // must stand; either way the waiting startup thread is woken.
                if (!wizard.isFinished()) wizard.exit(code, errorMsg);
                synchronized (this) {
                    try {
                        wait();
                    }
                    catch (InterruptedException e) {
                    }
                }
            }
        }
    }
}
