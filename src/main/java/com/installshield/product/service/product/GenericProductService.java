/*
 * Reads each product definition into a ProductTree on first request, caches it by product name,
 * hands the beans the wizard services, and replays property settings marked as retained whenever a
 * tree is read again. Bean and tree properties are read and written by reflection on getters and
 * setters, with strings converted for boolean, int and long setters. An install validates the
 * destination, installs required assemblies, walks the selected software objects with the inner
 * Installer visitor, installs suite references and then builds the uninstaller. An uninstall
 * undoes the chosen objects in reverse tree order. Every event logged through an operation's
 * Support feeds the shared error, warning and message counters, which getProductSummary reads and
 * resets.
 */
package com.installshield.product.service.product;

import com.installshield.boot.CoreFileUtils;
import com.installshield.database.runtime.ISEvent;
import com.installshield.database.runtime.ISVariable;
import com.installshield.event.EventDispatcher;
import com.installshield.event.ISContext;
import com.installshield.product.DynamicProductReference;
import com.installshield.product.GenericSoftwareObject;
import com.installshield.product.Product;
import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionEvent;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBean;
import com.installshield.product.ProductComponent;
import com.installshield.product.ProductException;
import com.installshield.product.ProductFeature;
import com.installshield.product.ProductTree;
import com.installshield.product.RequiredAssembly;
import com.installshield.product.RequiredBytesTable;
import com.installshield.product.SoftwareObject;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.product.SoftwareObjectReference;
import com.installshield.product.StandardProductTreeIterator;
import com.installshield.product.UninstallProductAction;
import com.installshield.product.actions.UninstallerArchive;
import com.installshield.product.service.registry.RegistryService;
import com.installshield.qjml.QJML;
import com.installshield.util.FileUtils;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.Log;
import com.installshield.util.OperationRejectedException;
import com.installshield.util.Platform;
import com.installshield.wizard.service.AbstractServiceImplementor;
import com.installshield.wizard.service.AsynchronousOperation;
import com.installshield.wizard.service.InstallChecker;
import com.installshield.wizard.service.MutableOperationState;
import com.installshield.wizard.service.OperationKey;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizard.service.system.SystemUtilService;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * The product service: it reads a product definition (a ProductTree, e.g.
 * "/product.xml") from the wizard's resources once, keeps it, lets callers
 * read and change its beans' properties, and installs and uninstalls it. It
 * is both the client view and the implementor, so the "productService" lookup
 * returns this very object. It also runs the install checks of the services'
 * InstallChecker. The registry service is used when the wizard
 * defines one: to record and forget installed objects and to find installed
 * instances.
 */
public abstract class GenericProductService extends AbstractServiceImplementor implements ProductService, ProductServiceImplementor, InstallChecker {
    /** The goal of the checks before an install, and their names. */
    public static final String IF_INSTALLING = "ifInstalling";
    /**
     * Each check name is a key of the Properties that executeChecks returns, and, joined to the
     * product name with "+", the form under which overrideChecks records an override.
     */
    public static final String CHECK_INSTALL_LOCATION = "installLocation";
    public static final String CHECK_REQUIREMENTS = "requirements";
    public static final String CHECK_DISK_SPACE = "diskSpace";

    /**
     * The resource bundle that LocalizedStringResolver reads the status lines and summary texts
     * from; the keys used with it are the *_MSG constants and the "ProductSummary.*" and
     * "uninstall.*" keys below.
     */
    private static final String BUNDLE = "com.installshield.product.i18n.ProductResources";
    /**
     * Every product tree property name must start with this prefix; treePropertyName strips it,
     * and the rest names a getter or setter of the ProductTree itself.
     */
    private static final String TREE_PREFIX = PRODUCT_TREE + ".";
    /**
     * Sentinel returned by convert when a value cannot be passed to a setter parameter; it has to
     * differ from null, because null is a valid argument for a reference parameter.
     */
    private static final Object NO_VALUE = new Object();

    /**
     * Maps a product name to its initialized ProductTree. getProductTree fills it,
     * updateSoftwareObjectTree replaces an entry and clearProductSource drops one.
     */
    private Hashtable trees = new Hashtable();
    /**
     * Retained settings as Object[] {product name, Boolean.TRUE for a tree property, bean name or
     * null for the root, property name, value}. applyRetained replays them in the order they were
     * added, so a later setting of the same property wins.
     */
    private Vector retained = new Vector();
    /**
     * Maps the OperationKey of each background install or uninstall to its AsynchronousOperation,
     * so that isOperationEnded can look it up.
     */
    private Hashtable operations = new Hashtable();
    /**
     * Entries of the form "productName+checkName"; executeChecks treats any check listed here as
     * passed without running it.
     */
    private Vector overriddenChecks = new Vector();
    /**
     * Result of the latest executeChecks call, read by getProductSummary for its passed value;
     * null until a check has run.
     */
    private Properties lastCheckResults = null;
    /**
     * Counts kept for the whole service across all operations, raised by countEvent and reset to
     * zero each time getProductSummary reads them; access goes through the service's monitor.
     */
    private int errorCount = 0;
    private int warningCount = 0;
    private int messageCount = 0;

    public String getName() {
        return NAME;
    }

    // product definitions ---------------------------------------------------

    /**
     * Returns the product tree of a product definition, reading it the first
     * time. An override of the definition (ProductServiceUtils
     * .overrideProductTree) is read in its place.
     */
    public synchronized ProductTree getProductTree(String productName) throws ServiceException {
        // The method is synchronized, so when two threads ask at once for a tree that is not
        // cached yet, it is read and initialized only once.
        ProductTree tree = (ProductTree)trees.get(productName);
        if (tree == null) {
            try {
                tree = ProductServiceUtils.loadProductTreeFromSource(productName, getServices(), true);
            } catch (IOException e) {
                throw new ServiceException(305, "cannot read product definition " + productName + ": " + e.getMessage());
            }
            // Initialization comes before caching, and retained values are applied last, so their
            // setters run on beans that already hold the services, and their values override what
            // the definition says.
            initializeTree(tree);
            trees.put(productName, tree);
            applyRetained(productName, tree);
        }
        return tree;
    }

    /**
     * Forgets a product tree, so that it is read again when next needed.
     */
    public synchronized void clearProductSource(String productName) throws ServiceException {
        // Only the cached tree is dropped. Retained settings remain in the list and are applied
        // again on the next read, but values set with the plain setters are lost.
        trees.remove(productName);
    }

    /**
     * Gives the services to every bean reached by the tree walk, then to the uninstaller archive,
     * launcher and JVM resolution beans, which the tree holds apart from its walked beans and any
     * of which may be absent, and then recurses into the uninstall tree. Every tree put in the
     * cache and every copy goes through here.
     */
    private void initializeTree(ProductTree tree) {
        StandardProductTreeIterator it = new StandardProductTreeIterator(tree);
        // This is the walk used throughout: getNext from begin() until end() is reached.
        for (ProductBean b = it.getNext(it.begin()); b != it.end(); b = it.getNext(b)) {
            b.initialize(getServices());
            // conditions read from a definition do not know their bean yet
            if (b instanceof GenericSoftwareObject) {
                GenericSoftwareObject so = (GenericSoftwareObject)b;
                // Each condition named by the object gets the object as its bean, so that
                // conditionsMet can evaluate conditions read from the definition.
                for (Enumeration e = so.conditionNames(); e.hasMoreElements();)
                    so.getCondition((String)e.nextElement()).setProductBean(so);
            }
        }
        // The three uninstaller beans are reached only through their own getters, so they are
        // initialized one by one here.
        if (tree.getUninstallerArchive() != null)
            tree.getUninstallerArchive().initialize(getServices());
        if (tree.getUninstallerLauncher() != null)
            ((ProductBean)tree.getUninstallerLauncher()).initialize(getServices());
        if (tree.getUninstallerJVMResolution() != null)
            ((ProductBean)tree.getUninstallerJVMResolution()).initialize(getServices());
        // The uninstall tree is a separate ProductTree with beans of its own, so it gets the same
        // initialization.
        if (tree.getUninstallTree() != null)
            initializeTree(tree.getUninstallTree());
    }

    /**
     * Caches a caller's tree in place of the current one. getProductTree runs first, so the
     * current tree is read if it is not cached yet; retained values are not applied to the new
     * tree here.
     */
    public void updateSoftwareObjectTree(String productName, ProductTree productTree) throws ServiceException {
        ProductBean oldRoot = getProductTree(productName).getRoot();
        ProductBean newRoot = productTree.getRoot();
        // The roots must have the same class and the same bean id. Because the old id goes through
        // String.valueOf, a null old id becomes "null" and never equals the new id, so a root
        // without an id is always rejected.
        if (oldRoot == null || newRoot == null || oldRoot.getClass() != newRoot.getClass()
            || !String.valueOf(oldRoot.getBeanId()).equals(newRoot.getBeanId()))
            throw new ServiceException(315, "the tree given is not a tree of " + productName);
        initializeTree(productTree);
        trees.put(productName, productTree);
    }

    public void writeProductTree(String productName, String fileName) throws ServiceException {
        try {
            // QJML serializes the cached tree, which is read first if needed, to the named file.
            QJML.write(getProductTree(productName), ProductTree.class, fileName);
        } catch (IOException e) {
            throw new ServiceException(305, "cannot write " + productName + " to " + fileName + ": " + e.getMessage());
        }
    }

    public String getProductTreeRoot(String productName) throws ServiceException {
        ProductBean root = getProductTree(productName).getRoot();
        // Null when the tree has no root; otherwise the root's bean id, which may itself be null.
        return root != null ? root.getBeanId() : null;
    }

    public ProductTree getSoftwareObjectTree(String productName) throws ServiceException {
        // Both shorter overloads delegate here with null for what they leave out, so no filter is
        // applied.
        return getSoftwareObjectTree(productName, null, null);
    }

    public ProductTree getSoftwareObjectTree(String productName, String[] prodIds) throws ServiceException {
        return getSoftwareObjectTree(productName, prodIds, null);
    }

    /**
     * Returns a copy of the product tree. The ids are not used (callers pass
     * the names of the properties they read, which the copy carries anyway);
     * the "filter." entries of the filter properties remove the beans that do
     * not pass them, with what they hold.
     */
    public ProductTree getSoftwareObjectTree(String productName, String[] prodIds, Properties filter) throws ServiceException {
        ProductTree copy;
        try {
            // The QJML clone is what gets filtered and returned, so the beans removed below stay
            // in the cached tree.
            copy = (ProductTree)QJML.clone(getProductTree(productName), ProductTree.class);
        } catch (IOException e) {
            throw new ServiceException(305, "cannot copy product tree " + productName + ": " + e.getMessage());
        }
        // The clone holds new bean objects, which need the services and the condition back-links
        // just as the cached tree's beans do.
        initializeTree(copy);
        if (filter != null && copy.getRoot() != null) {
            // Only "filter." entries are kept, so property-value entries in the caller's
            // Properties have no effect here, unlike in getProductBeanChildren. For example, with
            // {"filter.platform"="true", "active"="true"} only the platform test applies.
            Properties filterOnly = new Properties();
            for (Enumeration e = filter.keys(); e.hasMoreElements();) {
                String key = (String)e.nextElement();
                if (key.startsWith("filter."))
                    filterOnly.put(key, filter.get(key));
            }
            // Beans that fail are collected during the walk and removed only afterwards, so the
            // iterator never steps through a tree that changes under it.
            Vector removed = new Vector();
            StandardProductTreeIterator it = new StandardProductTreeIterator(copy);
            for (ProductBean b = it.getNext(copy.getRoot()); b != it.end(); b = it.getNext(b)) {
                if (!matches(copy, b, filterOnly))
                    removed.addElement(b);
            }
            for (int i = 0; i < removed.size(); i++) {
                try {
                    // Removing a bean takes its subtree with it. A rejected removal is logged as a
                    // warning, and that bean stays in the copy.
                    copy.remove((ProductBean)removed.elementAt(i));
                } catch (OperationRejectedException e) {
                    logEvent("wrn", "cannot filter " + removed.elementAt(i) + " out of " + productName);
                }
            }
        }
        return copy;
    }

    // bean and tree properties ----------------------------------------------

    private ProductBean getBean(String productName, String beanName) throws ServiceException {
        // A null bean name selects the root; a name the tree does not hold throws code 315 rather
        // than returning null.
        ProductTree tree = getProductTree(productName);
        ProductBean bean = beanName == null ? tree.getRoot() : tree.getBean(beanName);
        if (bean == null)
            throw new ServiceException(315, "no bean " + beanName + " in product " + productName);
        return bean;
    }

    public Object getProductBeanProperty(String productName, String beanName, String variableName) throws ServiceException {
        // The property is read through the bean's public getter (see getProperty).
        return getProperty(getBean(productName, beanName), variableName);
    }

    public void setProductBeanProperty(String productName, String beanName, String variableName, Object newValue) throws ServiceException {
        // The string or object value is passed to a matching public setter (see setProperty).
        setProperty(getBean(productName, beanName), variableName, newValue);
    }

    /**
     * Sets a bean property and keeps setting it whenever the product tree is
     * read again.
     */
    public void setRetainedProductBeanProperty(String productName, String beanName, String variableName, Object value) throws ServiceException {
        // The value is set before it is recorded, so a setting that fails throws and is never kept
        // for later reads.
        setProductBeanProperty(productName, beanName, variableName, value);
        // The bean name is stored as given; null stands for the root both here and in
        // applyRetained.
        retained.addElement(new Object[] {productName, Boolean.FALSE, beanName, variableName, value});
    }

    public Object getProductTreeProperty(String productName, String propertyName) throws ServiceException {
        // For example, TREE_PREFIX + "foo" reads getFoo() or isFoo() on the ProductTree; a name
        // without the prefix throws 315.
        return getProperty(getProductTree(productName), treePropertyName(propertyName));
    }

    public void setProductTreeProperty(String productName, String propertyName, Object newValue) throws ServiceException {
        setProperty(getProductTree(productName), treePropertyName(propertyName), newValue);
    }

    public void setRetainedProductTreeProperty(String productName, String propertyName, Object newValue) throws ServiceException {
        setProductTreeProperty(productName, propertyName, newValue);
        // The name is stored with its prefix, and applyRetained strips it again through
        // treePropertyName.
        retained.addElement(new Object[] {productName, Boolean.TRUE, null, propertyName, newValue});
    }

    /**
     * Rejects null and unprefixed names with 315 and returns the rest of the name, which may be
     * empty.
     */
    private static String treePropertyName(String propertyName) throws ServiceException {
        if (propertyName == null || !propertyName.startsWith(TREE_PREFIX))
            throw new ServiceException(315, "product tree property names start with \"" + TREE_PREFIX + "\": " + propertyName);
        return propertyName.substring(TREE_PREFIX.length());
    }

    /**
     * Runs after each fresh read of a product's tree. Records for other products are skipped, and
     * so is a record whose bean is not in the new tree. A failing set is logged as a warning, so
     * one bad record does not block the rest.
     */
    private void applyRetained(String productName, ProductTree tree) {
        for (int i = 0; i < retained.size(); i++) {
            Object[] r = (Object[])retained.elementAt(i);
            if (!productName.equals(r[0]))
                continue;
            try {
                if (((Boolean)r[1]).booleanValue()) {
                    setProperty(tree, treePropertyName((String)r[3]), r[4]);
                } else {
                    // Bean records resolve their bean against the newly read tree, not against the
                    // object they were first set on.
                    ProductBean bean = r[2] == null ? tree.getRoot() : tree.getBean((String)r[2]);
                    if (bean != null)
                        setProperty(bean, (String)r[3], r[4]);
                }
            } catch (ServiceException e) {
                logEvent("wrn", e);
            }
        }
    }

    /**
     * Processes the value of a "-P" command line option:
     * "beanId.property=value", or "productTree.property=value" for a property
     * of the tree. The value is kept when the tree is read again.
     */
    public void processProductBeanPropertiesOption(String productName, String value) throws ServiceException {
        // The split uses the last dot before the first "=". For "app.installLocation=/opt/x", eq
        // is 19 and dot is 3, giving bean "app", property "installLocation" and value "/opt/x".
        // Dots in the value are never seen, and "a.b.c=1" gives bean "a.b" and property "c".
        int eq = value != null ? value.indexOf('=') : -1;
        int dot = eq > 0 ? value.lastIndexOf('.', eq) : -1;
        // Rejected cases: no "=" (eq -1), "=" first (eq 0), no dot before "=", or a dot at the
        // very start such as ".x=1".
        if (dot <= 0)
            throw new ServiceException(315, "invalid product bean property option: " + value);
        // The name is trimmed and the value is not, so spaces after "=" become part of the value.
        String name = value.substring(0, eq).trim();
        String newValue = value.substring(eq + 1);
        // A tree property keeps its whole prefixed name, because setRetainedProductTreeProperty
        // strips the prefix itself.
        if (name.startsWith(TREE_PREFIX))
            setRetainedProductTreeProperty(productName, name, newValue);
        else
            setRetainedProductBeanProperty(productName, name.substring(0, dot).trim(), name.substring(dot + 1).trim(), newValue);
    }

    /**
     * Looks at the direct children of a bean only (the root when beanName is null), tested against
     * every filter entry, "filter." and property-value entries alike. It returns one Properties
     * per passing child, in tree order.
     */
    public Properties[] getProductBeanChildren(String productName, String beanName, String[] variableNames, Properties filterProperties) throws ServiceException {
        ProductTree tree = getProductTree(productName);
        ProductBean parent = getBean(productName, beanName);
        Vector result = new Vector();
        for (Enumeration e = tree.children(parent); e.hasMoreElements();) {
            ProductBean child = (ProductBean)e.nextElement();
            if (!matches(tree, child, filterProperties))
                continue;
            Properties p = new Properties();
            // A null variableNames array gives empty Properties. A property the child lacks, or
            // whose value is null, is left out instead of failing the call.
            for (int i = 0; variableNames != null && i < variableNames.length; i++) {
                try {
                    Object value = getProperty(child, variableNames[i]);
                    if (value != null)
                        p.put(variableNames[i], value);
                } catch (ServiceException ex) {
                    // the child has no such property
                }
            }
            result.addElement(p);
        }
        Properties[] children = new Properties[result.size()];
        result.copyInto(children);
        return children;
    }

    /**
     * Whether a bean passes filter properties: "filter.class" names a class
     * the bean must be an instance of; "filter.condition",
     * "filter.selectedLocales" and "filter.platform" set to "true" require
     * its conditions to be met, its locale to be among the tree's selected
     * locales, and one of its platforms to be the running one; any other
     * entry names a property whose value must read as the entry's value.
     */
    private boolean matches(ProductTree tree, ProductBean bean, Properties filter) {
        // Every entry must pass, and the keys are taken in Hashtable order. An unknown "filter.*"
        // key is ignored, and a value that is not a String is compared by its String.valueOf form.
        if (filter == null)
            return true;
        for (Enumeration e = filter.keys(); e.hasMoreElements();) {
            String key = (String)e.nextElement();
            String value = String.valueOf(filter.get(key));
            // A bean that is not a GenericSoftwareObject passes the condition, locale and platform
            // tests, since these test only software objects.
            GenericSoftwareObject so = bean instanceof GenericSoftwareObject ? (GenericSoftwareObject)bean : null;
            if (key.equals("filter.class")) {
                try {
                    // The class is loaded with the bean's own class loader and is not initialized;
                    // a name that cannot be loaded fails the bean.
                    if (!Class.forName(value, false, bean.getClass().getClassLoader()).isInstance(bean))
                        return false;
                } catch (ClassNotFoundException ex) {
                    return false;
                }
            } else if (key.equals("filter.condition")) {
                // With the value "false" the conditions are not tested; only the exact string
                // "true" turns each of these three tests on.
                if (value.equals("true") && so != null && !so.conditionsMet())
                    return false;
            } else if (key.equals("filter.selectedLocales")) {
                String locales = tree.getSelectedLocales();
                // The locale test passes when the object has no locale or when the tree's selected
                // locales are unset or blank.
                if (value.equals("true") && so != null && so.getLocale() != null && locales != null
                    && locales.trim().length() > 0 && !isListed(so.getLocale(), locales))
                    return false;
            } else if (key.equals("filter.platform")) {
                if (value.equals("true") && so != null && !isCurrentPlatform(so.getPlatforms()))
                    return false;
            } else if (!key.startsWith("filter.")) {
                try {
                    // Any other entry names a property. For example, "active"="true" passes when
                    // getActive() or isActive() returns Boolean.TRUE, because both sides are
                    // compared as strings. A bean without the property fails.
                    if (!value.equals(String.valueOf(getProperty(bean, key))))
                        return false;
                } catch (ServiceException ex) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The list is split on runs of commas, semicolons and spaces, and compared ignoring case. For
     * example, "en, FR;de" gives "en", "FR" and "de", so the locale "fr" is listed. A leading
     * separator only adds an empty entry, which matches nothing.
     */
    private static boolean isListed(String locale, String locales) {
        String[] list = locales.split("[,; ]+");
        for (int i = 0; i < list.length; i++) {
            if (list[i].equalsIgnoreCase(locale))
                return true;
        }
        return false;
    }

    /**
     * No platforms means the object fits every platform, and a null entry is treated the same way.
     */
    private static boolean isCurrentPlatform(Platform[] platforms) {
        if (platforms == null || platforms.length == 0)
            return true;
        for (int i = 0; i < platforms.length; i++) {
            if (platforms[i] == null || platforms[i].isCurrentPlatform())
                return true;
        }
        return false;
    }

    /**
     * Reads a bean property through its getter: "name" is read by getName()
     * or isName(), only the first letter being capitalized (so "uUID" is read
     * by getUUID()).
     */
    static Object getProperty(Object bean, String name) throws ServiceException {
        // Only the first letter is raised, so "uUID" looks up getUUID and then isUUID. Only public
        // methods without parameters are found, and get is preferred over is.
        String cap = capitalize(name);
        Method m = findGetter(bean.getClass(), "get" + cap);
        if (m == null)
            m = findGetter(bean.getClass(), "is" + cap);
        if (m == null)
            throw new ServiceException(315, "no property " + name + " in " + bean.getClass().getName());
        try {
            return m.invoke(bean, new Object[0]);
        } catch (InvocationTargetException e) {
            // The exception the getter itself threw is wrapped, not the reflection wrapper around
            // it.
            throw new ServiceException(e.getTargetException());
        } catch (IllegalAccessException e) {
            throw new ServiceException(e);
        }
    }

    /**
     * Sets a bean property through its setter; a string value is converted to
     * a boolean or number when the setter takes one.
     */
    static void setProperty(Object bean, String name, Object value) throws ServiceException {
        // Every public method with this name and one parameter is tried, in the order getMethods
        // returns them. The first one whose parameter accepts the converted value is invoked; for
        // example, setPort(int) with "8080" is called with Integer 8080.
        String setter = "set" + capitalize(name);
        Method[] methods = bean.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            if (!methods[i].getName().equals(setter) || methods[i].getParameterTypes().length != 1)
                continue;
            Object arg = convert(value, methods[i].getParameterTypes()[0]);
            // An overload that cannot take the value is skipped so that another one can be tried;
            // if none fits, 315 is thrown below.
            if (arg == NO_VALUE)
                continue;
            try {
                methods[i].invoke(bean, new Object[] {arg});
                return;
            } catch (InvocationTargetException e) {
                throw new ServiceException(e.getTargetException());
            } catch (IllegalAccessException e) {
                throw new ServiceException(e);
            }
        }
        throw new ServiceException(315, "cannot set property " + name + " of " + bean.getClass().getName() + " to " + value);
    }

    private static String capitalize(String name) {
        if (name == null || name.length() == 0)
            return "";
        // Only the first character changes: "installLocation" becomes "InstallLocation". A null or
        // empty name gives "", so the accessor names become bare "get", "is" or "set".
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    private static Method findGetter(Class type, String name) {
        try {
            Method m = type.getMethod(name, new Class[0]);
            // A void method named like a getter is not a getter, so null sends getProperty on to
            // the next candidate.
            return m.getReturnType() != Void.TYPE ? m : null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * Null can go to a reference parameter but not to a primitive one. A value the parameter
     * already accepts passes unchanged, which covers a String for a String or Object parameter.
     */
    private static Object convert(Object value, Class type) {
        if (value == null)
            return type.isPrimitive() ? NO_VALUE : null;
        Class boxed = type;
        // Only boolean, int and long primitives are boxed. Any other primitive parameter, such as
        // double, keeps its primitive class, which no object is an instance of, so it always gets
        // NO_VALUE.
        if (type == Boolean.TYPE)
            boxed = Boolean.class;
        else if (type == Integer.TYPE)
            boxed = Integer.class;
        else if (type == Long.TYPE)
            boxed = Long.class;
        if (boxed.isInstance(value))
            return value;
        if (!(value instanceof String))
            return NO_VALUE;
        String s = ((String)value).trim();
        try {
            if (boxed == Boolean.class)
                return Boolean.valueOf(s);
            if (boxed == Integer.class)
                return Integer.valueOf(s);
            if (boxed == Long.class)
                return Long.valueOf(s);
        } catch (NumberFormatException e) {
            // A string that does not parse as a number gives NO_VALUE, so the next overload of the
            // setter is tried.
            return NO_VALUE;
        }
        return NO_VALUE;
    }

    // what an install takes ---------------------------------------------------

    public SoftwareObject[] getCurrentSoftwareObjectInstallSequence(String productName) throws ServiceException {
        ProductTree tree = getProductTree(productName);
        // The false flag computes the sequence of what is selected, not of everything below the
        // root. A tree without a root gives an empty array.
        Vector sequence = tree.getRoot() != null ? InstallSequence.compute(tree, tree.getRoot(), false) : new Vector();
        SoftwareObject[] result = new SoftwareObject[sequence.size()];
        sequence.copyInto(result);
        return result;
    }

    /**
     * Returns the bean ids of the software objects with a requirement that
     * neither the tree (an object of the required key that may be installed)
     * nor the registry (an installed instance of the UID at the required
     * version or newer) satisfies.
     */
    public String[] getMissingRequirements(String productName) throws ServiceException {
        // Without a registry service only the tree can satisfy a requirement. A bean is listed at
        // most once, at its first unsatisfied requirement, because of the break.
        ProductTree tree = getProductTree(productName);
        RegistryService registry = getRegistryService();
        Vector missing = new Vector();
        StandardProductTreeIterator it = new StandardProductTreeIterator(tree);
        for (ProductBean b = it.getNext(it.begin()); b != it.end(); b = it.getNext(b)) {
            if (!(b instanceof GenericSoftwareObject))
                continue;
            SoftwareObjectReference[] required = ((GenericSoftwareObject)b).getRequired();
            for (int i = 0; i < required.length; i++) {
                if (!isSatisfied(tree, registry, required[i].getKey())) {
                    missing.addElement(b.getBeanId());
                    break;
                }
            }
        }
        String[] ids = new String[missing.size()];
        missing.copyInto(ids);
        return ids;
    }

    private static boolean isSatisfied(ProductTree tree, RegistryService registry, SoftwareObjectKey key) throws ServiceException {
        // An object of the tree satisfies a requirement only when InstallSequence would install
        // it, not merely because it exists in the tree.
        SoftwareObject so = tree.resolveKey(key);
        if (so != null && InstallSequence.isInstallable((ProductBean)so))
            return true;
        if (registry != null) {
            SoftwareObject[] installed = registry.getSoftwareObjects(key.getUID());
            for (int i = 0; i < installed.length; i++) {
                try {
                    // Registry records of the UID are compared with the required key; a comparison
                    // that throws OperationRejectedException is skipped, and any record that
                    // compares equal or greater satisfies the requirement.
                    if (installed[i].getKey().compareTo(key) >= 0)
                        return true;
                } catch (OperationRejectedException e) {
                    // another UID
                }
            }
        }
        return false;
    }

    public RequiredBytesTable getRequiredBytes(String productName, String applicationComponentId) throws ServiceException {
        ProductTree tree = getProductTree(productName);
        // A component gives the bytes of its own active actions; any other bean gives the bytes of
        // the components in the install sequence computed from it.
        ProductBean bean = getBean(productName, applicationComponentId);
        RequiredBytesTable table = new RequiredBytesTable();
        if (bean instanceof ProductComponent)
            addRequiredBytes(tree, (ProductComponent)bean, table);
        else
            addRequiredBytes(tree, InstallSequence.compute(tree, bean, false), table);
        return table;
    }

    /**
     * The disk space the components an install takes need. The operation and
     * resolve masks are not used: the space is that of an install of what is
     * selected, or with considerAllChildren of all that lies below it.
     */
    public RequiredBytesTable getDiskSpaceRequired(String productName, Log log, int operationMask, int resolveMask, boolean considerAllChildren) throws ServiceException {
        ProductTree tree = getProductTree(productName);
        RequiredBytesTable table = new RequiredBytesTable();
        // A tree without a root gives an empty table.
        if (tree.getRoot() != null)
            addRequiredBytes(tree, InstallSequence.compute(tree, tree.getRoot(), considerAllChildren), table);
        return table;
    }

    /**
     * Only the ProductComponents of the sequence add bytes; features and other beans in it add
     * nothing themselves.
     */
    private static void addRequiredBytes(ProductTree tree, Vector sequence, RequiredBytesTable table) throws ServiceException {
        for (int i = 0; i < sequence.size(); i++) {
            if (sequence.elementAt(i) instanceof ProductComponent)
                addRequiredBytes(tree, (ProductComponent)sequence.elementAt(i), table);
        }
    }

    private static void addRequiredBytes(ProductTree tree, ProductComponent component, RequiredBytesTable table) throws ServiceException {
        for (Enumeration e = tree.children(component); e.hasMoreElements();) {
            Object child = e.nextElement();
            // Only direct children that are active actions count. A ProductException from
            // getRequiredBytes is rethrown as a ServiceException.
            if (child instanceof ProductAction && ((ProductAction)child).isActive()) {
                try {
                    table.addBytes(((ProductAction)child).getRequiredBytes());
                } catch (ProductException ex) {
                    throw new ServiceException(ex);
                }
            }
        }
    }

    /**
     * The estimated time (seconds) to install what is selected, uninstaller
     * included (see TimeToInstall). The masks are not used.
     */
    public Integer getEstimatedTimeToInstall(String productName, int operationMask, int resolveMask, boolean considerAllChildren) throws ServiceException {
        ProductTree tree = getProductTree(productName);
        // A tree without a root is reported as 0 seconds.
        if (tree.getRoot() == null)
            return new Integer(0);
        return new Integer(estimateTime(tree, considerAllChildren));
    }

    private int estimateTime(ProductTree tree, boolean considerAllChildren) throws ServiceException {
        TimeToInstall time = new TimeToInstall();
        time.considerAllChildren = considerAllChildren;
        ProductBean root = tree.getRoot();
        // The uninstaller type depends on the root's getIncludesUninstallerEngine flag;
        // installProduct and uninstallProduct make the same choice.
        int type = root instanceof GenericSoftwareObject && ((GenericSoftwareObject)root).getIncludesUninstallerEngine()
            ? UninstallerArchive.UNINSTALLER_TYPE_DATA_AND_ENGINE : UninstallerArchive.UNINSTALLER_TYPE_DATA_ONLY;
        return time.getEstimatedTimeToInstall(root, tree, new ProductTreeSource(getServices()), getRegistryService(), getLog(), true, type);
    }

    // install ------------------------------------------------------------------

    /**
     * Installs in the background; wait on the key, and ask isOperationEnded.
     */
    public OperationKey installProduct(final String productName) throws ServiceException {
        // The operation is registered before the thread starts, so isOperationEnded finds it as
        // soon as the key is returned. The 1/1 share lets the product's progress fill the whole
        // operation.
        final AsynchronousOperation operation = new AsynchronousOperation();
        operations.put(operation.getKey(), operation);
        new Thread(new Runnable() {
            public void run() {
                try {
                    installProduct(productName, operation, 1, 1);
                } catch (ServiceException e) {
                    logEvent("err", e);
                } finally {
                    // The operation is marked ended in finally, so callers waiting on the key also
                    // return when the install throws; the exception is only logged.
                    operation.ended();
                }
            }
        }, "installProduct " + productName).start();
        return operation.getKey();
    }

    /**
     * Tells whether the background operation of a key has ended.
     */
    public boolean isOperationEnded(OperationKey key) {
        AsynchronousOperation operation = (AsynchronousOperation)operations.get(key);
        // A key this service never issued counts as ended.
        return operation == null || operation.isEnded();
    }

    /**
     * Installs the product: the destination (the root's install location)
     * must be writable, else nothing is done and the ServiceException carries
     * the ProductException's code and message; so is it when a required
     * assembly is neither installed nor held by the installer (305). Then
     * the required assemblies are installed (installAssembly), then the
     * selected software objects in order (InstallSequence), each component's
     * active actions in tree order; each object gets its install status, and
     * is recorded in the registry when there is one. Last the uninstaller
     * beans of the tree run, when active. Action failures are logged and
     * counted, and do not stop the install; cancelling the operation does.
     *
     * @return the number of errors logged
     */
    public Integer installProduct(String productName, AsynchronousOperation operation, int numerator, int denominator) throws ServiceException {
        ProductTree tree = getProductTree(productName);
        ProductBean root = tree.getRoot();
        if (root == null)
            throw new ServiceException(315, "product " + productName + " has no root");
        // The location is computed once and used three times: to validate the destination, to fix
        // the root's own location, and to find an earlier instance there.
        String location = tree.getInstallLocation(root);
        try {
            ProductServiceUtils.validateDestination(getServices(), location);
        } catch (ProductException e) {
            // The ProductException's code and message carry over, and it is kept as the cause.
            ServiceException se = new ServiceException(e.getErrorCode(), e.getMessage());
            se.initCause(e);
            throw se;
        }
        RequiredAssembly[] assemblies = getRequiredAssemblies(productName);
        // Every required assembly is checked before anything is written, so a missing one stops
        // the install while nothing has changed.
        for (int i = 0; i < assemblies.length; i++) {
            if (ProductServiceUtils.locateApplicableInstalledInstance(assemblies[i], getServices(), assemblies[i]) == null
                && ProductServiceUtils.getRequiredAssemblySource(assemblies[i], getServices()) == null)
                throw new ServiceException(305, "required assembly " + assemblies[i].getUID() + " " + assemblies[i].getVersion()
                    + " is neither installed nor held by the installer");
        }

        Support support = new Support(operation.getState(), numerator, denominator);
        // The total weight is the estimated install time, at least 1, so a tree estimated at 0
        // seconds still has a positive total for the percentages.
        support.state.setTotalWeight(Math.max(1, estimateTime(tree, false)));
        support.setStatus(INSTALL_START_MSG, displayName(root));
        RegistryService registry = getRegistryService();

        // Stays NONE unless an instance of the root's UID is recorded at this same location; in
        // that case its engine flag gives the type of the uninstaller being replaced.
        int previousUninstallerType = UninstallerArchive.UNINSTALLER_TYPE_NONE;
        UninstallerArchive uninstaller = tree.getUninstallerArchive();
        Product product = root instanceof Product ? (Product)root : null;
        boolean replacing = false;
        if (root instanceof GenericSoftwareObject) {
            GenericSoftwareObject so = (GenericSoftwareObject)root;
            // the root's location is fixed, so that the uninstaller finds it again
            so.setInstallLocation(location);
            SoftwareObject prior = findInstalledInstance(registry, so, location);
            // When an instance is recorded at the location, the Product's replacing and replaced
            // events are fired instead of the installing and installed ones.
            replacing = prior != null;
            if (prior != null)
                previousUninstallerType = prior.getIncludesUninstallerEngine()
                    ? UninstallerArchive.UNINSTALLER_TYPE_DATA_AND_ENGINE : UninstallerArchive.UNINSTALLER_TYPE_DATA_ONLY;
            // The uninstaller's folder and archive name are encoded onto the root, so that its
            // registry record carries them and downloadUninstaller can decode them later.
            if (uninstaller != null && uninstaller.isActive()) {
                UninstallerInfo info = new UninstallerInfo();
                info.setInstallLocation(uninstaller.getInstallLocation());
                info.setArchiveName(uninstaller.getArchiveName());
                so.setUninstaller(info.encodeRegistryValue());
            }
        }

        if (product != null)
            fireProductEvent(replacing ? product.getOnReplacingEventName() : product.getOnInstallingEventName());
        // the assemblies come first, so that the objects requiring them are recorded with them
        for (int i = 0; i < assemblies.length && !support.state.isCanceled(); i++)
            installAssembly(assemblies[i], operation, support);
        // The visitor's summed result is not used. The count returned at the end is
        // support.errors, which also includes errors from assemblies, references and the
        // uninstaller beans.
        new Installer(support, registry).visitProductBeans(root, new ProductTreeSource(getServices()), support, registry, getLog());
        // Suite references are installed after the walk, because the Installer does not resolve
        // product references.
        StandardProductTreeIterator refs = new StandardProductTreeIterator(root);
        for (ProductBean b = refs.getNext(refs.begin()); b != refs.end() && !support.state.isCanceled(); b = refs.getNext(b)) {
            if (b instanceof DynamicProductReference && b.isActive())
                installReference((DynamicProductReference)b, operation, support, registry);
        }

        // The uninstaller is built only when it is active and the operation was not cancelled:
        // first the JVM resolution bean, then the archive, then the launcher.
        if (uninstaller != null && uninstaller.isActive() && !support.state.isCanceled()) {
            support.setStatus(UNINSTALL_CREATE_START_MSG, displayName(root));
            int type = root instanceof GenericSoftwareObject && ((GenericSoftwareObject)root).getIncludesUninstallerEngine()
                ? UninstallerArchive.UNINSTALLER_TYPE_DATA_AND_ENGINE : UninstallerArchive.UNINSTALLER_TYPE_DATA_ONLY;
            runUninstallerBean((ProductAction)tree.getUninstallerJVMResolution(), support, true);
            try {
                uninstaller.install(support, type, previousUninstallerType);
            } catch (ProductException e) {
                support.logEvent(uninstaller, "err", e);
            }
            runUninstallerBean((ProductAction)tree.getUninstallerLauncher(), support, true);
            support.setStatus(UNINSTALL_CREATE_FINISH_MSG, displayName(root));
        }
        if (product != null)
            fireProductEvent(replacing ? product.getOnReplacedEventName() : product.getOnInstalledEventName());
        support.setStatus(INSTALL_FINISH_MSG, displayName(root));
        // The percentage is set to 100 even after a cancel, so a progress display always ends at
        // complete.
        support.state.setPercentComplete(100);
        return new Integer(support.errors);
    }

    /**
     * Fires an event of the dialog database that a product names, as the
     * wizard fires its onBegin and onEnd events; an unset name fires nothing.
     */
    private void fireProductEvent(String eventName) {
        // The name is looked up as an event UUID in the wizard's dialog database; a name with no
        // event fires nothing. A ServiceException is logged rather than thrown, so a failing event
        // does not stop the install.
        if (eventName == null || eventName.trim().length() == 0)
            return;
        try {
            ISEvent event = getServices().getISDatabase().getEventByUUID(eventName);
            if (event != null)
                EventDispatcher.getEventDispatcher().triggerEvent(event, new ISContext(getServices()) {});
        } catch (ServiceException e) {
            logEvent("err", e);
        }
    }

    /**
     * Installs the product of a suite's reference through the product service
     * of its installer (where its features and active state were chosen), at
     * the reference's location when it names one, and records it with the
     * suite.
     */
    private void installReference(DynamicProductReference ref, AsynchronousOperation operation, Support support, RegistryService registry) throws ServiceException {
        // The referenced product is installed by its own installer's product service, whose tree
        // holds the choices made for it, not by this one.
        GenericProductService product = (GenericProductService)ProductServiceUtils.getAssemblyProductService(getServices(), ref.getInstaller());
        // The location is taken from the suite's tree, which computes it for the reference, and is
        // set only when the reference names one.
        if (ref.getInstallLocation() != null)
            product.setProductBeanProperty(DEFAULT_PRODUCT_SOURCE, null, "installLocation", ref.getProductTree().getInstallLocation(ref));
        // its progress is not counted in the suite's
        support.errors += product.installProduct(DEFAULT_PRODUCT_SOURCE, operation, 0, 1).intValue();
        ProductBean suite = ref.getProductTree().getRoot();
        ProductBean installed = product.getProductTree(DEFAULT_PRODUCT_SOURCE).getRoot();
        // The suite link is recorded only when both roots are software objects and a registry
        // exists; uninstallProduct reads it back through getSuiteProducts.
        if (registry != null && suite instanceof SoftwareObject && installed instanceof SoftwareObject)
            registry.addProductToSuite(((SoftwareObject)suite).getKey(), ((SoftwareObject)installed).getKey());
    }

    /**
     * Uninstalls a product installed with a suite through the product service
     * of its uninstaller's data, as its own uninstaller does.
     */
    private void uninstallSuiteProduct(SoftwareObject installed, AsynchronousOperation operation, Support support) {
        try {
            // The product's install data sits next to its uninstaller archive: an archive at
            // /opt/app/_uninst/uninstall.jar gives /opt/app/_uninst/assembly.dat.
            String archive = downloadUninstaller(installed.getKey()).getAbsoluteArchiveFileName();
            String home = CoreFileUtils.createFileName(CoreFileUtils.getParent(archive), "assembly.dat");
            ProductServiceUtils.getAssemblyProductService(getServices(), home).uninstallProduct(DEFAULT_PRODUCT_SOURCE, operation);
        } catch (ServiceException e) {
            // A failure is logged as an error against the installed object and counted, and the
            // suite's uninstall goes on.
            support.logEvent(installed, "err", e);
        }
    }

    private void runUninstallerBean(ProductAction action, ProductActionSupport support, boolean install) {
        // An absent or inactive uninstaller bean is skipped; a ProductException is logged and
        // counted rather than thrown.
        if (action == null || !action.isActive())
            return;
        try {
            if (install)
                action.install(support);
            else
                action.uninstall(support);
        } catch (ProductException e) {
            support.logEvent(action, "err", e);
        }
    }

    /**
     * The installed instance of a software object's UID at a location, or
     * null.
     */
    private SoftwareObject findInstalledInstance(RegistryService registry, SoftwareObject so, String location) {
        // Without a registry or a UID there is nothing to look up. A registry failure is logged as
        // a warning and handled as no earlier instance.
        if (registry == null || so.getKey().getUID() == null)
            return null;
        try {
            SoftwareObject[] installed = registry.getSoftwareObjects(so.getKey().getUID());
            for (int i = 0; i < installed.length; i++) {
                // The first record of the UID whose install location equals this one, by
                // comparePaths, is returned; its version may differ from the object's.
                if (CoreFileUtils.comparePaths(installed[i].getInstallLocation(), location))
                    return installed[i];
            }
        } catch (ServiceException e) {
            logEvent("wrn", e);
        }
        return null;
    }

    /**
     * Installs the actions met on the walk, and gives each software object its
     * status and its registry record. Results are error counts.
     */
    private class Installer extends InstallableObjectVisitor {
        /**
         * The action support of the install, shared with installProduct; its error count and file
         * and folder lists are what this visitor reads and resets.
         */
        private Support support;
        private RegistryService registry;

        Installer(Support support, RegistryService registry) {
            this.support = support;
            this.registry = registry;
        }

        /**
         * An object or action that does nothing counts as zero errors.
         */
        Object getDefaultResult() {
            return new Integer(0);
        }

        boolean getResolveProductReferences() {
            // False because installProduct installs DynamicProductReferences itself after the
            // walk.
            return false;
        }

        Object processNewResult(Object previousResult, Object newResult) {
            // Results are Integer error counts and are summed as the walk proceeds.
            return new Integer(((Integer)previousResult).intValue() + ((Integer)newResult).intValue());
        }

        boolean shouldContinue(Object result) {
            // The walk stops as soon as the operation or the caller's operation is cancelled,
            // whatever the count so far.
            return !support.state.isCanceled();
        }

        Object getResultForProductAction(ProductAction action, ProductActionSupport actionSupport) throws ServiceException {
            // Appended actions are installed in the same way as plain ones.
            return run(action, null, action.getEstimatedTimeToInstall());
        }

        Object getResultForAppendProductAction(ProductAction action, SoftwareObject currentObject, ProductTree tree, ProductActionSupport actionSupport) throws ServiceException {
            return run(action, null, action.getEstimatedTimeToInstall());
        }

        Object getResultForReplaceProductAction(ProductAction action, ProductAction replacement, SoftwareObject currentObject, ProductTree tree, ProductActionSupport actionSupport) throws ServiceException {
            // The replacement action installs over the action it replaces, and its weight is its
            // estimated replace time.
            return run(replacement, action, replacement.getEstimatedTimeToReplace());
        }

        Object getResultForRemoveProductAction(SoftwareObject currentObject, UninstallProductAction uninstallAction, ProductTree tree, ProductActionSupport actionSupport) throws ServiceException {
            // The action to remove is looked up by the target bean id in the component that
            // getPriorComponent gives, or in the current component when that gives null. If no
            // action has that id, the removal counts zero errors.
            ProductComponent component = (ProductComponent)currentObject;
            ProductComponent prior = getPriorComponent(component);
            ProductAction target = findAction(prior != null ? prior : component, uninstallAction.getTargetBeanId());
            if (target == null)
                return getDefaultResult();
            // Removals are counted for errors but add nothing to the progress, unlike run.
            int errors = support.errors;
            target.fireProductActionEvent(ProductActionEvent.UNINSTALLING);
            try {
                target.uninstall(support);
            } catch (ProductException e) {
                support.logEvent(target, "err", e);
            }
            target.fireProductActionEvent(ProductActionEvent.UNINSTALLED);
            return new Integer(support.errors - errors);
        }

        private Object run(ProductAction action, ProductAction prior, int estimatedTime) {
            // Errors are counted from the current total, so the result holds only those this
            // action logged.
            int errors = support.errors;
            action.fireProductActionEvent(ProductActionEvent.INSTALLING);
            support.state.resetUpdateCounter();
            // The completed weight before the action is what completeProgress compares against
            // afterwards.
            double done = support.state.getCompletedWeight();
            try {
                if (prior != null)
                    action.replace(prior, support);
                else
                    action.install(support);
            } catch (ProductException e) {
                support.logEvent(action, "err", e);
            }
            support.completeProgress(done, estimatedTime);
            action.fireProductActionEvent(ProductActionEvent.INSTALLED);
            return new Integer(support.errors - errors);
        }

        Object visitSoftwareObject(ProductBean bean, ProductTreeSource treeSource, ProductActionSupport actionSupport, RegistryService registryService, Log log) throws ServiceException {
            // Beans that are not GenericSoftwareObjects get the visitor's default handling and
            // receive no status or registry record.
            if (!(bean instanceof GenericSoftwareObject))
                return super.visitSoftwareObject(bean, treeSource, actionSupport, registryService, log);
            GenericSoftwareObject so = (GenericSoftwareObject)bean;
            ProductTree tree = so.getProductTree();
            String location = tree.getInstallLocation(so);
            // The computed location is stored on the object, so its registry record and later
            // uninstall see the location used now.
            so.setInstallLocation(location);
            // Only the nearest GenericSoftwareObject ancestor is recorded as parent; the walk up
            // stops there.
            for (ProductBean p = tree.getParent(so); p != null; p = tree.getParent(p)) {
                if (p instanceof GenericSoftwareObject) {
                    so.addParents(new SoftwareObjectKey[] {((GenericSoftwareObject)p).getKey()});
                    break;
                }
            }
            SoftwareObject prior = findInstalledInstance(registry, so, location);
            // The root is never marked REPLACE here; an earlier instance under it only switches
            // installProduct to the replacing events.
            if (so != tree.getRoot() && prior != null)
                so.setInstallStatus(SoftwareObject.REPLACE);
            int errors = support.errors;
            // what the object's own actions write is recorded with it
            support.files.removeAllElements();
            support.directories.removeAllElements();
            Object result = super.visitSoftwareObject(bean, treeSource, actionSupport, registryService, log);
            // Any error logged while the object was visited, by its own actions or below it, makes
            // it INSTALL_FAILED.
            so.setInstallStatus(support.errors > errors ? SoftwareObject.INSTALL_FAILED : SoftwareObject.INSTALLED);
            // Only objects that are active for uninstall and have a UID are recorded, so the
            // uninstall can find them later.
            if (registry != null && so.isActiveForUninstall() && so.getKey().getUID() != null) {
                try {
                    // the other version it replaces at its location is forgotten
                    if (prior != null && !prior.getKey().equals(so.getKey()))
                        registry.removeSoftwareObject(prior.getKey());
                    // The object is added first, because the file and folder lists are then
                    // recorded under its key.
                    registry.addSoftwareObject(so);
                    registry.addFiles(so.getKey(), toStringArray(support.files));
                    registry.addFolders(so.getKey(), toStringArray(support.directories));
                } catch (ServiceException e) {
                    support.logEvent(so, "err", e);
                }
            }
            return result;
        }
    }

    // uninstall ----------------------------------------------------------------

    public OperationKey uninstallProduct(final String productName) throws ServiceException {
        // Same pattern as the background install: registered first, 1/1 share inside, ended in
        // finally even when the uninstall throws.
        final AsynchronousOperation operation = new AsynchronousOperation();
        operations.put(operation.getKey(), operation);
        new Thread(new Runnable() {
            public void run() {
                try {
                    uninstallProduct(productName, operation);
                } catch (ServiceException e) {
                    logEvent("err", e);
                } finally {
                    operation.ended();
                }
            }
        }, "uninstallProduct " + productName).start();
        return operation.getKey();
    }

    /**
     * Uninstalls the installed software objects chosen for uninstall (active
     * for uninstall, as are the software objects above them), last installed
     * first, each component's active actions in reverse order. An object whose
     * descendants all went gets the status UNINSTALLED and is forgotten by the
     * registry. Then the required assemblies of the objects that went, which
     * no other installed object requires, are uninstalled (see
     * uninstallAssembly), and the uninstaller beans run; when the root is
     * uninstalled, its install location is removed if empty.
     */
    public void uninstallProduct(String productName, AsynchronousOperation operation) throws ServiceException {
        ProductTree tree = getProductTree(productName);
        ProductBean root = tree.getRoot();
        if (root == null)
            throw new ServiceException(315, "product " + productName + " has no root");
        Support support = new Support(operation.getState(), 1, 1);
        RegistryService registry = getRegistryService();

        // Found before anything is removed, so the assemblies and their dependents are judged from
        // the registry as it stands at the start.
        RequiredAssemblySource[] assemblies = getAllAssembliesToUninstall(productName);
        Vector chosen = new Vector();
        // Holds installed objects in walk order; a subtree whose software object is not active for
        // uninstall is left out entirely.
        chooseForUninstall(tree, root, chosen);
        long total = 0;
        // Every ProductAction child of a chosen component adds its uninstall estimate, active or
        // not, so the total may be larger than the work done.
        for (int i = 0; i < chosen.size(); i++) {
            if (chosen.elementAt(i) instanceof ProductComponent) {
                for (Enumeration e = tree.children((ProductBean)chosen.elementAt(i)); e.hasMoreElements();) {
                    Object child = e.nextElement();
                    if (child instanceof ProductAction)
                        total += ((ProductAction)child).getEstimatedTimeToUninstall();
                }
            }
        }
        support.state.setTotalWeight(Math.max(1, total));
        support.setStatus("uninstall.start", displayName(root));
        if (root instanceof Product)
            fireProductEvent(((Product)root).getOnUninstallingEventName());
        // the products installed with a suite go first
        if (registry != null && root instanceof GenericSoftwareObject && ((GenericSoftwareObject)root).isActiveForUninstall()) {
            SoftwareObject[] products = registry.getSuiteProducts(((GenericSoftwareObject)root).getKey());
            for (int i = 0; i < products.length && !support.state.isCanceled(); i++)
                uninstallSuiteProduct(products[i], operation, support);
        }

        // Going backwards through the walk order handles descendants before their ancestors, so
        // hasInstalledDescendant sees children that have already gone.
        for (int i = chosen.size() - 1; i >= 0 && !support.state.isCanceled(); i--) {
            GenericSoftwareObject so = (GenericSoftwareObject)chosen.elementAt(i);
            if (so instanceof ProductComponent) {
                ProductBean[] children = so.getChildren();
                for (int j = children.length - 1; j >= 0; j--) {
                    // UninstallProductAction children are skipped: they act during an install, as
                    // removals. Inactive actions are skipped as well.
                    if (!(children[j] instanceof ProductAction) || children[j] instanceof UninstallProductAction || !children[j].isActive())
                        continue;
                    ProductAction action = (ProductAction)children[j];
                    action.fireProductActionEvent(ProductActionEvent.UNINSTALLING);
                    support.state.resetUpdateCounter();
                    double done = support.state.getCompletedWeight();
                    try {
                        action.uninstall(support);
                    } catch (ProductException e) {
                        support.logEvent(action, "err", e);
                    }
                    // Tops up the progress by the part of the action's estimate it did not report
                    // itself (see completeProgress).
                    support.completeProgress(done, action.getEstimatedTimeToUninstall());
                    action.fireProductActionEvent(ProductActionEvent.UNINSTALLED);
                }
            }
            // An object keeps its status and its record while anything below it is still
            // installed, for example a subfeature that was not active for uninstall.
            if (!hasInstalledDescendant(tree, so)) {
                so.setInstallStatus(SoftwareObject.UNINSTALLED);
                if (registry != null && so.getKey().getUID() != null) {
                    try {
                        registry.removeSoftwareObject(so.getKey());
                    } catch (ServiceException e) {
                        support.logEvent(so, "err", e);
                    }
                }
            }
        }
        for (int i = 0; i < assemblies.length && !support.state.isCanceled(); i++) {
            RequiredAssembly ra = assemblies[i].getRequiredAssembly();
            // An assembly goes only when the software object holding it in the tree was
            // uninstalled in this run.
            ProductBean owner = tree.getParent(ra);
            if (owner instanceof SoftwareObject && ((SoftwareObject)owner).getInstallStatus() == SoftwareObject.UNINSTALLED)
                uninstallAssembly(ra, operation, support, registry);
        }

        UninstallerArchive uninstaller = tree.getUninstallerArchive();
        // The launcher and JVM resolution beans are undone in the reverse of their install order,
        // and the archive last.
        runUninstallerBean((ProductAction)tree.getUninstallerLauncher(), support, false);
        runUninstallerBean((ProductAction)tree.getUninstallerJVMResolution(), support, false);
        if (uninstaller != null && uninstaller.isActive()) {
            int type = root instanceof GenericSoftwareObject && ((GenericSoftwareObject)root).getIncludesUninstallerEngine()
                ? UninstallerArchive.UNINSTALLER_TYPE_DATA_AND_ENGINE : UninstallerArchive.UNINSTALLER_TYPE_DATA_ONLY;
            try {
                // The same type is passed for both arguments, since no replacement is involved.
                uninstaller.uninstall(support, type, type);
            } catch (ProductException e) {
                support.logEvent(uninstaller, "err", e);
            }
        }
        // The install location is removed only when the root itself went: at once when it is
        // empty, or otherwise marked for deletion when the run ends.
        if (root instanceof SoftwareObject && ((SoftwareObject)root).getInstallStatus() == SoftwareObject.UNINSTALLED) {
            try {
                FileService files = (FileService)getServices().getService("fileService");
                String location = tree.getInstallLocation(root);
                // A location that does not exist is left alone; a service failure here is only a
                // warning.
                if (files.fileExists(location) && files.getDirectoryList(location, FileService.FILES | FileService.DIRECTORIES).length == 0)
                    files.deleteDirectory(location);
                else if (files.fileExists(location))
                    // what the run still holds there, such as the uninstaller's own folder, goes when
                    // the run ends; the location goes after it if nothing else is left
                    ((SystemUtilService)getServices().getService("systemUtilService")).deleteDirectoryOnExit(location, false);
            } catch (ServiceException e) {
                support.logEvent(root, "wrn", e);
            }
        }
        if (root instanceof Product)
            fireProductEvent(((Product)root).getOnUninstalledEventName());
        support.setStatus("uninstall.finish", displayName(root));
        support.state.setPercentComplete(100);
    }

    private static void chooseForUninstall(ProductTree tree, ProductBean bean, Vector chosen) {
        // A software object not active for uninstall cuts off its whole subtree. Beans that are
        // not software objects are never chosen, but their children are still visited.
        if (bean instanceof GenericSoftwareObject) {
            if (!((GenericSoftwareObject)bean).isActiveForUninstall())
                return;
            if (bean.isInstalled())
                chosen.addElement(bean);
        }
        for (Enumeration e = tree.children(bean); e.hasMoreElements();)
            chooseForUninstall(tree, (ProductBean)e.nextElement(), chosen);
    }

    /**
     * Searches the whole subtree, not only the direct children.
     */
    private static boolean hasInstalledDescendant(ProductTree tree, ProductBean bean) {
        for (Enumeration e = tree.children(bean); e.hasMoreElements();) {
            ProductBean child = (ProductBean)e.nextElement();
            if (child.isInstalled() || hasInstalledDescendant(tree, child))
                return true;
        }
        return false;
    }

    // what actions are handed --------------------------------------------------

    /**
     * The action support of one install or uninstall: it logs to the wizard
     * services and counts what is logged, and passes the progress of the
     * product, as a share numerator/denominator of the caller's operation
     * starting where that operation stood, to the caller's state.
     */
    private class Support implements ProductActionSupport {
        /**
         * The caller's operation state, which receives the scaled percentage, the status texts and
         * any cancel.
         */
        final MutableOperationState outer;
        /**
         * The inner state that actions update; it forwards to outer.
         */
        final MutableOperationState state;
        final int start;
        final int numerator;
        final int denominator;
        /**
         * The errors logged through this Support; installProduct returns this count, and nested
         * installs add theirs to it.
         */
        int errors = 0;
        /**
         * Paths reported by the actions of the software object being visited; the Installer clears
         * them before each object and records them with it.
         */
        Vector directories = new Vector();
        Vector files = new Vector();

        Support(MutableOperationState outer, int numerator, int denominator) {
            this.outer = outer;
            this.numerator = numerator;
            // A denominator of zero or less becomes 1, so the scaling below never divides by zero.
            this.denominator = denominator <= 0 ? 1 : denominator;
            // The outer operation's percentage when this Support is created; the product's
            // progress is added on top of it.
            this.start = outer.getPercentComplete();
            final Support support = this;
            state = new MutableOperationState() {
                public synchronized void setPercentComplete(int percent) {
                    super.setPercentComplete(percent);
                    // Multiplication comes before integer division: with start 20, share 1/2 and
                    // an inner 60%, the outer value is 20 + 60 * 1 / 2 = 50.
                    support.outer.setPercentComplete(support.start + percent * support.numerator / support.denominator);
                }

                public void setStatusDescription(String description) {
                    super.setStatusDescription(description);
                    support.outer.setStatusDescription(description);
                }

                public void setStatusDetail(String detail) {
                    super.setStatusDetail(detail);
                    support.outer.setStatusDetail(detail);
                }

                public boolean isCanceled() {
                    // A cancel on either state counts, so a nested install stops when its caller
                    // is cancelled.
                    return super.isCanceled() || support.outer.isCanceled();
                }

                public void cancel() {
                    super.cancel();
                    // A cancel also goes out to the caller's operation, stopping the whole run.
                    support.outer.cancel();
                }
            };
        }

        public MutableOperationState getOperationState() {
            return state;
        }

        public void logEvent(Object source, String type, Object details) {
            // Each event is counted twice: in the service-wide counters for summaries, and, when
            // its type starts with "err", in this operation's error count.
            countEvent(type);
            if (type != null && type.startsWith("err"))
                errors++;
            getServices().logEvent(source, type, details);
        }

        public void putInstalledDirectory(String directory) {
            // Paths are kept once each, so an action that reports the same path twice records it
            // once.
            if (!directories.contains(directory))
                directories.addElement(directory);
        }

        public void putInstalledFile(String file) {
            if (!files.contains(file))
                files.addElement(file);
        }

        void setStatus(String key, String productName) {
            // The key is resolved from BUNDLE with the product name as its only argument.
            state.setStatusDescription(LocalizedStringResolver.resolve(BUNDLE, key, new String[] {productName}));
        }

        /**
         * Counts as done what an action, whose weight is its estimated time,
         * did not report itself.
         */
        void completeProgress(double doneBefore, int estimatedTime) {
            // For example, done 120 before the action, an estimate of 30 and a completed weight of
            // 130 afterwards give round(120 + 30 - 130) = 20 more. An action that reported its
            // whole estimate or more gets nothing added.
            long missing = Math.round(doneBefore + estimatedTime - state.getCompletedWeight());
            if (missing > 0)
                state.updatePercentComplete(missing, 1, 1);
        }
    }

    private synchronized void countEvent(String type) {
        // Only the prefixes "err", "wrn" and "msg" are counted; other types and null are ignored.
        if (type == null)
            return;
        if (type.startsWith("err"))
            errorCount++;
        else if (type.startsWith("wrn"))
            warningCount++;
        else if (type.startsWith("msg"))
            messageCount++;
    }

    private void logEvent(String type, Object details) {
        // Events logged by the service itself go straight to the services, so they are not
        // included in the summary counts.
        getServices().logEvent(this, type, details);
    }

    private Log getLog() {
        // The Log handed to visitors and TimeToInstall forwards to the services without counting,
        // just as the service's own logEvent does.
        return new Log() {
            public void logEvent(Object source, String type, Object details) {
                getServices().logEvent(source, type, details);
            }
        };
    }

    private static String[] toStringArray(Vector strings) {
        String[] array = new String[strings.size()];
        strings.copyInto(array);
        return array;
    }

    private static String displayName(ProductBean bean) {
        // Falls back to the bean id, and to "null" when the bean has neither a display name nor an
        // id.
        return bean.getDisplayName() != null ? bean.getDisplayName() : String.valueOf(bean.getBeanId());
    }

    /**
     * The registry service, or null when the wizard has none.
     */
    private RegistryService getRegistryService() {
        try {
            // Null when the wizard defines no registry service; a failed lookup is logged as a
            // warning and also gives null.
            if (getServices().isServiceAvailable("registryService"))
                return (RegistryService)getServices().getService("registryService");
        } catch (ServiceException e) {
            logEvent("wrn", e);
        }
        return null;
    }

    // install checks and summaries -------------------------------------------

    /**
     * The check names for a goal: before an install ("ifInstalling"), that the
     * install location can be written, that nothing the install takes misses
     * a requirement, and that the location's partition has room for it.
     */
    public String[] getCheckNames(String productName, String goal) throws ServiceException {
        // Any goal other than "ifInstalling", null included, has no checks.
        if (IF_INSTALLING.equals(goal))
            return new String[] {CHECK_INSTALL_LOCATION, CHECK_REQUIREMENTS, CHECK_DISK_SPACE};
        return new String[0];
    }

    public String[] getInstallCheckNames(String productName) throws ServiceException {
        return getCheckNames(productName, IF_INSTALLING);
    }

    /**
     * Runs checks; an overridden check passes. The result holds "true" or
     * "false" under each check's name and under "passed".
     */
    public Properties executeChecks(String productName, String[] checkNames, String goal) throws ServiceException {
        ProductTree tree = getProductTree(productName);
        Properties results = new Properties();
        boolean passed = true;
        for (int i = 0; i < checkNames.length; i++) {
            // An overridden check is not run at all. With an empty list of names, "passed" is
            // "true".
            boolean ok = overriddenChecks.contains(productName + "+" + checkNames[i]) || check(tree, productName, checkNames[i]);
            results.put(checkNames[i], String.valueOf(ok));
            passed = passed && ok;
        }
        results.put(CHECK_PASSED_KEY, String.valueOf(passed));
        // Kept so the next getProductSummary can report whether the checks passed.
        lastCheckResults = results;
        return results;
    }

    public void overrideChecks(String productName, String[] checkNames) throws ServiceException {
        // Overrides only accumulate; nothing here ever clears one.
        for (int i = 0; i < checkNames.length; i++)
            overriddenChecks.addElement(productName + "+" + checkNames[i]);
    }

    private boolean check(ProductTree tree, String productName, String name) throws ServiceException {
        // A tree without a root passes every check, including an unknown name.
        if (tree.getRoot() == null)
            return true;
        String location = tree.getInstallLocation(tree.getRoot());
        if (name.equals(CHECK_INSTALL_LOCATION)) {
            try {
                ProductServiceUtils.validateDestination(getServices(), location);
                return true;
            } catch (ProductException e) {
                // A failed destination is logged as a warning, and the check fails instead of
                // throwing.
                logEvent("wrn", e.getMessage());
                return false;
            }
        }
        if (name.equals(CHECK_REQUIREMENTS)) {
            // Only missing requirements of beans in the current install sequence fail the check;
            // unselected beans with missing requirements do not.
            String[] missing = getMissingRequirements(productName);
            Vector sequence = InstallSequence.compute(tree, tree.getRoot(), false);
            for (int i = 0; i < sequence.size(); i++) {
                for (int j = 0; j < missing.length; j++) {
                    if (missing[j].equals(((ProductBean)sequence.elementAt(i)).getBeanId()))
                        return false;
                }
            }
            return true;
        }
        if (name.equals(CHECK_DISK_SPACE)) {
            // The free space is read from the nearest existing ancestor of the location. If
            // /opt/new/app does not exist yet but /opt does, /opt's usable space is compared with
            // the bytes required; with no existing ancestor the check passes.
            long required = getDiskSpaceRequired(productName, null, 0, 0, false).getTotalBytes();
            File dir = new File(location).getAbsoluteFile();
            while (dir != null && !dir.exists())
                dir = dir.getParentFile();
            return dir == null || required <= dir.getUsableSpace();
        }
        // An unknown check name throws 315 rather than failing.
        throw new ServiceException(315, "unknown install check " + name);
    }

    /**
     * A summary of the product for a stage of an install or uninstall, with
     * the counts of errors, warnings and messages logged by actions since the
     * last summary, and the outcome of the last checks if any ran.
     */
    public Properties getProductSummary(String productName, int type, String format) throws ServiceException {
        ProductTree tree = getProductTree(productName);
        ProductBean root = tree.getRoot();
        if (root == null)
            throw new ServiceException(315, "product " + productName + " has no root");
        String name = displayName(root);
        String location = tree.getInstallLocation(root);
        int errors;
        int warnings;
        int messages;
        // The counts are read and reset under the same monitor that countEvent uses, so no event
        // counted in between is lost.
        synchronized (this) {
            errors = errorCount;
            warnings = warningCount;
            messages = messageCount;
            errorCount = 0;
            warningCount = 0;
            messageCount = 0;
        }

        Vector lines = new Vector();
        // The pre-install, installed and uninstalled texts all get the product name, the install
        // location and the error count as their arguments.
        String[] args = new String[] {name, location, Integer.toString(errors)};
        if (type == PRE_INSTALL) {
            lines.addElement(LocalizedStringResolver.resolve(BUNDLE, "ProductSummary.preInstall", args));
            // The selected features are listed, each indented by two spaces, followed by the total
            // size.
            Vector sequence = InstallSequence.compute(tree, root, false);
            for (int i = 0; i < sequence.size(); i++) {
                if (sequence.elementAt(i) instanceof ProductFeature)
                    lines.addElement("  " + displayName((ProductBean)sequence.elementAt(i)));
            }
            long bytes = getDiskSpaceRequired(productName, null, 0, 0, false).getTotalBytes();
            lines.addElement(LocalizedStringResolver.resolve(BUNDLE, "ProductSummary.size", new String[] {FileUtils.formatSizeAsBytes(bytes)}));
        } else if (type == POST_INSTALL || type == POST_INSTALL_CONTINUE_WIZARD) {
            lines.addElement(LocalizedStringResolver.resolve(BUNDLE, errors == 0 ? "ProductSummary.installed" : "ProductSummary.installedWithErrors", args));
        } else if (type == PRE_UNINSTALL) {
            lines.addElement(LocalizedStringResolver.resolve(BUNDLE, "ProductSummary.preUninstall", args));
        } else if (type == POST_UNINSTALL || type == POST_UNINSTALL_CONTINUE_WIZARD) {
            lines.addElement(LocalizedStringResolver.resolve(BUNDLE, errors == 0 ? "ProductSummary.uninstalled" : "ProductSummary.uninstalledWithErrors", args));
        } else {
            // The counters were reset above, so even an unknown type clears them before this
            // throws.
            throw new ServiceException(315, "unknown summary type " + type);
        }

        boolean html = HTML.equals(format);
        // HTML output joins the lines with <br> and escapes them; plain text joins them with the
        // platform line separator.
        StringBuffer msg = new StringBuffer(html ? "<html><body>" : "");
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0)
                msg.append(html ? "<br>" : System.getProperty("line.separator"));
            String line = (String)lines.elementAt(i);
            msg.append(html ? escape(line) : line);
        }
        if (html)
            msg.append("</body></html>");

        Properties summary = new Properties();
        summary.put(SUMMARY_MSG, msg.toString());
        summary.put(SUMMARY_ERROR_COUNT, Integer.toString(errors));
        summary.put(SUMMARY_WARNING_COUNT, Integer.toString(warnings));
        summary.put(SUMMARY_MESSAGE_COUNT, Integer.toString(messages));
        // The checks' outcome is added only when a check has run since the service started.
        if (lastCheckResults != null && lastCheckResults.getProperty(CHECK_PASSED_KEY) != null)
            summary.put(CHECK_PASSED_KEY, lastCheckResults.getProperty(CHECK_PASSED_KEY));
        return summary;
    }

    /**
     * Escapes markup characters and turns a space that is first or follows another space into
     * &nbsp;, so HTML keeps the indentation. "  Docs" becomes "&nbsp;&nbsp;Docs", and "a  b"
     * becomes "a &nbsp;b".
     */
    private static String escape(String s) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '<')
                b.append("&lt;");
            else if (c == '>')
                b.append("&gt;");
            else if (c == '&')
                b.append("&amp;");
            else if (c == ' ' && (i == 0 || s.charAt(i - 1) == ' '))
                b.append("&nbsp;");
            else
                b.append(c);
        }
        return b.toString();
    }

    // features, locales, platforms ---------------------------------------------

    /**
     * The features a feature requires, directly or through the features they
     * require, as properties beanId, displayName and active. With
     * returnGroupsWithAllReqdsSelected, a feature all of whose subfeatures are
     * listed is listed too.
     */
    public Properties[] getRequiredFeatures(String productName, String featureId, boolean returnGroupsWithAllReqdsSelected) throws ServiceException {
        ProductTree tree = getProductTree(productName);
        Vector found = new Vector();
        // The features are listed in the order collectRequired finds them; the starting feature is
        // listed only if a chain of requirements leads back to it.
        collectRequired(tree, getBean(productName, featureId), found);
        return featureProperties(tree, found, returnGroupsWithAllReqdsSelected);
    }

    /**
     * The features that require a feature, directly or through features that
     * require it; the flag as for getRequiredFeatures.
     */
    public Properties[] getRequiredByFeatures(String productName, String featureId, boolean returnGroupsWithAllReqdsSelected) throws ServiceException {
        ProductTree tree = getProductTree(productName);
        ProductBean feature = getBean(productName, featureId);
        Vector found = new Vector();
        boolean added = true;
        // The walk repeats until a full pass adds nothing. With C requiring B and B requiring the
        // feature, B is added and then C, in the same pass or the next, and a final pass finds
        // nothing new. The feature itself is skipped.
        while (added) {
            added = false;
            StandardProductTreeIterator it = new StandardProductTreeIterator(tree);
            for (ProductBean b = it.getNext(it.begin()); b != it.end(); b = it.getNext(b)) {
                if (!(b instanceof ProductFeature) || b == feature || found.contains(b))
                    continue;
                SoftwareObjectReference[] required = ((ProductFeature)b).getRequired();
                for (int i = 0; i < required.length; i++) {
                    SoftwareObject r = tree.resolveKey(required[i].getKey());
                    if (r == feature || found.contains(r)) {
                        found.addElement(b);
                        added = true;
                        break;
                    }
                }
            }
        }
        return featureProperties(tree, found, returnGroupsWithAllReqdsSelected);
    }

    private static void collectRequired(ProductTree tree, ProductBean bean, Vector found) {
        // Only software objects have requirements to follow. A requirement that resolves to
        // something other than a feature is neither listed nor followed.
        if (!(bean instanceof GenericSoftwareObject))
            return;
        SoftwareObjectReference[] required = ((GenericSoftwareObject)bean).getRequired();
        for (int i = 0; i < required.length; i++) {
            SoftwareObject r = tree.resolveKey(required[i].getKey());
            // The contains check stops cycles, so features that require each other are listed once
            // each.
            if (r instanceof ProductFeature && !found.contains(r)) {
                found.addElement(r);
                collectRequired(tree, (ProductBean)r, found);
            }
        }
    }

    private static Properties[] featureProperties(ProductTree tree, Vector found, boolean addGroups) {
        if (addGroups) {
            StandardProductTreeIterator it = new StandardProductTreeIterator(tree);
            for (ProductBean b = it.getNext(it.begin()); b != it.end(); b = it.getNext(b)) {
                if (!(b instanceof ProductFeature) || found.contains(b))
                    continue;
                // A feature without subfeatures keeps all false and is not added. For a group G
                // with subfeatures F1 and F2 both listed, G is added; one missing subfeature keeps
                // it out.
                boolean all = false;
                for (Enumeration e = tree.children(b); e.hasMoreElements();) {
                    Object child = e.nextElement();
                    if (child instanceof ProductFeature) {
                        all = found.contains(child);
                        if (!all)
                            break;
                    }
                }
                if (all)
                    found.addElement(b);
            }
        }
        Properties[] result = new Properties[found.size()];
        for (int i = 0; i < result.length; i++) {
            ProductBean b = (ProductBean)found.elementAt(i);
            result[i] = new Properties();
            result[i].put("beanId", b.getBeanId());
            if (b.getDisplayName() != null)
                result[i].put("displayName", b.getDisplayName());
            // "active" is a Boolean object, not a string, unlike the other values.
            result[i].put("active", Boolean.valueOf(b.isActive()));
        }
        return result;
    }

    public String[] getProductLocales(String productName) throws ServiceException {
        ProductTree tree = getProductTree(productName);
        Vector locales = new Vector();
        StandardProductTreeIterator it = new StandardProductTreeIterator(tree);
        for (ProductBean b = it.getNext(it.begin()); b != it.end(); b = it.getNext(b)) {
            if (b instanceof GenericSoftwareObject) {
                String locale = ((GenericSoftwareObject)b).getLocale();
                // Distinct locales in walk order; software objects without a locale add nothing.
                if (locale != null && !locales.contains(locale))
                    locales.addElement(locale);
            }
        }
        String[] result = new String[locales.size()];
        locales.copyInto(result);
        return result;
    }

    public String[] getProductPlatforms(String productName) throws ServiceException {
        ProductTree tree = getProductTree(productName);
        Vector platforms = new Vector();
        StandardProductTreeIterator it = new StandardProductTreeIterator(tree);
        for (ProductBean b = it.getNext(it.begin()); b != it.end(); b = it.getNext(b)) {
            if (b instanceof GenericSoftwareObject) {
                Platform[] p = ((GenericSoftwareObject)b).getPlatforms();
                for (int i = 0; p != null && i < p.length; i++) {
                    // Platforms are kept as their toString forms, without duplicates and in walk
                    // order; null entries are skipped.
                    if (p[i] != null && !platforms.contains(p[i].toString()))
                        platforms.addElement(p[i].toString());
                }
            }
        }
        String[] result = new String[platforms.size()];
        platforms.copyInto(result);
        return result;
    }

    // assemblies -----------------------------------------------------------------

    private RequiredAssembly[] toArray(ArrayList list) {
        RequiredAssembly[] result = new RequiredAssembly[list.size()];
        list.toArray(result);
        return result;
    }

    public RequiredAssembly[] getAllAssembliesNoFilters(String productName) throws ServiceException {
        // Inactive assemblies are included as well.
        return toArray(ProductServiceUtils.getRequiredAssemblies(getProductTree(productName)));
    }

    /**
     * The active required assemblies of the tree.
     */
    public RequiredAssembly[] getAllAssemblies(String productName) throws ServiceException {
        ArrayList all = ProductServiceUtils.getRequiredAssemblies(getProductTree(productName));
        ArrayList active = new ArrayList();
        for (int i = 0; i < all.size(); i++) {
            if (((RequiredAssembly)all.get(i)).isActive())
                active.add(all.get(i));
        }
        return toArray(active);
    }

    /**
     * The active required assemblies held by the software objects an install
     * takes, in install order.
     */
    public RequiredAssembly[] getRequiredAssemblies(String productName) throws ServiceException {
        ProductTree tree = getProductTree(productName);
        Vector sequence = tree.getRoot() != null ? InstallSequence.compute(tree, tree.getRoot(), false) : new Vector();
        RequiredAssembly[] all = getAllAssemblies(productName);
        ArrayList required = new ArrayList();
        for (int i = 0; i < all.length; i++) {
            // An assembly counts when its parent in the tree is in the install sequence, so
            // assemblies of unselected objects are left out.
            if (sequence.contains(tree.getParent(all[i])))
                required.add(all[i]);
        }
        // Sorted by ProductServiceUtils into install order, which installProduct follows.
        return ProductServiceUtils.sortAssemblies(toArray(required), ProductServiceUtils.INSTALL_ORDER);
    }

    public RequiredAssembly[] getVisibleAssemblies(String productName) throws ServiceException {
        // The visible assemblies keep the install order.
        RequiredAssembly[] required = getRequiredAssemblies(productName);
        ArrayList visible = new ArrayList();
        for (int i = 0; i < required.length; i++) {
            if (required[i].isVisible())
                visible.add(required[i]);
        }
        return toArray(visible);
    }

    /**
     * The required assemblies of the default product definition that the
     * registry knows as installed.
     */
    public RequiredAssembly[] getInstalledAssemblies() throws ServiceException {
        // The default product definition is always used.
        RequiredAssembly[] all = getAllAssemblies(DEFAULT_PRODUCT_SOURCE);
        ArrayList installed = new ArrayList();
        for (int i = 0; i < all.length; i++) {
            if (ProductServiceUtils.isAssemblyInstalled(all[i], getServices()))
                installed.add(all[i]);
        }
        return toArray(installed);
    }

    /**
     * The active required assemblies, in uninstall order, that are installed
     * and that no installed software object outside the product requires (the
     * registry keeps who requires what): those an uninstall of the product
     * removes.
     */
    public RequiredAssemblySource[] getAllAssembliesToUninstall(String productName) throws ServiceException {
        ProductTree tree = getProductTree(productName);
        // Unlike getRequiredAssemblies, every active assembly is considered, selected or not, in
        // uninstall order.
        RequiredAssembly[] ordered = ProductServiceUtils.sortAssemblies(getAllAssemblies(productName), ProductServiceUtils.UNINSTALL_ORDER);
        Vector sources = new Vector();
        for (int i = 0; i < ordered.length; i++) {
            SoftwareObject installed = ProductServiceUtils.locateApplicableInstalledInstance(ordered[i], getServices(), ordered[i]);
            if (installed != null && !isRequiredOutside(tree, installed))
                sources.addElement(new RequiredAssemblySource(ordered[i]));
        }
        RequiredAssemblySource[] result = new RequiredAssemblySource[sources.size()];
        sources.copyInto(result);
        return result;
    }

    /**
     * Whether an installed software object that the registry records as
     * requiring an installed assembly is not one of the tree (UID and install
     * location).
     */
    private boolean isRequiredOutside(ProductTree tree, SoftwareObject assembly) throws ServiceException {
        // The registry service is looked up directly. Each dependent is searched for in the tree
        // by UID and install location, and the first one not found there keeps the assembly. For
        // example, a dependent X at /opt/other is outside a tree whose X is at /opt/app.
        SoftwareObject[] dependents = ((RegistryService)getServices().getService("registryService")).getDependentSoftwareObjects(assembly.getKey());
        for (int i = 0; i < dependents.length; i++) {
            boolean inTree = false;
            StandardProductTreeIterator it = new StandardProductTreeIterator(tree);
            for (ProductBean b = it.getNext(it.begin()); !inTree && b != it.end(); b = it.getNext(b)) {
                inTree = b instanceof SoftwareObject && dependents[i].getKey().getUID().equals(((SoftwareObject)b).getKey().getUID())
                    && CoreFileUtils.comparePaths(dependents[i].getInstallLocation(), tree.getInstallLocation(b));
            }
            if (!inTree)
                return true;
        }
        return false;
    }

    /**
     * Installs a required assembly through the product service of its install
     * data (ProductServiceUtils.getRequiredAssemblySource), at the location
     * the assembly asks for, unless an applicable instance is installed
     * already. The software object holding the requirement then requires the
     * installed instance, so that the registry sees the assembly shared by
     * every product that records such a requirement.
     */
    private void installAssembly(RequiredAssembly ra, AsynchronousOperation operation, Support support) throws ServiceException {
        // An applicable instance that is already installed is reused rather than installed again.
        SoftwareObject installed = ProductServiceUtils.locateApplicableInstalledInstance(ra, getServices(), ra);
        if (installed == null) {
            String source = ProductServiceUtils.getRequiredAssemblySource(ra, getServices());
            GenericProductService assembly = (GenericProductService)ProductServiceUtils.getAssemblyProductService(getServices(), source);
            // The location the assembly asks for is set before its installer runs.
            ProductServiceUtils.updateInstallLocation(ra, getServices());
            // its progress is not counted in the product's
            support.errors += assembly.installProduct(DEFAULT_PRODUCT_SOURCE, operation, 0, 1).intValue();
            // Looked up again after the install; it stays null when the install did not record an
            // applicable instance, and then no requirement is added.
            installed = ProductServiceUtils.locateApplicableInstalledInstance(ra, getServices(), ra);
        }
        ProductBean owner = ra.getProductTree().getParent(ra);
        // The owner requires the instance actually installed, so the registry's dependents of that
        // instance include this product.
        if (installed != null && owner instanceof GenericSoftwareObject)
            ((GenericSoftwareObject)owner).addRequired(new SoftwareObjectReference(installed));
    }

    /**
     * Uninstalls a required assembly whose installed instance nothing in the
     * registry requires any more, through the product service of its install
     * data; its tree is given the location and the install status the
     * registry keeps, so that an instance another run installed goes too.
     * Without install data the assembly is left, with a warning.
     */
    private void uninstallAssembly(RequiredAssembly ra, AsynchronousOperation operation, Support support, RegistryService registry) throws ServiceException {
        SoftwareObject installed = ProductServiceUtils.locateApplicableInstalledInstance(ra, getServices(), ra);
        // An instance that is not found, or that any record still depends on, is left installed.
        if (installed == null || registry.getDependentSoftwareObjects(installed.getKey()).length > 0)
            return;
        String source = ProductServiceUtils.getRequiredAssemblySource(ra, getServices());
        if (source == null) {
            support.logEvent(ra, "wrn", "required assembly " + ra.getUID() + " " + ra.getVersion() + " is left installed: the uninstall holds no install data of it");
            return;
        }
        GenericProductService assembly = (GenericProductService)ProductServiceUtils.getAssemblyProductService(getServices(), source);
        // The setter reads the assembly's tree first, so the location applies to the tree that is
        // uninstalled below.
        assembly.setProductBeanProperty(DEFAULT_PRODUCT_SOURCE, null, "installLocation", installed.getInstallLocation());
        ProductTree tree = assembly.getProductTree(DEFAULT_PRODUCT_SOURCE);
        StandardProductTreeIterator it = new StandardProductTreeIterator(tree);
        for (ProductBean b = it.getNext(it.begin()); b != it.end(); b = it.getNext(b)) {
            if (!(b instanceof GenericSoftwareObject) || ((GenericSoftwareObject)b).getKey().getUID() == null)
                continue;
            GenericSoftwareObject so = (GenericSoftwareObject)b;
            SoftwareObject[] records = registry.getSoftwareObjects(so.getKey().getUID());
            for (int i = 0; i < records.length; i++) {
                // Records matching by key and location give their instance number and install
                // status to the tree's beans, so chooseForUninstall finds them installed even when
                // another run installed them.
                if (records[i].getKey().equals(so.getKey()) && CoreFileUtils.comparePaths(records[i].getInstallLocation(), tree.getInstallLocation(so))) {
                    so.getKey().setInstance(records[i].getKey().getInstance());
                    so.setInstallStatus(records[i].getInstallStatus());
                }
            }
        }
        assembly.uninstallProduct(DEFAULT_PRODUCT_SOURCE, operation);
    }

    /**
     * No assembly check is kept: nothing holds the uninstall back.
     */
    public boolean runUninstallAssemblyCheck() throws ServiceException {
        // Always true.
        return true;
    }

    /**
     * Reads where the uninstaller of an installed software object is from its
     * registry record.
     */
    public UninstallerInfo downloadUninstaller(SoftwareObjectKey key) throws ServiceException {
        // Without a registry there is no record to read, so 305 is thrown.
        RegistryService registry = getRegistryService();
        if (registry == null)
            throw new ServiceException(305, "no registry service to find the uninstaller of " + key);
        SoftwareObject[] installed = registry.getSoftwareObjects(key.getUID());
        for (int i = 0; i < installed.length; i++) {
            // The first record equal to the key, instance included, that has an uninstaller value
            // is used; when none has one, 305 is thrown below.
            if (installed[i].getKey().equalsWithInstance(key) && installed[i].getUninstaller() != null) {
                UninstallerInfo info = new UninstallerInfo();
                info.decodeRegistryValue(installed[i].getUninstaller());
                // The record's install location is added, so that an uninstaller folder stored
                // relative to the product's location can be resolved.
                info.setProductInstallLocation(installed[i].getInstallLocation());
                return info;
            }
        }
        throw new ServiceException(305, "no uninstaller registered for " + key);
    }

    // persisted variables ---------------------------------------------------------

    public ISVariable createLocalPersistedVariable(String productName) throws ServiceException {
        // All three persisted-variable methods throw 305.
        throw new ServiceException(305, "persisted variables are not available: the registry service does not keep them");
    }

    public ISVariable getLocalPersistedVariable(String productName) throws ServiceException {
        throw new ServiceException(305, "persisted variables are not available: the registry service does not keep them");
    }

    public void initializeGlobalVariables() throws ServiceException {
        throw new ServiceException(305, "persisted variables are not available: the registry service does not keep them");
    }
}
