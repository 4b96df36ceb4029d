package com.installshield.product.service.product;

import com.installshield.database.runtime.ISVariable;
import com.installshield.product.ProductTree;
import com.installshield.product.RequiredAssembly;
import com.installshield.product.RequiredBytesTable;
import com.installshield.product.SoftwareObject;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.util.Log;
import com.installshield.wizard.service.AsynchronousOperation;
import com.installshield.wizard.service.OperationKey;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.ServiceImplementor;

import java.util.Properties;

/**
 * Implementation-side view of ProductService. Its methods mirror the client interface, but the
 * product parameter is named productId here.
 */
public interface ProductServiceImplementor
extends ServiceImplementor {

	/**
	 * Names of the two sources a property can come from: the product tree or the product
	 * definition. The value "productTree" matches the prefix required on ProductTree property
	 * names.
	 */
	public static final String PRODUCT_TREE = "productTree";
	public static final String PRODUCT_DEF = "productDef";


/**
 * Drops the stored source for the product, so the next access has to load the definition again.
 */
public void clearProductSource( String productId )
	throws ServiceException;
	

public ISVariable createLocalPersistedVariable( String productId ) throws ServiceException;


/**
 * Exists only on the implementor side and is keyed by bundle rather than by product name.
 */
public UninstallerInfo downloadUninstaller(SoftwareObjectKey bundleKey)
	throws ServiceException;


public Properties executeChecks( String productId, String[] checkIds, String goal )
	throws ServiceException;


public RequiredAssembly[] getAllAssemblies(String productId) throws ServiceException;


public RequiredAssembly[] getAllAssembliesNoFilters(String productId) throws ServiceException;


public RequiredAssemblySource[] getAllAssembliesToUninstall( String productId )
	throws ServiceException;


public SoftwareObject[] getCurrentSoftwareObjectInstallSequence( String productId )
	throws ServiceException;
	

public RequiredBytesTable getDiskSpaceRequired
	( String productId, Log log, int operationMask, int resolveMask, boolean considerAllChildren )
	throws ServiceException;


public Integer getEstimatedTimeToInstall
	( String productId, int operationMask, int resolveMask, boolean considerAllChildren )
	throws ServiceException;


/**
 * Returns a list of check names used for "ifInstalling" goal.
 *
 * @param productId  unique name of the installed product.
 *
 * @return a list of check names
 */
public String[] getInstallCheckNames( String productId ) throws ServiceException;


public RequiredAssembly[] getInstalledAssemblies() throws ServiceException;


public ISVariable getLocalPersistedVariable( String productId ) throws ServiceException;
	

/**
 * Returns a list of unresolved product dependencies.
 *
 * @param productId  unique name of the installed product.
 *
 * @return  an array of unresolved dependency ids
 */
public String[] getMissingRequirements( String productId ) throws ServiceException;


public Properties[] getProductBeanChildren
	( String productId,
	String beanName,
	String[] variableNames,
	Properties filterProperties )
	throws ServiceException;


public Object getProductBeanProperty( String productId, String beanName, String variableName )
	throws ServiceException;


public String[] getProductLocales( String productId ) throws ServiceException;


public String[] getProductPlatforms( String productId ) throws ServiceException;


public Properties getProductSummary(String productId, int type, String format)
	throws ServiceException;


/**
 * Returns the productTree
 *
 * @param productId  unique name of the installed product.
 *
 * @return a product tree
 */
public ProductTree getProductTree( String productId ) throws ServiceException;


public Object getProductTreeProperty( String productId, String propertyName )
	throws ServiceException;


public String getProductTreeRoot( String productId ) throws ServiceException;


public RequiredAssembly[] getRequiredAssemblies( String productId )
	throws ServiceException;

public Properties[] getRequiredByFeatures( String productId, String featureId, boolean returnGroupsWithAllReqdsSelected )
throws ServiceException;


public RequiredBytesTable getRequiredBytes(
	String productId,
	String applicationComponentId )
throws ServiceException;


/**
 * Returns a list of features required to install this feature.
 *
 * @param productId  unique name of the installed product.
 * @param featureId  unique name of the feature to get unsatisfied features for
 *
 * @return a list of required features
 */
public Properties[] getRequiredFeatures( String productId, String featureId, boolean returnGroupsWithAllReqdsSelected )
throws ServiceException;


/**
 * The overloads narrow the tree by product ids and, in the last form, also by product locations,
 * in the same order as ProductService.
 */
public ProductTree getSoftwareObjectTree( String productId ) throws ServiceException;

public ProductTree getSoftwareObjectTree( String productId, String[] prodIds ) throws ServiceException;
public ProductTree getSoftwareObjectTree( String productId, String[] prodIds, Properties mapProdLocation ) throws ServiceException;

/**
 * Returns a list of all assemblies that are to be displayed during the install to
 * indicate to users details of assembly usage.
 *
 * @param productId  unique name of the installed product.
 *
 * @return a list of assemblies that are to be displayed
 */
public RequiredAssembly[] getVisibleAssemblies( String productId ) throws ServiceException;


public void initializeGlobalVariables() throws ServiceException;
	
	
public OperationKey installProduct( String productId ) throws ServiceException;


public Integer installProduct( String productId, AsynchronousOperation operation, int numerator, int denominator )
	throws ServiceException;


/**
 * Check ids given here should be the same ids passed to executeChecks, since overriding is meant
 * to follow a failed run.
 */
public void overrideChecks( String productId, String[] checkIds ) throws ServiceException;


public void processProductBeanPropertiesOption( String productId, String value )
	throws ServiceException;


public boolean runUninstallAssemblyCheck() throws ServiceException;


public void setProductBeanProperty
	( String productId, String beanName, String variableName, Object newValue )
	throws ServiceException;


public void setProductTreeProperty( String productId, String propertyName, Object newValue )
	throws ServiceException;


public void setRetainedProductBeanProperty
	( String productId, String beanName, String variableName, Object value )
	throws ServiceException;


public void setRetainedProductTreeProperty( String productId, String propertyName, Object newValue )
	throws ServiceException;


public OperationKey uninstallProduct( String productId ) throws ServiceException;


public void uninstallProduct( String productId, AsynchronousOperation operation )
	throws ServiceException;


/**
 * Replaces the current product tree with the supplied product tree.
 * The service assumes ownership of this product tree and this
 * reference should not be retained. Updating the product tree allows
 * clients to make selection changes between runs of an installed product
 * prior to modifying the tree so that the proper software objects are
 * activated and deactivated during the installation process.
 * This method may only be invoked on the root product of the product tree.
 *
 * @param productId  unique name of the installed product.
 * @param productTree  the new product tree
 */
public void updateSoftwareObjectTree( String productId, ProductTree productTree )
	throws ServiceException;


public void writeProductTree( String productId, String fileName )
	throws ServiceException;
}
