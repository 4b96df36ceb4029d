package com.installshield.product;

import com.installshield.archive.ArchiveBuilderSupport;
import com.installshield.qjml.PropertyAccessible;
import com.installshield.util.ConditionSet;
import com.installshield.util.OperationRejectedException;
import com.installshield.util.Platform;

import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The top-level implementation of the SoftwareObject interface.
 *
 */
public class GenericSoftwareObject extends ProductBean implements SoftwareObject, PropertyAccessible, Locatable {

private String localizedDisplayName = null;
private SoftwareObjectKey key = new SoftwareObjectKey();
private long built = 0;
private String name = null;
private String description = null;
private String vendor = null;
private String vendorWebsite = null;
private String productNumber = null;
private boolean activeForUninstall = true;
private String installLocation = null;
/**
 * These start empty, not null, so getSources, getRequired and copyFrom can read the length
 * directly. setSources and setCompatibleVersions reject null.
 */
private String[] sources = new String[0];
private RequiredTree required = null;
private SoftwareVersion[] compatibleVersions = new SoftwareVersion[0];
private boolean publiclyShareable = false;
private String uninstaller = null;
private int status = STATUS_UNKNOWN;
private int replaceOption = 0;
private int removeOption = 0;
private int installFailureOption = 3;
private int replaceFailureOption = 1;
private String locale = null; // null by default to signify any locale is acceptable
private Platform[] platforms = new Platform[0];
private ConditionSet conditionSet = new ConditionSet();
/**
 * Duplicates are kept out by addParents through equals, but setParents stores whatever it is
 * given.
 */
private Vector parents = new Vector();
private String conditionOperator = "AND";
/**
 * -1 is the default until set. setIsProduct stores only 0 or 1, and getIsProduct is true only for
 * 1.
 */
private int installType = -1;
/**
 * -1 is the default. getIncludesUninstallerEngine is true only for 1, so both 0 and -1 read as
 * false.
 */
private int uninstallerType = -1;

/** Construct a new instance. */
public GenericSoftwareObject() {
}

/**
 * copyInto throws ArrayStoreException for any element that is not a SoftwareObjectKey. The vector
 * is filled only through addParents and setParents.
 */
private SoftwareObjectKey[] convertToKeyArray(Vector v) {
    SoftwareObjectKey[] keys = new SoftwareObjectKey[v.size()];
    v.copyInto(keys);
    return keys;
}

private Vector convertToVector(Object[] array) {
    Vector v = new Vector(array.length);
    
    for (int i = 0; i < array.length; i++)
        v.addElement(array[i]);
        
    return v;
}

/**
 * Adds a set of parent relationships for this software object.
 *
 * @param parents the set of parent attributes to add for this software object.
 *
 * @return true if any changes were made to the parent relationships
 */
public boolean addParents(SoftwareObjectKey[] parents) {
    // Each key is checked against the growing vector, so a key repeated within the argument is
    // added once.
    boolean modified = false;
    
    for (int i = 0; i < parents.length; i++) {
        SoftwareObjectKey p = parents[i];
        
        if (this.parents.indexOf(p) < 0) {
            this.parents.addElement(p);
            modified = true;
        }
    }
    
    return modified;
}

/**
 * Adds a given software object to the set of required dependencies.
 *
 * @param so the required software object to add.
 */
public void addRequired(GenericSoftwareObject so) {
    // ensure the requirement isn't already present
    Enumeration e = getRequiredTree().children(getRequiredTree().getRoot());
    // Duplicates are detected by key equality. Calling getRequiredTree creates the tree, so this
    // leaves it non-null even when nothing is added.
    while (e.hasMoreElements()) {
        SoftwareObjectReference ref = (SoftwareObjectReference)e.nextElement();
        if (ref.getKey().equals(so.getKey()))
            return;
    }
    
    try {
        // A rejected add is dropped silently here, while the reference overload reports it as
        // false.
        getRequiredTree().add(getRequiredTree().getRoot(), new SoftwareObjectReference(so));
    } catch (OperationRejectedException e2) {
        // ignore
    }
}

/**
 * Adds a given software object reference to the set of required dependencies.
 *
 * @param ref the required software object reference to add.
 *
 * @return true if the reference was added.
 */
public boolean addRequired(SoftwareObjectReference ref) {
    // ignore if the requirement is already present
    Enumeration e = getRequiredTree().children(getRequiredTree().getRoot());
    // This returns false both for a key already present and for a rejected add.
    while (e.hasMoreElements()) {
        SoftwareObjectReference r = (SoftwareObjectReference)e.nextElement();

		// don't add if same software object
        if (r.getKey().equals(ref.getKey()))
            return false;
    }
    
    try {
        getRequiredTree().add(getRequiredTree().getRoot(), ref);
    } catch (OperationRejectedException e2) {
        return false;
    }
    
	return true;
}

/**
 * Adds a given set of software object references to the set of required dependencies.
 *
 * @param refs the required software object references to add.
 *
 * @return true if any changes were made to the product dependencies
 */
public boolean addRequired(SoftwareObjectReference[] refs) {
    // Every element is tried with no early exit, so one failure does not stop the later ones.
    boolean modified = false;
    
    for (int i = 0; i < refs.length; i++)
        if (addRequired(refs[i]))
			modified = true;

	return modified;
}

/**
 * Build the bean.  Any extra support rules should be added here.  All support
 * rules must be added in the build() method unless otherwise indicated.  The build
 * may be processed asynchronously, so a rule may be added but processing has not
 * necessarily occurred.
 *
 * @param support the interface via which additional support files may be added during
 *				the build process.
 */
public void build(ArchiveBuilderSupport support) {
	// The value is milliseconds since the epoch, and getDateBuilt turns it back into a Date.
	built = System.currentTimeMillis();
}

/**
 * Build the available set of configurable categories for
 * this product bean.  The Dictionary keys are typically
 * Strings in a dot-separated category path notation.
 * Example:  <code>"JRE.VM.JIT"</code>
 *
 * @return a Dictionary containing category names.  Each key
 *		in the Dictionary is a category name.
 */
public Dictionary buildCategories() {
    // Condition categories are merged into the inherited ones as keys mapped to "". A key already
    // present keeps its key, with the value set to "".
    Dictionary d = super.buildCategories();
    
    Enumeration e = conditionNames();
    while (e.hasMoreElements()) {
        // This cast assumes every entry is a ProductBeanCondition, as putCondition guarantees.
        // Entries added through getConditionSet are not checked.
        ProductBeanCondition c = getCondition((String)e.nextElement());
        Dictionary d2 = c.buildCategories();
        Enumeration e2 = d2.keys();
        while (e2.hasMoreElements())
            d.put(e2.nextElement(), "");
    }
    
    return d;
}

/**
 * Get a listing of the names of all the conditions in this software object.
 *
 * @return an enumeration containing the name of every condition.
 */
public Enumeration conditionNames() {
    return conditionSet.names();
}

/**
 * Returns true if the condition set is met.
 *
 * @return true if the condition set is met.
 *
 * @see com.installshield.util.ConditionSet#isMet
 */
public boolean conditionsMet() {
    return conditionSet.isMet();
}

/**
 * Copies the properties of the given software object into this one.
 *
 * @param so the software object to copy from.
 */
public void copyFrom(SoftwareObject so) {
    // The arrays are copied so the two objects never share one, but the elements are shared. Key,
    // platforms, parents, requirements, conditions, install location, status, install type and
    // activeForUninstall are not copied.
    SoftwareVersion[] soVersions = so.getCompatibleVersions();
    SoftwareVersion[] versions = new SoftwareVersion[soVersions.length];
    System.arraycopy(soVersions, 0, versions, 0, soVersions.length);
    setCompatibleVersions(versions);
    
    String[] soSources = so.getSources();
    String[] srcs = new String[soSources.length];
    System.arraycopy(soSources, 0, srcs, 0, soSources.length);
    setSources(srcs);
    
    setDateBuilt(so.getDateBuilt());
    setDescription(so.getDescription());
    // setDisplayName also overwrites the localized display name, so the source's localized name is
    // restored below.
    setDisplayName(so.getDisplayName());
    setInstallFailureOption(so.getInstallFailureOption());
    setLocale(so.getLocale());
    setName(so.getName());
    setProductNumber(so.getProductNumber());
    setPubliclyShareable(so.isPubliclyShareable());
    setRemoveOption(so.getRemoveOption());
    setReplaceFailureOption(so.getReplaceFailureOption());
    setReplaceOption(so.getReplaceOption());
    setUninstaller(so.getUninstaller());
    setVendor(so.getVendor());
    setVendorWebsite(so.getVendorWebsite());
    // This must follow setDisplayName, or the source's localized name would be replaced by its
    // display name.
    if (so instanceof GenericSoftwareObject)
        setLocalizedDisplayName(((GenericSoftwareObject)so).getLocalizedDisplayName());
}

/**
 * Evaluates the immutable conditions of the condition set.
 */
public void evaluateImmutableConditions() {
    conditionSet.evaluateImmutableConditions();
}

/**
 * Returns the install location as resolved by the product tree, or the
 * object's own install location if it is not in a product tree.
 *
 * @return the absolute install location.
 */
public String getAbsoluteInstallLocation() {
    // Outside a product tree, the object's own possibly relative or null location is returned
    // unresolved.
    if (getProductTree() != null)
        return getProductTree().getInstallLocation(this);
    return getInstallLocation();
}
 
/**
 * Returns an array of versions compatible with this one.  If it is
 * necessary to test the version of a software object using a range (in
 * other words, not a specific set of compatible versions), then use of
 * <code>ProductBeanCondition</code> instances is more effective.
 *
 * @return the list of versions compatible with this one.
 */
public SoftwareVersion[] getCompatibleVersions() {
    return compatibleVersions;
}

/** 
 * Returns the condition specified by the given key.
 *
 * @param name the name of the condition to get.
 *
 * @return the condition requested.
 */
public com.installshield.product.ProductBeanCondition getCondition(String name) {
	return (ProductBeanCondition)conditionSet.get(name);
}

/**
 * Gets the operator used to logically combine the conditions.
 * Valid values are "AND" and "OR".
 *
 * @return the operator to apply to the conditions.
 */
public String getConditionOperator() {
	return conditionOperator;
}

/**
 * Retrieves the <code>ConditionSet</code> that determines whether or not this
 * software object is satisfied.
 *
 * @return The condition set.
 *
 * @see com.installshield.util.ConditionSet#isMet
 */
public ConditionSet getConditionSet() {
    return conditionSet;
}

/**
 * Returns the date this object was built.
 * 
 * @return the build date.
 */
public java.util.Date getDateBuilt() {
    // Each call returns a new Date, so callers cannot change the stored time. An unbuilt object
    // reports the epoch, since built starts at 0.
    return new java.util.Date(built);
}

/**
 * Returns the description used by InstallShield Wizard to describe
 * this object in a user interface.  This value may be longer than
 * that of getDisplayName().
 *
 * @return a String containing an detailed description of the object.
 */
public String getDescription() {
    return description;
}

/**
 * Gets the version of the InstallShield engine that was used to build this
 * software object.
 */
public String getEngineVersion() {
	// This always yields "1.0.2".
	return "1.0." + Integer.toString(2);
}

/**
 * If uninstaller type is internal, returns true indicating the engine is
 * included with this object. This property is really only applicable for the
 * product bean
 *
 * @return true if the engine is included with the object.
 */
public boolean getIncludesUninstallerEngine() {
	return uninstallerType == 1;
}

/**
 * Returns the option used when this object fails to install successfully.
 *
 * @return the option used when this object fails to install.
 */
public int getInstallFailureOption() {
    return installFailureOption;
}

/**
 * Returns the directory to install this software object to.
 *
 * @return the install location for the software object.
 */
public String getInstallLocation() {
    return installLocation;
}

/**
 * Gets the install status of the object.
 * 
 * @return an integer representing the status of the object.
 */
public int getInstallStatus() {
    return status;
}

/** Returns the type of object this is.  This value tells the system how
 * this software object was created and should be treated.
 *
 * @return the type of object this is.
 */
public int getInstallType() {
    return installType;
}

/**
 * Returns whether or not this object was built as a product package.
 *
 * @return true if this object represents a product package that can be
 *		installed and included as a required package for installing other
 *		products.
 */
public boolean getIsProduct() {
    return installType == 1;
}

/**
 * Returns the key of the software object.  This key can be used to uniquely
 * identify the object amount many others.
 *
 * @return the key identifying the software object.
 */
public SoftwareObjectKey getKey() {
    return key;
}

/**
 * Returns this object's locale.
 *
 * @return the locale of this software object.
 */
public String getLocale() {
    return locale;
}	

/**
 * Retrieves the localized display name of this software object, if the
 * name is localized.
 *
 * @return The localized display name.
 */
public String getLocalizedDisplayName() {
    return localizedDisplayName;
}

/** 
 * Returns the name of the software object.  The name is used to identify the
 * object in the product and is typically very short and hence may not be suitable
 * for providing detailed information.  For this, use the display name instead.
 *
 * @return the name of the software object.
 */
public String getName() {
    return name;
}

/**
 * Returns the parent product bean of this product.
 *
 * @return the parent product bean, or null if the ProductBean is at the root
 *		of the tree.
 */
public GenericSoftwareObject getParent() {
    // This throws NullPointerException when the object is in no product tree, and Error when the
    // parent is not a GenericSoftwareObject.
    Object o = getProductTree().getParent(this);
    if (o != null && !(o instanceof GenericSoftwareObject))
        throw new Error();
    return (GenericSoftwareObject)o;
}

/**
 * Returns the set of parent relationships for this software object.
 *
 * @return the set of parent attributes for this software object.
 */
public SoftwareObjectKey[] getParents() {
    // A new array is returned on each call, so changing it leaves the parents unchanged.
    return convertToKeyArray(parents);
}

/** 
 * Returns the first applicable platform for the software object.  This
 * method is provided for backwards compatibility and may not guarantee distinction 
 * between two different parent objects for a software object if there are 2 or more
 * parent objects and two or more platforms for the software object.
 *
 * @return the first applicable platform requirement for the software object.
 */
public Platform getPlatform() {
    // The result is never null for a non-empty or empty array: with no platforms, a fresh default
    // Platform is returned and not stored.
    if (platforms.length > 0)
        return platforms[0];
    else
        return new Platform();
}

/**
 * Get the platforms for which this object is applicable.
 *
 * @return the platforms for which this object is applicable.
 *
 * @see com.installshield.util.Platform
 */
public Platform[] getPlatforms() {
    // The stored array itself is returned, not a copy.
    return platforms;
}

/**
 * Returns the product number that uniquely identifies a software object from another.
 *
 * @return a String containing a unique product number.
 */
public String getProductNumber() {
    return productNumber;
}

/**
 * Returns the option to execute for this object if remove fails. This 
 * option applies to this object directly and may override the remove option on
 * the top-level object (e.g. product).
 *
 * @return the remove option on failure.
 */
public int getRemoveOption() {
    return removeOption;
}

/**
 * Returns the option used for this object if this object was installed
 * as a replacement to another object but then fails to install successfully.
 *
 * @return the option used for this object on failed replacement.
 */
public int getReplaceFailureOption() {
    return replaceFailureOption;
}

/**
 * Returns the option to execute when encountering this object during 
 * replacement.
 *
 * @return the option to execute when encountering this object during 
 * replacement.
 */
public int getReplaceOption() {
    return replaceOption;
}

/**
 * Returns the set of required dependencies for this software object.  If
 * there are no requirements, then the array should have no elements.
 *
 * @return an array containing all required dependencies.
 */
public SoftwareObjectReference[] getRequired() {
    // if there are no dependencies defined for this object, return an empty array
    if (required == null)
        return new SoftwareObjectReference[0];
    
    // populate the array in tree order
    SoftwareObjectReference[] sor = new SoftwareObjectReference[required.getChildCount(required.getRoot())];
    // The array is sized by the child count, and the sibling walk fills it in tree order.
    int i = 0;
    for (SoftwareObjectReference child = (SoftwareObjectReference)required.getFirstChild(required.getRoot()); 
        child != null; child = (SoftwareObjectReference)required.getNextSibling(child))
        sor[i++] = child;
    return sor;
}

/** 
 * Returns the product tree which contains the dependencies of this object from
 * all children.  This tree may be used to add, remove, or modify object references.
 *
 * @return the tree containing all required dependencies, created on first use.
 */
public ProductTree getRequiredTree() {
    // create the required tree only when it is needed
    if (required == null)
        required = new RequiredTree(this, this);
    // The tree is created on first call, even for a read, after which required is no longer null.
    return required;
}

/** 
 * Returns the list of source files for the software object.  Each file is
 * specified by its path on disk.  If the set of source files is empty,
 * then the object cannot be installed since no source files exist.
 *
 * @return the list of source file paths which should be packaged
 *		into the object.
 */
public String[] getSources() {
    return sources;
}

/**
 * Gets the uninstaller application that will be executed to uninstall
 * the object.
 *
 * @return the uninstaller application.
 */
public String getUninstaller() {
    return uninstaller;
}

/**
 * Gets the uninstaller type.
 *
 * @return the uninstaller type.
 */
public int getUninstallerType() {
	return uninstallerType;
}

/** 
 * Returns the vendor who created the software object.
 *
 * @return the name of the vendor who created the software object.
 */
public String getVendor() {
    return vendor;
}

/** 
 * Returns the vendor website that the URL that provides information about
 * the software object.
 *
 * @return the URL pointing to the vendor website.
 */
public String getVendorWebsite() {
    return vendorWebsite;
}

/**
 * Returns true if the immutable condition set is met.
 */
public boolean immutableConditionsMet() {
    return conditionSet.isImmutableMet();
}

/**
 * Returns whether or not the software object should be active for
 * uninstall.  Active for uninstall indicates whether or not entries
 * in the uninstall registry should be made and if this software object
 * should be available to InstallShield to uninstall from.
 *
 * @return true to indicate it should be active for uninstall, false to indicate
 *	it should not be active.
 */
public boolean isActiveForUninstall() {
    return activeForUninstall;
}

/**
 * Returns true if the given object is listed as a parent of this object.
 *
 * @param parent the object to test for as a parent of this object.
 *
 * @return true if the given object is listed as a parent.  false otherwise.
 */
public boolean isChildOf(SoftwareObjectKey parent) {
    Enumeration e = parents.elements();
    
    while (e.hasMoreElements()) {
        // Matching uses equalsWithInstance, not the equals used by addParents and removeParents,
        // so the two may disagree about a key.
        if (parent.equalsWithInstance((SoftwareObjectKey)e.nextElement()))
            return true;
    }
    
    return false;
}

/**
 * Returns whether or not the object can be referenced by other industrial form objects. 
 * Privately shared objects are available for use to all forms in the product, whereas 
 * publicly shared objects are available to all forms in all products.
 *
 * @return true if the object is publicly sharable, false if privately sharable.
 */
public boolean isPubliclyShareable() {
    return publiclyShareable;
}

/** 
 * Adds a condition to the condition set.
 *
 * @param name name to assign this condition.
 * @param condition condition to add.
 */
public void putCondition(String name, com.installshield.product.ProductBeanCondition condition) {
	conditionSet.put(name, condition);
	// The condition is linked back to this bean only after it is stored.
	condition.setProductBean(this);
}

/** 
 * Removes the condition specified by the given key.
 *
 * @param name the name of the condition to remove.
 */
public void removeCondition(String name) {
    // A removed condition still holds this bean as its product bean.
    conditionSet.remove(name);
}

/**
 * Removes the given set of parent relationships for this software object.
 *
 * @param parents the set of parent attributes to remove for this software object.
 *
 * @return true if any changes were made to the parent relationships
 */
public boolean removeParents(SoftwareObjectKey[] parents) {
    boolean modified = false;
    
    for (int i = 0; i < parents.length; i++) {
        SoftwareObjectKey p = parents[i];
        
        // removeElement drops only the first occurrence. A key stored twice through setParents
        // needs two calls.
        if (this.parents.removeElement(p))
            modified = true;
    }
    
    return modified;
}

/**
 * Removes the given software object reference from the set of required dependencies.
 *
 * @param ref the required software object reference to remove.
 *
 * @return true if the reference was removed.
 */
public boolean removeRequired(SoftwareObjectReference ref) {
    // ignore if the requirement is not present
    Enumeration e = getRequiredTree().children(getRequiredTree().getRoot());
    // Children are matched by key equality, and the matching child is removed. The method
    // returns false when nothing matches or the tree rejects the removal.
    while (e.hasMoreElements()) {
        SoftwareObjectReference r = (SoftwareObjectReference)e.nextElement();

		// remove if same software object
        if (r.getKey().equals(ref.getKey())) {
			try {
				getRequiredTree().remove(r);
				return true;
			} catch (OperationRejectedException ex) {
				return false;
			}
		}
    }
    
	return false;
}

/**
 * Removes the givens set of software object references from the set of required
 * dependencies.
 *
 * @param refs the required software object references to remove.
 *
 * @return true if any changes were made to the product dependencies
 */
public boolean removeRequired(SoftwareObjectReference[] refs) {
    boolean modified = false;
    
    for (int i = 0; i < refs.length; i++)
        if (removeRequired(refs[i]))
			modified = true;

	return modified;
}

/**
 * Returns true if the software object defined by the given key is required 
 * by this software object.
 *
 * @param key identifies an object that may be required by this object.
 *
 * @return true if the given object is required by this one.
 */
public boolean requires(SoftwareObjectKey key) {
    // if there are no required dependencies, return immediately
    if (required == null)
        return false;

    // Matching uses equalsWithInstance, whereas addRequired finds duplicates with equals.
    for (SoftwareObjectReference child = (SoftwareObjectReference)required.getFirstChild(required.getRoot());
        child != null;
        child = (SoftwareObjectReference)required.getNextSibling(child))
        if (key.equalsWithInstance(child.getKey()))
            return true;
            
    return false;
}

/**
 * Set whether or not the object is active for uninstall.  Setting this to
 * false will prevent the object from being listed in the database when the product
 * is installed and thus will not be seen by InstallShield for the object as installed
 * to the system.
 *
 * @param active true to indicate this object is active for uninstall, false if not.
 *
 * @see #isActiveForUninstall
 */
public void setActiveForUninstall(boolean active) {
    activeForUninstall = active;
}

/**
 * Sets the list of versions compatible with this one.  If it is necessary to 
 * test the version of a software object using a range (in other words, not 
 * a specific set of compatible versions), then use of ProductBeanCondition instances 
 * is more effective.
 *
 * @param versions the list of compatible versions.  Cannot be null.
 */
public void setCompatibleVersions(SoftwareVersion[] versions) {
    if (versions == null)
        throw new IllegalArgumentException("versions cannot be null");
    this.compatibleVersions = versions;
}

/**
 * Sets the operator used to logically combine the conditions.
 * Valid values are "AND" and "OR".
 *
 * @param operator the operator to apply to the conditions.
 */
public void setConditionOperator(String operator) {
	this.conditionOperator = operator;
	// The operator is kept both here and in the condition set. It is not checked against "AND" or
	// "OR".
	conditionSet.setOperator(conditionOperator);
}

/**
 * Ignored; the condition set of this object cannot be replaced.
 *
 * @param conditionSet The condition set.
 */
public void setConditionSet(ConditionSet conditionSet) {
}

/**
 * Sets the date when this object was created.
 *
 * @param date the date when this object was created.  Cannot be null.
 */
public void setDateBuilt(java.util.Date date) {
    if (date == null)
        throw new IllegalArgumentException("date cannot be null");
    built = date.getTime();
}

/**
 * Sets the description of the software object.  This description needs
 * to go into detail about the software object.
 *
 * @param description the description of the object.
 *
 * @see #getDescription
 */
public void setDescription(String description) {
    this.description = description;
	// A blank value is stored as null, e.g. "  " becomes null. Other values are kept untrimmed, so
	// " x " stays " x ". The other string setters here follow the same rule.
	if (this.description != null && this.description.trim().length() == 0)
		this.description = null;
}

/**
 * Sets the display name, which is also used as the localized display name.
 */
public void setDisplayName(String name) {
    // The localized name is set first, then the inherited display name, so both always hold the
    // same value afterwards.
    setLocalizedDisplayName(name);
    super.setDisplayName(name);
}

/**
 * Sets whether or not this build of a product should include the uninstaller
 * engine.
 *
 * @param includes a boolean indicating if the uninstaller should be included.
 */
public void setIncludesUninstallerEngine(boolean includes) {
	// false stores 0, so the -1 default cannot be restored here.
	uninstallerType = includes ? 1 : 0;
}

/**
 * Sets the option to be applied if this object is not correctly installed.
 * 
 * @param installFailureOption the option to execute if this object fails to install.
 */
public void setInstallFailureOption(int installFailureOption) {
    this.installFailureOption = installFailureOption;
}

/** Sets the install location of the software object.  The location may be relative
 * to the parent in which case it will be appended to the parent's location to determine
 * the installation location.  If absolute, then the value is used in its entirety
 * and no further concatenation occurs.
 *
 * @param installLocation the install location of the software object.
 */
public void setInstallLocation(String installLocation) {
	// A blank location becomes null, which makes getAbsoluteInstallLocation fall back to the tree
	// or to null.
	if (installLocation != null && installLocation.trim().length() == 0)
		this.installLocation = null;
	else
		this.installLocation = installLocation;
}

/**
 * Sets the install status.
 *
 * @param status an integer representing the status of the object.
 *
 * @see #getInstallStatus
 */
public void setInstallStatus(int status) {
    this.status = status;
}

/**
 * Sets the type of object this is.  This value tells the system how
 * this software object was created and should be treated.
 *
 * @param type the type of object this is.
 */
public void setInstallType(int type) {
    this.installType = type;
}

/**
 * Sets whether or not this object was built as a product package.
 *
 * @param isProduct	if true, then this object represents a product package.
 *		If false, it does not represent a product.
 */
public void setIsProduct(boolean isProduct) {
    // false stores 0, which differs from the -1 default although both make getIsProduct false.
    installType = isProduct ? 1 : 0;
}

/**
 * Sets the key that uniquely identifies this object.
 *
 * @param key the unique key of this software object.  Cannot be null.
 *
 * @see #getKey
 */
public void setKey(SoftwareObjectKey key) {
    if (key == null)
        throw new IllegalArgumentException("key cannot be null");
    this.key = key;
}

/**
 * Sets the locale of the software object.
 *
 * @param locale the locale of the software object.  Specify null to make it applicable
 *		to any locale.
 */
public void setLocale(String locale) {
    this.locale = locale;
	// A blank locale becomes null, which by the field's rule means any locale is accepted.
	if (this.locale != null && this.locale.trim().length() == 0)
		this.locale = null;
}
	
/**
 * Sets the object's localized display name.
 *
 * @param name The localized display name.
 */
public void setLocalizedDisplayName(String name) {
    localizedDisplayName = name;
}

/**
 * Sets the name of the object.  The name may be longer than the value
 * used in the "displayName".
 *
 * @param name the name of the object.
 */
public void setName(String name) {
    this.name = name;
	if (this.name != null && this.name.trim().length() == 0)
		this.name = null;
}

/**
 * Sets the set of parent relationships for this software object.
 *
 * @param parents the set of parent attributes for this software object.  Cannot be null.
 */
public void setParents(SoftwareObjectKey[] parents) {
    if (parents == null) throw new IllegalArgumentException("parent cannot be null");
    // The keys are copied into a new vector, so later changes to the caller's array have no
    // effect. Duplicates in the array are kept.
    this.parents = convertToVector(parents);
}

/** 
 * Sets the platform requirements for the software object.  This method
 * is provided for backwards compatibility and will update the available
 * set of platform requirements.
 *
 * @param platform the platform requirement for the software object.
 */
public void setPlatform(Platform platform) {
    // All existing platforms are replaced by this one. A null here makes getPlatform return null.
    platforms = new Platform[]{platform};
}

/**
 * Sets the platforms for which this object is applicable.
 *
 * @param platforms the platforms for which this object is applicable.
 *
 * @see com.installshield.util.Platform
 */
public void setPlatforms(Platform[] platforms) {
    // The caller's array is stored without a copy.
    this.platforms = platforms;
}

/**
 * Sets the vendor-provided identification for the software object.  This number
 * should be unique among other vendor products to identify this product.
 *
 * @param productNumber the vendor's product number used to identify this object.
 */
public void setProductNumber(String productNumber) {
    this.productNumber = productNumber;
	if (this.productNumber != null && this.productNumber.trim().length() == 0)
		this.productNumber = null;
}

/**
 * Sets the sharing availability of this object to other forms.  Sharing can be
 * both public or private.  Private sharing means it is available only to forms
 * within the product, whereas public sharing means it will be available to all
 * forms that users use.
 *
 * @param shareable a boolean specifying whether this object is shareable or not.
 *
 * @see #isPubliclyShareable
 */
public void setPubliclyShareable(boolean shareable) {
    publiclyShareable = shareable;
}

/**
 * Sets the option to be applied on failure if this object is attempted to be
 * removed.
 *
 * @param removeOption the action.
 */
public void setRemoveOption(int removeOption) {
    this.removeOption = removeOption;
}

/**
 * Sets the option to be applied if this object fails as a replacement.
 * 
 * @param replaceFailureOption the option to apply.
 */
public void setReplaceFailureOption(int replaceFailureOption) {
    this.replaceFailureOption = replaceFailureOption;
}

/**
 * Sets the option to be applied when this object is found as duplicate when installing.
 *
 * @param replaceOption the option to apply.
 *
 * @see #getReplaceOption
 */
public void setReplaceOption(int replaceOption) {
    this.replaceOption = replaceOption;
}

/**
 * Sets the set of dependencies that the software object requires to be installed
 * in order to complete successfully.
 *
 * @param references the list of required objects.
 */
public void setRequired(SoftwareObjectReference[] references) {
    // clear the dependencies
    required = null;
    
    // add all references to a new list
    if (references.length > 0) {
        // An empty array leaves required null. Unlike addRequired, duplicates are not filtered.
        // The old requirements are already dropped when a rejection turns into Error, and a null
        // array throws NullPointerException after clearing.
        try {
            required = new RequiredTree(this, this);
            for (int i = 0; i < references.length; i++)
                required.add(required.getRoot(), references[i]);
        } catch (OperationRejectedException e) {
            throw new Error();
        }
    }
}

/**
 * Sets the source files that should be included in this software object.
 *
 * @param sources the list of source files as paths on disk.  Cannot be null.
 */
public void setSources(String[] sources) {
    if (sources == null)
        throw new IllegalArgumentException("sources cannot be null");
    this.sources = sources;
}

/**
 * Sets the uninstaller application that will be executed to uninstall
 * the object.
 *
 * @param uninstaller the name of the uninstaller.
 */
public void setUninstaller(String uninstaller) {
    this.uninstaller = uninstaller;
	if (this.uninstaller != null && this.uninstaller.trim().length() == 0)
		this.uninstaller = null;
}

/**
 * Sets the uninstaller type. This value tells the system whether or
 * not the uninstaller engine should be included with the object.
 *
 * @param type an integer representing the uninstaller type.
 */
public void setUninstallerType(int type) {
	uninstallerType = type;
}

/**
 * Sets the vendor name of the object.
 *
 * @param vendor the name of the vendor who created the object.
 */
public void setVendor(String vendor) {
    this.vendor = vendor;
	if (this.vendor != null && this.vendor.trim().length() == 0)
		this.vendor = null;
}

/**
 * Sets the url for the vendor of the object.
 *
 * @param vendorWebsite the website URL that can be browsed to get more 
 *		information about the object.
 */
public void setVendorWebsite(String vendorWebsite) {
    this.vendorWebsite = vendorWebsite;
	if (this.vendorWebsite != null && this.vendorWebsite.trim().length() == 0)
		this.vendorWebsite = null;
}

/**
 * Updates the first required dependency equal to the given key with that key value.
 *
 * @param key the key to update.
 */
public void updateRequiredKey(SoftwareObjectKey key) {
    // if there are no required dependencies, return immediately
    if (required == null)
        return;

    // Only the first child whose key equals the argument is updated, and its stored key is
    // replaced by the argument instance.
    for (SoftwareObjectReference child = (SoftwareObjectReference)required.getFirstChild(required.getRoot());
        child != null;
        child = (SoftwareObjectReference)required.getNextSibling(child))
        if (key.equals(child.getKey())) {
            child.setKey(key);
            return;
            }
}

/**
 * Replaces the oldKey value with the new key value in the first matching required dependency.
 *
 * @param oldKey the key whose value currently appears in the required dependencies.
 * @param newKey the new value to replace oldKey with.
 */
public void updateRequiredKey(SoftwareObjectKey oldKey, SoftwareObjectKey newKey) {
    // if there are no required dependencies, return immediately
    if (required == null)
        return;

    // Matching here uses equalsWithInstance, like requires, and only the first match is changed.
    for (SoftwareObjectReference child = (SoftwareObjectReference)required.getFirstChild(required.getRoot());
        child != null;
        child = (SoftwareObjectReference)required.getNextSibling(child))
        if (oldKey.equalsWithInstance(child.getKey())) {
            child.setKey(newKey);
            return;
            }
}

/**
 * The class representing the requirements tree.
 */
static class RequiredTree extends ProductTree {
    private final GenericSoftwareObject owner;
    private GenericSoftwareObject dependant;
    
    /**
     * Constructor.
     *
     * @param owner the object who owns the requirements tree.
     * @param dependant the object which depends on the contents of the tree.
     */
    RequiredTree(GenericSoftwareObject owner, GenericSoftwareObject dependant) {
        super();
        this.owner = owner;
        this.dependant = dependant;
        
        // set the root object
        try {
            // A synthetic root holds the requirements as its children. A rejected root is treated
            // as impossible and raised as Error.
            setRoot(new RequiredTreeRoot(owner));
        } catch (OperationRejectedException e) {
            throw new Error();
        }
    }
    
    public boolean canAdd(ProductBean parent, ProductBean child) {
        // Any child is accepted under any parent in this tree.
        return true;
    }
    
    /**
     * Get the bean which depends on the contents in this tree.
     *
     * @return the dependant of the requirements tree.
     */
    GenericSoftwareObject getDependant() {
        return dependant;
    }
    
    /** Get the parent bean for the specified bean.
     *
     * @param productBean The bean.
     *
     * @return The parent of the bean.
     */
    public ProductBean getParent(ProductBean productBean) {
        // Direct children of the synthetic root report the dependant as their parent, so callers
        // walking up never see RequiredTreeRoot.
        ProductBean parent = super.getParent(productBean);
        
        // the immediate children of the tree's root report the dependant as their parent
        if (parent instanceof RequiredTreeRoot)
            parent = getDependant();
        
        return parent;
    }
    
    /** Get the software object represented by the specified key.
     *
     * @param key The key.
     *
     * @return The software object corresponding to the key, as resolved by the
     *		dependant's product tree.
     */
    public SoftwareObject resolveKey(SoftwareObjectKey key) {
        // Keys resolve through the dependant's own tree, so this throws NullPointerException when
        // the dependant is in no product tree.
        return dependant.getProductTree().resolveKey(key);
    }
}

/**
 * The class which is the root of the requirements tree.
 */
static class RequiredTreeRoot extends ProductBean {
    private final GenericSoftwareObject owner;
    
    /**
     * Constructor.
     * 
     * @param so the object that owns the requirements tree.
     */
    RequiredTreeRoot(GenericSoftwareObject so) {
        super();
        owner = so;
    }
}
}
