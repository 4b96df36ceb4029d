package com.installshield.product.service.product;

import com.installshield.database.runtime.ISVariable;
import com.installshield.product.ProductTree;
import com.installshield.product.RequiredAssembly;
import com.installshield.product.RequiredBytesTable;
import com.installshield.product.SoftwareObject;
import com.installshield.util.Log;
import com.installshield.wizard.service.AsynchronousOperation;
import com.installshield.wizard.service.OperationKey;
import com.installshield.wizard.service.Service;
import com.installshield.wizard.service.ServiceException;

import java.util.Properties;

/**
 * Client-facing view of the product service. Every per-product call takes the product's unique
 * name, and failures surface as ServiceException rather than as null results.
 */
public interface ProductService
extends Service {

	/**
	 * Name under which this service is registered and looked up. Callers depend on this exact
	 * string, so renaming it breaks every lookup.
	 */
	public final static String NAME = "productService";
	
	/**
	 * Default location of the product definition. The leading slash makes it an absolute resource
	 * path rather than one relative to a package.
	 */
	String DEFAULT_PRODUCT_SOURCE = "/product.xml";
	
    /**
     * Message keys for the start and finish of install and uninstaller creation. They are paired,
     * so a listener waiting for a finish key should also expect the matching start key.
     */
    String INSTALL_START_MSG = "install.start";
    String INSTALL_FINISH_MSG = "install.finish";
    String UNINSTALL_CREATE_START_MSG = "uninstall.create.start";
    String UNINSTALL_CREATE_FINISH_MSG = "uninstall.create.finish";

	/**
	 * Summary types accepted by getProductSummary's type argument. The values 1 to 6 are distinct
	 * and must stay so, because callers pass the plain int.
	 */
	int PRE_INSTALL = 1;
	int POST_INSTALL = 2;
	int PRE_UNINSTALL = 3;
	int POST_UNINSTALL = 4;
	/**
	 * The continue-wizard variants are separate values, so code comparing against POST_INSTALL or
	 * POST_UNINSTALL alone will not match them.
	 */
	int POST_INSTALL_CONTINUE_WIZARD = 5;
	int POST_UNINSTALL_CONTINUE_WIZARD = 6;

	/**
	 * Keys of the Properties returned by getProductSummary. The count entries hold numbers stored
	 * as strings, so readers must parse them.
	 */
	String SUMMARY_MSG = "summary.msg";
	/**
	 * Holds 'true' or 'false' only when checks were run. The key may be absent otherwise, so treat
	 * a missing value as "no checks" rather than as failure.
	 */
	String CHECK_PASSED_KEY = "passed";
	String SUMMARY_ERROR_COUNT = "summary.error.count";
	String SUMMARY_WARNING_COUNT = "summary.warning.count";
	String SUMMARY_MESSAGE_COUNT = "summary.message.count";
	/**
	 * Format names for getProductSummary. Pass exactly one of these two strings as the format
	 * argument.
	 */
	String HTML = "html";
	String TEXT = "text";
	
	/**
	 * Availability codes. NOT_FOUND is negative so that a result below AVAILABLE can be tested as
	 * "absent" apart from the two non-negative states.
	 */
	public final static int NOT_FOUND = -1;
	public final static int AVAILABLE = 0;
	public final static int OBTAINABLE = 1;


/**
 * Creates a local persisted variable for the given product.
 *
 * @param productName The unique name of the product to use when determining the component set to use.
 *
 * @return The local persisted variable.
 *
 * @exception ServiceException If the variable cannot be created.
 */
public ISVariable createLocalPersistedVariable( String productName ) throws ServiceException;
	
	
/**
 * Runs the list of given check names for this product.
 *
 * @param productName The name of the installed product.
 * @param checkNames  List of checks to run.
 * @param goal  The goal of executing these checks.
 *
 * @return Properties that represent the results of the checks that were run.
 *
 * @exception ServiceException
 */
public Properties executeChecks( String productName, String[] checkNames, String goal ) throws ServiceException;

	
/**
 * Returns a list of all assemblies used by this product except the uninstallation
 * assembly.
 *
 * @param productName The name of the installed product.
 *
 * @return The list of <code>RequiredAssembly</code>s.
 *
 * @exception ServiceException If state is invalid or the assembly information can't be
 * retrieved.
 */
public RequiredAssembly[] getAllAssemblies( String productName ) throws ServiceException;


/**
 * Unlike getAllAssemblies, this variant applies no filtering. The uninstallation assembly may
 * therefore be included in its result.
 */
public RequiredAssembly[] getAllAssembliesNoFilters(String productName) throws ServiceException;


/**
 * Returns a list of all assemblies that must be removed to uninstall this product's
 * features.
 *
 * @param productName The unique name of the product to use when determining the component set to use.
 *
 * @return A list of references to all assemblies that must be removed to uninstall this product.
 *
 * @exception ServiceException If state is invalid or the assembly information can't be
 * retrieved.
 */
public RequiredAssemblySource[] getAllAssembliesToUninstall( String productName )
	throws ServiceException;
	
	
/**
 * Get the currently known install sequence for this product. For example is there is a dependency sort application which
 * has updated the package instllsequence, clients of this method will obtain the corrected sequence.
 *
 * @param productName The name of the installed product.
 *
 * @return An array of <code>SoftwareObject</code>
 *
 * @exception ServiceException If the available software objects can't be retrieved.
 */
public SoftwareObject[] getCurrentSoftwareObjectInstallSequence( String productName ) throws ServiceException;


/**
 * Gets available disk space information for this product.
 *
 * @param productName unique name of the installed product
 * @param log a <code>Log</code> object for outputting processing messages
 * @param operationMask An int value comprising the bitwise ored set of operations
 * that this operation is to consider. DiskPartition.INSTALL, DiskPartition.UNINSTALL, and DiskPartition.DOWNLOAD
 * are possible values.
 * @param resolveMask An int ORED value of the following possible elements:
 * RESOLVE_FEATURES, ANY_FEATURE, REQUIRED_FEATURES, EXCLUDE_SEL_FEATURES, OBJ_EXISTS,
 * REQUIREMENT_TESTS, USER_SELECTIONS, CUMULATIVE_RESULTS, RANKED_PROPERTIES, INCLUDE_PHANTOMS.
 *
 * See com.installshield.product.ProductBean for a description of the resolveMask.
 *
 * @param considerAllChildren if <code>true</code>,
 * all descendents of selected features are sized.
 * Else if <code>false</code>, only selected descendents
 * are sized.
 *
 * @return the required bytes table
 *
 * @exception ServiceException if any errors occur while getting the required disk space
 */
public RequiredBytesTable getDiskSpaceRequired
	( String productName, Log log, int operationMask, int resolveMask, boolean considerAllChildren )
	throws ServiceException;


/**
 * Gets the estimated time to perform an operation on this product.
 *
 * @param productName The unique name of the installed product.
 * @param operationMask An int value comprising the bitwise ored set of operations
 * that this operation is to consider. @see DiskPartition.INSTALL, UNINSTALL, DOWNLOAD
 * @param resolveMask An int ORED value of the following possible elements:
 * RESOLVE_FEATURES, ANY_FEATURE, REQUIRED_FEATURES, EXCLUDE_SEL_FEATURES, OBJ_EXISTS,
 * REQUIREMENT_TESTS, USER_SELECTIONS, CUMULATIVE_RESULTS, RANKED_PROPERTIES.
 *
 * See com.installshield.product.ProductBean for a description of the resolveMask.
 *
 * @param considerAllChildren if false only consider time to install selected children,
 * otherwise consider all children.
 *
 * @return Estimated time for the requested operation.
 *
 * @exception ServiceException
 */
public Integer getEstimatedTimeToInstall
	( String productName, int operationMask, int resolveMask, boolean considerAllChildren )
	throws ServiceException;
	
	
/**
 * Returns a list of check names used for "ifInstalling" goal.
 *
 * @param productName The name of the installed product.
 *
 * @return A list of check names.
 *
 * @exception ServiceException
 */
public String[] getInstallCheckNames( String productName ) throws ServiceException;
	
	
/**
 * Returns an array of assemblies that have already been installed.
 *
 * @return The list of <code>RequiredAssembly</code> elements.
 *
 * @exception ServiceException If state is invalid or the assembly information can't be
 * retrieved.
 */
public RequiredAssembly[] getInstalledAssemblies() throws ServiceException;


/**
 * Returns the local persisted variable for the given product.
 *
 * @param productName The unique name of the product.
 *
 * @return The local persisted variable.
 *
 * @exception ServiceException If the variable cannot be retrieved.
 *
 * @see ISVariable
 */
public ISVariable getLocalPersistedVariable( String productName ) throws ServiceException;
	

/**
 * Returns a list of unresolved product dependencies.
 *
 * @param productName The name of the installed product.
 *
 * @return An array of unresolved dependency ids.
 *
 * @exception ServiceException
 */

public String[] getMissingRequirements( String productName ) throws ServiceException;


/**
 * Returns the children of the ProductBean specified by beanName.
 *
 * @param productName The unique name of the installed product.
 * @param beanName The name of the ProductBean to get the children for.
 * @param variableNames The names of properties to get values for for each child.
 * @param filterProperties Properties used as filters; variable names and values from these
 * properties must match the installed children (i.e. the ProductBeans within the
 * ProductBean designated by beanName) in order for the child to be returned.
 *
 * @return An array of properties, where each properties object contains the values
 * for each of variables defined by variableNames, and each properties object represents
 * a child.
 */
public Properties[] getProductBeanChildren
	( String productName,
	String beanName,
	String[] variableNames,
	Properties filterProperties )
	throws ServiceException;


/**
 * Returns a bean's value from the installed product that represents the ProductBean for
 * the named resource key.
 *
 * @param productName The name of the installed product.
 * @param beanName Property key for the bean in the installed product.
 * @param variableName The name properties defined with the ProductBean.
 *
 * @return The value of the dynamic property.
 *
 * @exception ServiceException If state is invalid or the property can't be retrieved.
 */
public Object getProductBeanProperty( String productName, String beanName, String variableName )
	throws ServiceException;


/**
 * Returns a list of locales supported by this product.
 *
 * @param productName The name of the installed product.
 *
 * @return A list of locale names.
 *
 * @exception ServiceException
 */
public String[] getProductLocales( String productName ) throws ServiceException;


/**
* Returns a list of platforms supported by this product.
 *
 * @param productName The name of the installed product.
 *
 * @return A list of platform names.
 *
 * @exception ServiceException
 */
public String[] getProductPlatforms( String productName ) throws ServiceException;


/**
 * Returns a Properties object containing selected product information for an install or
 * uninstall session.
 *
 * @param productName The unique name of this product.
 * @param type The type of summary info to return: PRE_INSTALL, POST_INSTALL,
 * PRE_UNINSTALL, or POST_UNINSTALL.
 * @param format The names for the format of the message string, either
 * ProductService.HTML or the ProductService.TEXT.
 *
 * @return An object containing the following properties:
 * SUMMARY_MSG            formatted report message
 * CHECK_PASSED_KEY       if checks were run: 'true' if they all
 *                        passed, 'false' if one failed
 * SUMMARY_ERROR_COUNT    number of new errors reported (and since last call, if any)
 * SUMMARY_WARNING_COUNT  number of new warnings reported (and since last call, if any)
 * SUMMARY_MESSAGE_COUNT  number of messages reported (and since last call, if any)
 *
 * @exception ServiceException If state is invalid or the product information can't be
 * retrieved.
 */
public Properties getProductSummary( String productName, int type, String format)
	throws ServiceException;


/**
 * Returns a value from the ProductTree for the given property name.
 * It is required for the ProductTree property name to start with the
 * prefix "productTree." to specify to the service that this property
 * is from the ProductTree and not from the product definition (ProductBean).
 *
 * @param productName The name of the installed product.
 * @param propertyName A String property name from the product definition with the 
 * prefix "productTree.".
 * @return the property value represented by the specified property name
 */
public Object getProductTreeProperty( String productName, String propertyName )
	throws ServiceException;
		
	
/**
 * Returns the id of the root node in the product tree.
 *
 * @param productName The unique name of the product to use when determining the component
 * set to use.
 *
 * @return The id of the root node as a String.
 *
 * @exception ServiceException
 */
public String getProductTreeRoot( String productName ) throws ServiceException;


/**
 * Returns a list of all assemblies used by this product except the uninstallation
 * assembly.
 *
 * @param productName The name of the installed product.
 *
 * @return The array of <code>RequiredAssembly</code>s.
 *
 * @exception ServiceException If state is invalid or the assembly information cannot be
 * retrieved.
 */
public RequiredAssembly[] getRequiredAssemblies ( String productName )
	throws ServiceException;


/**
 * Returns a list of all features that require the given feature.
 *
 * @param productName The name of the installed product.
 * @param featureId The feature key from which to start the required feature list.
 * @param returnGroupsWithAllReqdsSelected  Returns group nodes if all their required descendants are included in
the return list.
 *
 * @return A list of selected required features.
 *
 * @exception ServiceException
 */
public Properties[] getRequiredByFeatures( String productName, String featureId, boolean returnGroupsWithAllReqdsSelected ) 
	throws ServiceException;


/**
 * Returns the bytes required by the designated applicationComponent.
 *
 * @param productName The unique name of the installed product.
 * @param applicationComponentId The applicationComponent ID.
 *
 * @return The required bytes table.
 * @exception ServiceException
 */
public RequiredBytesTable getRequiredBytes(
		String productName,
		String applicationComponentId )
throws ServiceException;	
	
/**
 * Returns a list of features required to install this feature.
 *
 * @param productName The name of the installed product.
 * @param featureId The feature key from which to start the required feature list.
 *
 * @return List of selected required features.
 *
 * @exception ServiceException
 */
public Properties[] getRequiredFeatures( String productName, String featureId, boolean returnGroupsWithAllReqdsSelected ) throws ServiceException;


/**
 * Returns an entire ProductTree which contains all selected features along with their
 * path attributes.
 *
 * @param productName The unique name of the installed product.
 *
 * @return A ProductTree for the installed product.
 *
 * @exception ServiceException
 */
public ProductTree getSoftwareObjectTree( String productName ) throws ServiceException;


/**
 * Builds the tree limited to the given product ids. The three-argument form also takes a mapping
 * of product locations.
 */
public ProductTree getSoftwareObjectTree( String productName, String[] prodIds ) throws ServiceException;

public ProductTree getSoftwareObjectTree( String productName, String[] prodIds, Properties mapProdLocation ) throws ServiceException;

/**
 * Returns a list of all assemblies that are to be displayed during the install to
 * indicate to users details of assembly usage.
 *
 * @param productName The name of the installed product.
 *
 * @return The List of <code>RequiredAssembly</code> elements.
 *
 * @exception ServiceException If state is invalid or the assembly information can't be
 * retrieved.
 */
public RequiredAssembly[] getVisibleAssemblies( String productName ) throws ServiceException;


/**
 * Takes no product name, so it acts on variables shared by all products rather than on a single
 * one.
 */
public void initializeGlobalVariables() throws ServiceException;
	
	
/**
 * Starts installation and returns a key identifying the operation, so the caller can follow it
 * while it runs.
 */
public OperationKey installProduct( String productName ) throws ServiceException;


/**
 * Installs within an operation the caller already owns. numerator and denominator scale this
 * product's progress as a fraction of the whole operation, for example 1 and 3 for the first of
 * three equal products.
 */
public Integer installProduct( String productName, AsynchronousOperation operation, int numerator, int denominator )
	throws ServiceException;


/**
 * Use this method to override failed check conditions.
 *
 * @param productName The name of the installed product.
 * @param checkNames  List of checks to override.
 *
 * @exception ServiceException
 */
public void overrideChecks( String productName, String[] checkNames ) throws ServiceException;


/**
 * Processes the product bean properties option for the installed product.
 *
 * @param productName unique name of the installed product
 * @param value the option value to process
 */
public void processProductBeanPropertiesOption( String productName, String value )
	throws ServiceException;


/**
 * Takes no product name, so the check covers the uninstall assembly as a whole.
 */
public boolean runUninstallAssemblyCheck() throws ServiceException;


/**
 * Sets a bean's property value inside the installed product that represents
 * the ProductBean for the named resource key.
 *
 * @param productName The unique name of the installed product.
 * @param beanName Property key for the bean in the installed product.
 * @param variableName The name properties defined with the ProductBean.
 * @param newValue The value to set into the designated property.
 *
 * @exception ServiceException If the designated product fails to find the bean under the
 * key or the bean fails to set the new property value.
 */
public void setProductBeanProperty
	( String productName, String beanName, String variableName, Object newValue )
	throws ServiceException;


/**
 * Sets a value into the ProductTree for the given property name.
 * It is required for the ProductTree property name to start with the
 * prefix "productTree." to specify to the service that this property
 * is from the ProductTree and not from the product definition (ProductBean).
 *
 * @param productName The name of the installed product.
 * @param propertyName A String property name from the product definition with the 
 * prefix "productTree.".
 * @param newValue A String property value to set into the ProductTree.
 *
 * @exception ServiceException If the property cannot be set.
 */
public void setProductTreeProperty( String productName, String propertyName, Object newValue )
	throws ServiceException;


/**
 * Sets a bean's property value inside the installed product that represents
 * the ProductBean for the named resource key.
 *
 * @param productName The unique name of the installed product.
 * @param beanName Property key for the bean in the installed product.
 * @param variableName The name properties defined with the ProductBean.
 * @param value The value to set into the designated property.
 *
 * @exception ServiceException If the designated product fails to find the bean
 * for the key or the bean fails to set the property value.
 */
public void setRetainedProductBeanProperty
	( String productName, String beanName, String variableName, Object value )
	throws ServiceException;


/**
 * Sets a property value inside the product tree of the installed product.
 *
 * @param productName The unique name of the installed product.
 * @param propertyName The name of the property defined in the product tree.
 * @param newValue The value to set into the designated property.
 *
 * @exception ServiceException If the property cannot be set.
 */
public void setRetainedProductTreeProperty( String productName, String propertyName, Object newValue )
	throws ServiceException;


/**
 * Like installProduct, returns a key for tracking the operation. The two-argument form runs inside
 * an operation the caller supplies.
 */
public OperationKey uninstallProduct( String productName ) throws ServiceException;


public void uninstallProduct( String productName, AsynchronousOperation operation )
	throws ServiceException;


/**
 * Replaces the current product tree with the supplied product tree. The service assumes
 * ownership of this product tree and this reference should not be retained. Updating the
 * product tree allows clients to make selection changes between runs of an installed
 * product prior to modifying the tree so that the proper software objects are activated
 * and deactivated during the installation process.
 *
 * This method may only be invoked on the root product of the product tree.
 *
 * @param productName The name of the installed product.
 * @param productTree The new product tree.
 *
 * @exception ServiceException Occurs if a tree of different structure is provided.
 */
public void updateSoftwareObjectTree( String productName, ProductTree productTree )
	throws ServiceException;


/**
 * Write the productTree into a specified filepath
 *
 * @param productName The name of the installed product.
 * @param fileName The destination filename.
 *
 * @exception ServiceException If an I/O error occurs during write out.
 */
public void writeProductTree( String productName, String fileName ) throws ServiceException;
}
