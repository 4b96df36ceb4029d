package com.installshield.product.service.product;

import com.installshield.boot.CoreFileUtils;
import com.installshield.boot.SetupCache;
import com.installshield.product.DynamicProductReference;
import com.installshield.product.GenericSoftwareObject;
import com.installshield.product.Product;
import com.installshield.product.ProductBean;
import com.installshield.product.ProductException;
import com.installshield.product.ProductTree;
import com.installshield.product.ProductTreeIterator;
import com.installshield.product.ProductTreeIteratorFactory;
import com.installshield.product.RequiredAssembly;
import com.installshield.product.SoftwareObject;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.product.StandardProductTreeIterator;
import com.installshield.product.iterators.ConditionalProductTreeIterator;
import com.installshield.product.service.registry.RegistryService;
import com.installshield.qjml.QJML;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.OperationRejectedException;
import com.installshield.util.StringUtils;
import com.installshield.util.sort.ObjectCompare;
import com.installshield.util.sort.SortUtils;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;
import com.installshield.wizard.service.WizardServicesImpl;
import com.installshield.wizard.service.file.FileService;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Stack;
import java.util.Vector;

public class ProductServiceUtils {
    public static final String RESOURCE_OVERRIDE = "_ISMP_SUITE_OVERRIDE";
    
    public static int INSTALL_ORDER = 1;
    public static int UNINSTALL_ORDER = 2;
    
    /**
     * locate the cached install data file of an assembly, without verifying its contents.
     */
    public static String determineUnverifiedAssemblySource(RequiredAssembly ra) {
	String source = null;
	
	// see if the assembly data is in SetupCache.
	SetupCache cache = SetupCache.getSetupCache();
	String uid = ra.getKey().getUID();
	String version = ra.getKey().getVersion().toString();
	
	if (cache.isInstallDataAvailable(uid, version)) {
		// see if the data exists as a file.
		String fullPath = cache.getInstallDataFileName(uid, version);
		File f = new File(fullPath);
		// Only an existing regular file counts; a cache entry pointing to a directory or a missing
		// file gives null.
		if (f.isFile() && f.exists()) {
			source = f.getAbsolutePath();
		}
	}
	return source;
    }
    
    /**
     * given a list of products and required assemblies, remove duplicates (same UID
     * and install location). A product replaces a required assembly with the same key.
     */
    public static Object[] filterProductAndAssemblyList(Object[] productAndAssemblyList, WizardServices services) throws ServiceException {

	Hashtable keySet = new Hashtable();
	Hashtable fullSet = new Hashtable();
	Vector keyVector = new Vector();

	for (int i = 0; productAndAssemblyList != null && i < productAndAssemblyList.length; i++) {
		Object p = productAndAssemblyList[i];
		if (p != null) {
			ObjectFilterKey key = createFilterKey(p, services);
			// Objects whose UID or location is null or blank get no key and are left out of the
			// result.
			if (key != null) {
				// The filter key pairs UID with install location, so one UID at two locations
				// gives two entries. On a repeat key the first object's slot in keyVector is kept,
				// and only a Product replacing a RequiredAssembly swaps the stored object.
				if (keyVector.contains(key)) {
					// don't want to add the same assembly twice.
					// but we should (potentially) replace the assembly requires with an actual Product.					
					if (p instanceof Product && fullSet.get(key) instanceof RequiredAssembly) {
						fullSet.put(key, p);
					}
				} else  { 
					boolean toAdd = false;
					String objectUid = obtainUUID(p);

					// keySet is keyed on UID alone. A required assembly whose UID was already
					// accepted at another location is dropped when it may be installed anywhere,
					// and kept otherwise.
					if (p instanceof RequiredAssembly && keySet.containsKey(objectUid)) {
						RequiredAssembly ra = (RequiredAssembly) p;
						// a UID already seen is only added again if the assembly is not applied anywhere
						toAdd = ra.isUseInstalledAnywhere() == false;
					} else {
						toAdd = true;
					}

					if (toAdd) {
						keySet.put(objectUid, "");
						keyVector.addElement(key);
						fullSet.put(key, p);
					}
				}
			} else if (System.getProperty("is.debug") != null) {
				System.out.println("filter key not found for object: " + p);
			}
		}
	}

	// Output order follows keyVector, the order each key was first accepted, even when the stored
	// object was later replaced by a Product.
	Object[] filteredList = new Object[keyVector.size()];
	for (int i = 0; i < keyVector.size(); i++) {
		ObjectFilterKey key = (ObjectFilterKey) keyVector.elementAt(i);
		filteredList[i] = fullSet.get(key);
	}
	return filteredList;
    }

    /**
     * calculate the install location for a required assembly.
     */
    public static String getAssemblyInstallLocation(WizardServices services, RequiredAssembly ra) throws ServiceException {
	// get the resolved location
	String assemblyLocation = services.resolveString(ra.getLocation());

	String assemblyInstallLocation;
	// An empty or null resolved location means no override was given, so the assembly tree's own
	// install location is used.
	if (assemblyLocation != null && !assemblyLocation.equals("")) {
		if (ra.isUseInstalledAnywhere()) {
			// if an installed instance with a version not newer than the assembly exists,
			// the location is taken from the assembly product tree; otherwise it is
			// calculated from the parent install location.
			boolean selectParentLocation = false;

			RegistryService registry = (RegistryService) services.getService("registryService");
			SoftwareObject[] installedApps = registry.getSoftwareObjects(ra.getKey().getUID());
			// The loop stops at the first matching instance. A comparison that is rejected is
			// logged and that instance is skipped.
			for (int j = 0; !selectParentLocation && j < installedApps.length; j++) {
				try {
					// Only a registered instance at the same or an older version than the assembly
					// selects the location from the assembly's product tree; newer or absent
					// instances fall through to a location under the parent.
					selectParentLocation = installedApps[j].getKey().compareTo(ra.getKey()) <= 0;
				} catch (OperationRejectedException e) {
					services.logEvent(ra, "err", e);
				}
			}

			if (selectParentLocation) {
				// get the old install location, where the assembly is.
				assemblyInstallLocation = getInstallLocationFromProductTree(ra, services);
			} else {
				assemblyInstallLocation = createAssemblyInstallLocation(ra, services);
			}
		} else {
			assemblyInstallLocation = createAssemblyInstallLocation(ra, services);
		}
	} else {
		// no location override was specified; grab the install location property
		// from the assembly product tree.
		assemblyInstallLocation = getInstallLocationFromProductTree(ra, services);
	}
	return assemblyInstallLocation;
    }

    /**
     * obtain a ProductService for a child assembly.
     */
    public static ProductService getAssemblyProductService(WizardServices services, String assemblySource) throws ServiceException {
	WizardServices assemblyServices = services.getWizardServices(assemblySource);
	ProductService assemblyProductService = (ProductService) assemblyServices.getService("productService");

	// Callers cast to GenericProductService, so any other implementation is refused here with code
	// 315.
	if (!(assemblyProductService instanceof GenericProductService)) {
		throw new ServiceException(315, "unexpected product service type " + assemblyProductService.getClass());
	}
	return assemblyProductService;
    }

    /**
     * obtain the product tree for a specified assembly.
     */
    public static ProductTree getAssemblyProductTree(WizardServices services, RequiredAssembly ra) throws ServiceException {
	ProductTree assemblyProductTree = null;

	String assemblySource = getRequiredAssemblySource(ra, services);
	// A null or empty source yields a null tree rather than an exception.
	if (assemblySource != null && !assemblySource.equals("")) {
	    assemblyProductTree = loadAssemblyProductTree(services, assemblySource);
	}
	return assemblyProductTree;
    }

    /**
     * obtain a required assembly's install location from the assembly's product
     * tree. Falls back to the assembly's resolved location if no assembly source exists.
     */
    private static String getInstallLocationFromProductTree(RequiredAssembly ra, WizardServices services) throws ServiceException {
	String defaultLocation = services.resolveString(ra.getLocation());
	String requiredAssemblySource = getRequiredAssemblySource(ra, services);
	// Without a cached assembly source the resolved location is returned as it stands, which may
	// be null or empty.
	if (requiredAssemblySource != null && !requiredAssemblySource.equals("")) {
	    ProductService assemblyProductService = getAssemblyProductService(services, requiredAssemblySource);

	    // grab the "absoluteInstallLocation" property
	    if (assemblyProductService != null) {
		// This replaces the fallback even if the property comes back null.
		defaultLocation = (String) assemblyProductService.getProductBeanProperty("/product.xml", null, "absoluteInstallLocation");
	    }
	}
	return defaultLocation;
    }

    /**
     * obtain an assembly-relative install location, based on an assembly's location and
     * the product tree containing the required assembly.
     */
    private static String createAssemblyInstallLocation(RequiredAssembly ra, WizardServices services) throws ServiceException {
	// get the new (resolved) assembly location
	String assemblyLocation = services.resolveString(ra.getLocation());

	ProductTree containingProductTree = ra.getProductTree();
	// The assembly location is resolved relative to its parent bean's install location in the
	// containing tree.
	String relLocation = containingProductTree.getInstallLocation(containingProductTree.getParent(ra));
	return CoreFileUtils.createFileName(services.resolveString(relLocation),assemblyLocation);
    }

    /**
     * build the filter key (UID and install location) for a product or required assembly.
     */
    private static ObjectFilterKey createFilterKey(Object o, WizardServices services) throws ServiceException {
	ObjectFilterKey filterKey = null;
	String metadataUid = null;
	String metadataLocation = null;

	if (o instanceof Product) {
		Product p = (Product) o;
		metadataUid = p.getKey().getUID();
		metadataLocation = p.getProductTree().getInstallLocation(p);
	} else if (o instanceof RequiredAssembly) {
		RequiredAssembly ra = (RequiredAssembly) o;
		metadataUid = ra.getUID();
		metadataLocation = getAssemblyInstallLocation(services, ra);
	} else {
		// Anything other than a Product or RequiredAssembly ends the whole filtering call with an
		// unchecked exception.
		throw new IllegalArgumentException("unexpected class type: " + o.getClass().getName());
	}

	if (metadataUid != null && metadataUid.trim().length() > 0
		&& metadataLocation != null && metadataLocation.trim().length() > 0) {
		filterKey = new ObjectFilterKey(metadataUid, metadataLocation);
	}
	return filterKey;
    }

    /**
     * obtain the key name that will be used to store the override path.
     */
    private static String createOverridePathKey(String resourcePath) {
	// Each product name gets its own stored override entry, keyed by the prefix followed by the
	// name.
	return RESOURCE_OVERRIDE + resourcePath;
    }

    /**
     * collect all required assemblies of a product tree.
     */
    public static ArrayList getRequiredAssemblies(ProductTree pt) {
	ArrayList assemblies = new ArrayList();

	ProductTreeIterator i = ProductTreeIteratorFactory.createStandardAssemblyIterator(pt);
	ProductBean b = i.getNext(i.begin());
	// The iterator starts after begin() and stops at end() or null; every bean it returns is cast
	// to RequiredAssembly.
	for (; b != null && b != i.end(); b = i.getNext(b)) {
		RequiredAssembly ra = (RequiredAssembly) b;
		assemblies.add(ra);
	}
	return assemblies;
    }

    /**
     * determine the location of an assembly (if one exists) based on the required
     * assembly info.
     */
    public static String getRequiredAssemblySource(RequiredAssembly ra, WizardServices services) throws ServiceException {
	String requiredAssemblySource = null;

	// do a cache lookup on ra first.
	String source = determineUnverifiedAssemblySource(ra);
	if (source != null) {
		File f = new File(source);
		// make sure it's in a different home location, and that its root key matches.
		String currentHome = services.getHome();
		// A cached source under the current home is ignored. So is one whose root key differs from
		// the required key, so a stale cache entry with the same UID but another version yields
		// null.
		if (currentHome != null && !CoreFileUtils.comparePaths(currentHome, f.getAbsolutePath())) {
			ProductTree pt = loadAssemblyProductTree(services, f.getAbsolutePath());
			GenericSoftwareObject so = (GenericSoftwareObject) pt.getRoot();
			if (so.getKey().equals(ra.getKey())) {
				requiredAssemblySource = f.getAbsolutePath();
			}
		}
	}
	return requiredAssemblySource;
    }

    /**
     * figure out if an assembly is installed.
     */
    public static boolean isAssemblyInstalled(RequiredAssembly ra, WizardServices services) throws ServiceException {
	// The required assembly itself serves as the event source for logged lookup errors.
	return locateApplicableInstalledInstance(ra, services, ra) != null;
    }

    /**
     * check whether a directory is writable, by creating any missing directories
     * and removing them again.
     */
    private static boolean isDirectoryWritable(FileService fileService, String dir) {
	// assume false
	boolean writable = false;

	try {
	    // if the destination exists but isn't writable, we can bail right away...
	    if (fileService.fileExists(dir) && !fileService.isDirectoryWritable(dir)) {
		return writable;
	    }

	    // see if the file can be created. keep track of where we were so we can clean up.
	    Stack createdResources = new Stack();
	    
	    // loop upwards until we reach a file that exists.
	    String oldDir = dir;
	    
	    // Walks up to the nearest existing ancestor, pushing each missing path, so the stack pops
	    // them top-down for creation.
	    while (oldDir != null && !fileService.fileExists(oldDir)) {
		createdResources.push(oldDir);
		oldDir = fileService.getParent(oldDir);
	    }

	    // now, loop through the non-existing file names in creation order and create
	    // the dirs.
	    Vector folders = new Vector();
	    
	    while (!createdResources.isEmpty()) {
		String folder = (String) createdResources.pop();
		fileService.createDirectory(folder);
		folders.addElement(folder);
	    }

	    // now, remove all dirs we created, in reverse order.
	    for (int i = folders.size() - 1; i >= 0; i--) {
		fileService.deleteDirectory((String) folders.elementAt(i));  
	    }

	    // all went well; return true.
	    writable = true;	    
	} catch (Exception e) {
	    // it's failed, but we don't need to see the exception.
	}
	return writable;
    }

    /**
     * obtain the ProductTree for the specified assembly.
     */
    private static ProductTree loadAssemblyProductTree(WizardServices services, String assemblySource) throws ServiceException {
	ProductService assemblyProductService = getAssemblyProductService(services, assemblySource);
	if (!(assemblyProductService instanceof GenericProductService)) {
		throw new ServiceException(315, "unexpected product service type " + assemblyProductService.getClass());
	}

	return ((GenericProductService) assemblyProductService).getProductTree("/product.xml");
    }

    /**
     * read a ProductTree from the specified resource.
     */
    public static ProductTree loadProductTreeFromSource(String source, WizardServices services, boolean useOverride) throws IOException {
	WizardServicesImpl si = (WizardServicesImpl) services;
	URL rawSource = si.getResource(source, !useOverride);
	if (rawSource != null) {
		return (ProductTree) QJML.read(rawSource, ProductTree.class);
	} else {
		// A missing resource is an IOException, never a null tree.
		throw new IOException("could not locate base product resource");
	}
    }

    /**
     * locate an installed instance, if it exists.
     */
    public static SoftwareObject locateApplicableInstalledInstance(RequiredAssembly ra, WizardServices services, Object eventSource) throws ServiceException {
	// assume the assembly is not installed...
	boolean installed = false;

	// assume the instance cannot be found...
	SoftwareObject installedInstance = null;

	// two conditions must be met: there must exist an installed instance of the assembly, *AND*
	// its version must exceed or equal the version of the required assembly.
	RegistryService registry = (RegistryService) services.getService("registryService");
	SoftwareObject[] installedApps = registry.getSoftwareObjects(ra.getKey().getUID());

	// obtain the pre-calculated assembly install location
	String raInstallLocation = getAssemblyInstallLocation(services, ra);

	// Stops at the first instance that is the same or a newer version and, unless install-anywhere
	// is set, sits at the computed location. Exceptions for one instance are logged and the search
	// goes on.
	for (int i = 0; !installed && i < installedApps.length; i++) {
		try {
			// allow installs of newer versions
			installed = installedApps[i].getKey().compareTo(ra.getKey()) >= 0;
			if (installed) {
				// the location check is skipped for assemblies that may be installed anywhere
				if (!ra.isUseInstalledAnywhere()) {
					installed = CoreFileUtils.comparePaths(installedApps[i].getInstallLocation(), raInstallLocation);
				}
				// we have an installed instance. store it and get out of the loop
				if (installed) {
					installedInstance = installedApps[i];
				}
			}
		} catch (Exception e) {
			services.logEvent(eventSource, "err", e);
		}
	}
	return installedInstance;
    }
    
    /**
     * given an object of type RequiredAssembly or RequiredAssemblySource, return the
     * RequiredAssembly instance. 
     */
    private static Object obtainOrderedItem(Object o) {
	Object item = o;
	// Other objects pass through unchanged.
	if (o instanceof RequiredAssemblySource) {
		item = ((RequiredAssemblySource) o).getRequiredAssembly();
	}
	return item;
    }

    /**
     * given an Object (of type Product or RequiredAssembly), return its UID.
     */
    private static String obtainUUID(Object o) {
	String uuid = null;
	if (o instanceof Product) {
		uuid = ((Product) o).getKey().getUID();
	} else {
		// Anything that is not a Product is cast to RequiredAssembly.
		uuid = ((RequiredAssembly) o).getUID();
	}
	return uuid;
    }

    /**
     * obtain the UninstallerInfo for a specified uninstaller.
     */
    public static UninstallerInfo obtainUninstallerInfo(SoftwareObjectKey key, WizardServices services) throws ServiceException {
	ProductService productService = (ProductService) services.getService("productService");
	if (!(productService instanceof GenericProductService)) {
		throw new ServiceException(315, "unexpected product service type " + productService.getClass());
	}
	return ((GenericProductService) productService).downloadUninstaller(key);
    }

    public static void overrideProductTree(String productName, ProductTree pt, WizardServices services) throws IOException, ServiceException {
	// remove any existing product override for this name.
	removeExistingOverridePath(productName, services);
	
	// create a new product tree override file.
	String tempDir = CoreFileUtils.createTempDir();
	// trim off a leading path separator, so we can update the resource.
	String relativeName = productName;
	// Only the first character is stripped, so "/a/product.xml" becomes "a/product.xml" under the
	// temp dir.
	if (productName.startsWith("\\") || relativeName.startsWith("/")) {
		relativeName = relativeName.substring(1);
	}	
	// write the new product tree file
	QJML.write(pt, ProductTree.class, CoreFileUtils.createFileName(tempDir, relativeName));
	// store the override path.
	storeOverridePath(productName, tempDir, services);
	// refresh the resource.
	refreshProductTree(productName, services);
    }
    
    /**
     * read component definitions from dynamic products defined within the current
     * file layout.
     */
    public static DynamicProductReference[] readProductRefs(Object eventSource, WizardServices services) throws ServiceException {
	Vector productRefs = new Vector();
	ProductService productService = (ProductService) services.getService("productService");

	// get all references from the root product
	String[] names = new String[] {"beanId","installer","active","uUID","version","enabled"};
	Properties[] rootRefs = productService.getProductBeanChildren("/product.xml",null,names,null);

	ProductTreeSource pts = new ProductTreeSource(services);

	for (int i = 0; i < rootRefs.length; i++) {
	    Boolean enabledObj = (Boolean)rootRefs[i].get("enabled");
	    // A ref without an "enabled" entry would fail on the unboxing here, since the value is
	    // read as a Boolean with no null check.
	    if (enabledObj.booleanValue()) {
		// obtain the installer information. this will allow us to load the product.xml
		// file straight from disk.
		String installerPath = (String) rootRefs[i].get("installer");
		if (installerPath != null) {
		    ProductTree sourceTree = pts.getProductTree(installerPath,"/product.xml");

		    // extract the product's displayName, so we have something concrete to display.
		    StandardProductTreeIterator standardIterator = new StandardProductTreeIterator(sourceTree.getRoot());
		    ProductTreeIterator it = new ConditionalProductTreeIterator(standardIterator);
		    ProductBean firstBean = it.getNext(it.begin());
		    // Only refs whose first conditional bean is a Product are listed; a failed displayName
		    // lookup is logged and the ref omitted.
		    if (firstBean != null && firstBean instanceof Product) {
			// we've got a document root w/a product in it. now grab the displayName.
			try {
			    ProductService ps = (ProductService) services.getWizardServices(installerPath).getService("productService");
			    String displayName = (String) ps.getProductBeanProperty("/product.xml",null,"displayName");	
			    rootRefs[i].put("displayName",displayName);
			    productRefs.addElement(rootRefs[i]);
			} catch (ServiceException e) {
			    services.logEvent(eventSource, "err",e);
			}
		    }
		} else {
		    // something went wrong here...
		    services.logEvent(eventSource, "wrn", "Could not find property \"installer\" in bean " + rootRefs[i].get("beanId") + " -- unable to display product reference");
		}
	    }
	}

	// create a new DynamicProductReference[] with the information.
	DynamicProductReference[] productReferences = new DynamicProductReference[productRefs.size()];
	for (int i = 0; i < productReferences.length; i++) {
	    Properties props = (Properties) productRefs.elementAt(i);
	    productReferences[i] = new DynamicProductReference();
	    // initialize its properties.
	    productReferences[i].setBeanId(props.getProperty("beanId",""));
	    productReferences[i].setDisplayName(props.getProperty("displayName",""));
	    productReferences[i].setInstaller(props.getProperty("installer",""));
	    productReferences[i].setUUID(props.getProperty("uUID",""));
	    productReferences[i].setVersion(props.getProperty("version",""));
	    
	    // and its boolean value.
	    try {
		// A missing or non-Boolean "active" value is logged and the reference is marked inactive.
		productReferences[i].setActive((Boolean) props.get("active"));
	    } catch (Exception e) {
		productReferences[i].setActive(false);
		services.logEvent(eventSource, "err", e);
	    }
	}

	return productReferences;
    }
    

        /**
     * reload a previously-loaded product tree.
     */
    private static void refreshProductTree(String devicePath, WizardServices services) throws ServiceException {
	ProductService productService = (ProductService) services.getService("productService");
	if (!(productService instanceof GenericProductService)) {
		throw new ServiceException(315, "unexpected product service type " + productService.getClass());
	}
	((GenericProductService)productService).clearProductSource(devicePath);
	// get the root product into service cache.
	productService.getProductTreeRoot(devicePath);
    }
    
    /**
     * remove an existing override for a product tree.
     */
    private static void removeExistingOverridePath(String productName, WizardServices services) {
	String oldPath = (String) services.getValue(createOverridePathKey(productName));
	if (oldPath != null) {
		WizardServicesImpl si = (WizardServicesImpl) services;
		si.removeResourceLocation(oldPath);	
	}
    }
    
    /**
     * remove a product tree override from a previous overrideProductTree call.
     */
    public static void removeProductTreeOverride(String productName, WizardServices services) throws ServiceException {
	// remove any existing product override for this name.
	removeExistingOverridePath(productName, services);
	// refresh the resource.
	refreshProductTree(productName, services);
    }  
    
    /**
     * make sure the specified sequence of assemblies conforms to the required ordering of
     * the specified type.
     */
    public static RequiredAssembly[] sortAssemblies(RequiredAssembly[] p, int type) {
	// convert the available assemblies into RequiredAssemblySources
	RequiredAssemblySource[] sources = new RequiredAssemblySource[p.length];
	for (int i = 0; i < p.length; i++) {
		sources[i] = new RequiredAssemblySource(p[i]);
	}
	return sortAssemblies(sources, type);
    }

    /**
     * sort an array of RequiredAssemblySources by their precedence.
     */
    public static RequiredAssembly[] sortAssemblies(RequiredAssemblySource[] sources, int type) {
	Object[] os = sortByPrecedence(sources, type);
	
	RequiredAssembly[] ordered = new RequiredAssembly[os.length];
	for (int i = 0; i < os.length;  i++) {
		ordered[i] = (RequiredAssembly) os[i];
	}
	return ordered;
    }
    
    /**
     * given a list of objects where each object is of type <code>Product OR
     * RequiredAssembly </code> and a direction to sort -- install ordering, or
     * uninstall ordering -- return an ordered list of objects (also of type <code>Product
     * OR RequiredAssembly </code>).
     */
    public static Object[] sortByPrecedence(Object[] objects, int type) {
	final Precedence p = new Precedence(type);

	// pre-segment the the products into those that have a precedence and ones that
	// don't. this will reduce the array size that get sorted, as well as preserving the
	// original order of elements w/o a precedence.
	Vector usefulObjects = new Vector();
	Vector nonUsefulObjects = new Vector();
	for (int i = 0; i < objects.length; i++) {
		// Objects with a negative precedence skip the sort and keep their input order, appended
		// after every ranked object.
		if (p.getPrecedence(objects[i]) < 0) {
			nonUsefulObjects.addElement(objects[i]);
		} else {
			usefulObjects.addElement(objects[i]);	
		}
	}

	// sort the sources that do have a precedence.
	Object[] sortedSet = new Object[usefulObjects.size()];
	
	usefulObjects.copyInto(sortedSet);
	// The comparator returns 1 when prec1 is lower, so higher precedence values sort first:
	// precedences 3, 7 and 5 come out as 7, 5, 3. Equal precedences compare as 0, and their
	// relative order depends on SortUtils.qsort.
	SortUtils.qsort(sortedSet, new ObjectCompare() {
		public int compareTo(Object o1, Object o2) {
			int result = -1;
			int prec1 = p.getPrecedence(o1);
			int prec2 = p.getPrecedence(o2);
			if (prec1 == prec2) {
				result = 0;
			} else if (prec1 < prec2) {
				result = 1;
			}
			return result;
		}
	});
	
	// create an array of all the "ordered" items -- tack on the sources without a precedence 
	// to the end.
	Object[] ordered = new Object[sortedSet.length + nonUsefulObjects.size()];

	int i;
	int j = 0;
	for (i = 0; i < sortedSet.length; i++) {
	    	// Each RequiredAssemblySource is unwrapped to its RequiredAssembly, so the result
	    	// holds only Product or RequiredAssembly objects, which the casts in sortAssemblies
	    	// and sortProducts rely on.
	    	ordered[j++] = obtainOrderedItem(sortedSet[i]); 
	}

	for (i = 0; i < nonUsefulObjects.size(); i++, j++) {
		ordered[j] = obtainOrderedItem(nonUsefulObjects.elementAt(i));
	}
	
	return ordered;
    }

    /**
     * make sure the specified sequence of products conforms to the required ordering of
     * the specified type.
     */
    public static Product[] sortProducts(Product[] p, int type) {
	Object[] os = sortByPrecedence(p, type);
	
	Product[] orderedProducts = new Product[os.length];
	for (int i = 0; i < os.length; i++) {
		orderedProducts[i] = (Product) os[i];
	}
	return orderedProducts;
    }
    
    /**
     * store the override path for future use.
     */
    private static void storeOverridePath(String productName, String tempDir, WizardServices services) {
	// The stored value, suffix included, is the exact string passed to removeResourceLocation
	// later, so both must stay identical.
	String overridePath = tempDir + "+";

	// prepend the override path to the resource locations.
	WizardServicesImpl si = (WizardServicesImpl) services;
	// Prepending makes this directory take priority over the existing resource locations.
	si.prependResourceLocation(overridePath);
	// store the override path for future use.
	services.setValue(createOverridePathKey(productName), overridePath);
    }

    /**
     * update the specified assembly instance with its actual install location. this value is
     * set based on the assembly's location property and the containing product tree's
     * install location.
     */
    public static void updateInstallLocation(RequiredAssembly ra, WizardServices services) throws ServiceException {
	String assemblySource = getRequiredAssemblySource(ra, services);

	if (assemblySource != null && !assemblySource.equals("")) {
	    ProductService assemblyProductService = getAssemblyProductService(services, assemblySource);
	    // The bean property is written only when the assembly has a location of its own and a
	    // non-empty location results.
	    if (ra.getLocation() != null && !ra.getLocation().equals("")) {
		String assemblyInstallLocation = getAssemblyInstallLocation(services, ra);
		if (assemblyInstallLocation != null && !assemblyInstallLocation.equals("")) {
			assemblyProductService.setProductBeanProperty("/product.xml", null, "installLocation", assemblyInstallLocation);
		}
	    }
	}
    }

    /**
     * validate that a destination is indeed valid and writable.
     */
    public static void validateDestination(WizardServices services, String destination) throws ProductException, ServiceException {
	// validate the installation location, allowing only valid and writable paths to be
	// specified.

	// catch nulls and whitespace
	if (StringUtils.isWhitespace(destination)) {
		String message = LocalizedStringResolver.resolve("com.installshield.product.i18n.ProductResources", "notWritable", new String[] {destination});
		throw new ProductException(200, message);
	}

	// use the file service to scan the installation location.
	FileService fileService = (FileService) services.getService("fileService");

	// Name validation runs before the writability probe, so an invalid name never causes
	// directories to be created.
	fileService.validateFileName(destination);

	if (!isDirectoryWritable(fileService, destination)) {
		String message = LocalizedStringResolver.resolve("com.installshield.product.i18n.ProductResources", "notWritable", new String[] {destination});
		throw new ProductException(200, message);
	}
  }
}
