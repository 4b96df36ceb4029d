/*
 * Makes a JVM available to the installed product on the current platform, using per-platform
 * JVMResolutionExtra properties held in the extended properties. At build time each extra's search
 * files and optional bundled JVM are packaged as resources named bean id/property key/file name,
 * and those names are written back onto the extra. At install time the extra matching the
 * service's platform id is chosen. A JVM already in installedDirectory is reused first; otherwise
 * the current, search and bundled-install strategies run in the order the extra's resolution mode
 * selects, and each reports progress to the shared operation state. installedDirectory is set by a
 * successful copy or install and read by getRequiredBytes, install and uninstall; uninstall
 * decrements a JVMCount file and deletes the directory once the count reaches zero or the file is
 * absent.
 */
package com.installshield.product.actions;

import com.installshield.boot.CoreFileUtils;
import com.installshield.product.Locatable;
import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.ProductException;
import com.installshield.product.RequiredBytesTable;
import com.installshield.util.FileUtils;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.jvm.JVMFile;
import com.installshield.util.jvm.JVMInstaller;
import com.installshield.wizard.service.OperationKey;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardLog;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizard.service.jvm.JVMService;
import com.installshield.wizard.service.system.SystemUtilService;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Vector;

public class JVMResolution extends ProductAction implements Locatable {
	/**
	 * Resolution modes read from JVMResolutionExtra.getJVMResolution(); each fixes the order of
	 * the three strategies in install, and the bundled install always comes last.
	 */
	public static final int CURRENT_SEARCH_INSTALL = 1;
	public static final int SEARCH_CURRENT_INSTALL = 2;
	public static final String UNSPECIFIED = "unspecified";
	public static final String YES = "$L(com.installshield.wizard.i18n.WizardResources, yesWithMn)";
	public static final String NO = "$L(com.installshield.wizard.i18n.WizardResources, noWithMn)";
	public static final String CANCEL = "$L(com.installshield.wizard.i18n.WizardResources, cancelWithMn)";
	/**
	 * Key of a services value that, when set, is used as the overwrite answer with no mapping, so
	 * it must already be one of the raw response tokens below.
	 */
	protected static final String OVERWRITE_JVM = "overwriteJVM";
	protected static final String YES_RESPONSE = "yes";
	protected static final String NO_RESPONSE = "no";
	protected static final String CANCEL_RESPONSE = "cancel";
	/**
	 * Estimated seconds per activity; getEstimatedTimeToInstall averages them and the wait loops
	 * use them as progress ticks.
	 */
	private static final int EST_COPY_TIME = 10;
	private static final int EST_INSTALL_TIME = 20;
	private static final int EST_SEARCH_TIME = 40;

	/**
	 * Key under which the JVM service tracks this JVM; every service call in the class passes it.
	 */
	private String jvmId = "jvm";
    /**
     * Relative location; the absolute path used for copying and installing comes from the product
     * tree via getAbsoluteInstallLocation.
     */
    private String installLocation = "_jvm";
    /**
     * UNSPECIFIED makes promptToInstall ask the user; any other value is resolved and mapped
     * instead of prompting.
     */
    private String replaceJVMResponse = UNSPECIFIED;
    private boolean useInstalledJVM = true;
	/**
	 * Stays null until useCurrentJVM copies or installJVM installs a JVM; a non-temporary current
	 * JVM is only associated and leaves it null, so uninstall then deletes nothing.
	 */
	private String installedDirectory = null;

public JVMResolution() {
}

/**
 * Packages the resources every platform extra needs. Exceptions are logged rather than thrown, so
 * a bad extra can stop the loop partway without failing the build.
 */
public void build(ProductBuilderSupport support) {
	try {
		support.putRequiredService( "jvmService");
		support.putRequiredService( "fileService");
		support.putRequiredService( "systemUtilService");
		
		// JVMInstaller and JVMResolutionExtra are registered so that they are packaged with the
		// product.
		support.putClass( JVMInstaller.class.getName());
		// Only values that are JVMResolutionExtra instances are handled; other extended properties
		// are skipped.
		support.putClass( JVMResolutionExtra.class.getName());
		
		boolean propsIncluded = false;
		Dictionary extraProps = getExtendedProperties();
		Enumeration keys = extraProps.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			if (extraProps.get( key) instanceof JVMResolutionExtra) {
				JVMResolutionExtra extra = (JVMResolutionExtra) extraProps.get( key);
				JVMFile files[] = extra.getJVMFileSources();
				String resNames[] = new String[files.length];
				for (int i = 0; i < files.length; i++) {
					JVMFile file = files[i];
					resNames[i] = createJVMResourceName( key, file.getName());
					file.setWizardServices(getServices());
					// Each JVMFile needs the wizard services before its input stream is read.
					support.putResource( file.getInputStream(), resNames[i]);
					if (resNames[i] != null && resNames[i].trim().length() > 0)
						support.excludeUninstallerResource(resNames[i]);
				}
				// The extra keeps the resource names so that install can hand them to the JVM
				// service as search files.
				extra.setJVMFileResources( resNames);

				// verify the bundled jvm
				String bundledJVM = resolveString( extra.getBundledJVMSource(), "bundledJVMSource", support);
				// A source that resolves to null skips the rest for this key, so propsIncluded is
				// not set by it.
				if (bundledJVM == null)
					continue;
					
				// the bundled JVM is optional
				if (bundledJVM != null && bundledJVM.trim().length() > 0) {
					File f = new File( bundledJVM);
					// A missing or non-file source is logged as an error and the key is skipped
					// rather than failing the build.
					if (!f.exists()) {
						support.logEvent( this, "err", "Bundled JVM source file not found: " + bundledJVM);
						continue;
					}
					if (!f.isFile()) {
						support.logEvent( this, "err", "Bundled JVM source is not a file: " + bundledJVM);
						continue;
					}
					// For example, bean id "jvmRes", key "win32" and source ".../x.jvm" give the
					// resource name "jvmRes/win32/x.jvm".
					String bundledResName = createJVMResourceName( key, FileUtils.getName( bundledJVM));
					extra.setBundledJVMResource( bundledResName);
					support.putResource( bundledJVM, bundledResName);
					if (bundledResName != null && !bundledResName.equals(""))
						support.excludeUninstallerResource(bundledResName);
				}
				// Set only after both the file resources and any bundled JVM were processed
				// without a skip.
				propsIncluded = true;
			}
		}
		
		// warn the user that none of the properties were included
		if (isActive() && !propsIncluded)
			support.logEvent( this, "wrn", "No platform specific JVM resolution properties included -- will not resolve at runtime");
			
	}
	catch (Exception e) {
		support.logEvent( this, "err", e);
	}
}

/**
 * Returns -1 when the current JVM does not apply, 0 when a defined, non-temporary current JVM is
 * used in place, and the copy size when a temporary one must be copied. A ServiceException leaves
 * -1, so the caller falls back to the bundled installer size.
 */
private long calculateRequiredBytesForCurrent( JVMResolutionExtra extra, JVMService service) {
	long bytes = -1L;
	if (extra.getUseCurrentJVM())
		try {
			if (service.isCurrentJVMDefined())
				if (service.isCurrentJVMTemporary())
					bytes = service.calculateCurrentJVMSize( jvmId);
				else
					bytes = 0;
		}
		catch (ServiceException se) {
			// nothing to do
		}
	return bytes;
}

/**
 * Returns -1 when no bundled resource was packaged or the size lookup fails; any exception is
 * swallowed.
 */
private long calculateRequiredBytesForInstall( JVMResolutionExtra extra, JVMService service) {
	long bytes = -1L;
	if (extra != null && extra.getBundledJVMResource() != null && extra.getBundledJVMResource().trim().length() > 0)
		try {
			bytes = service.calculateJVMInstallerSize( jvmId, extra.getBundledJVMResource());
		}
		catch (Exception e) {
			// nothing to do
		}
	return bytes;
}

/**
 * Returns true when the target has no subdirectories or already holds a JVMCount file, so a shared
 * JVM directory is accepted without asking. Otherwise the user decides, and a cancel during the
 * prompt also yields false.
 */
protected boolean checkTarget( String target, ProductActionSupport support) {
    // if the target is empty, return true
    try {
        FileService fservice = (FileService)getService( "fileService");
        String[] files = fservice.getDirectoryList( target, FileService.DIRECTORIES);
        String countFile = CoreFileUtils.createFileName( target, "JVMCount");
        if (files == null || files.length == 0)
            return true;
        else {
            if (fservice.fileExists( countFile))
                return true;
            else // not empty, ask the user if we can overwrite
                return promptToInstall( target, support) && !support.getOperationState().isCanceled();
        }
    }
    catch (ServiceException se) {
        // possible permissions problem
        logEvent( this, "err", "Cannot verify that JVM target \"" + target + "\" is empty -- JVM will not be installed");
        return false;
    }
}
/**
 * Must stay in step between build, which stores resources under these names, and the runtime
 * lookups that read them back.
 */
private String createJVMResourceName( String propName, String fileName) {
	return getBeanId() + "/" + propName + "/" + fileName;
}
/**
 * Returns the absolute install location where the JVM should be copied.
 * @return java.lang.String
 */
protected String getAbsoluteInstallLocation() {
	return getProductTree().getInstallLocation( this);
}
/**
 * Returns the estimated time to install in seconds.
*/
public int getEstimatedTimeToInstall() {
	// Averages the estimates of the activities that apply. For example, a temporary current JVM, a
	// bundled JVM and search resources give (10+20+40)/3 = 23 seconds with integer division; only
	// a bundled JVM gives 20.
	try {
    	JVMService service = (JVMService)getService( "jvmService");
   		JVMResolutionExtra extra = getExtra( service.getPlatformId());
   		// With no extra for this platform there is nothing to do, so the estimate is zero.
   		if (extra == null)
   			return 0;
       	int totalTime = 0;
   		int activities = 0;
	    if (extra.getUseCurrentJVM()) {
	    	if (service.isCurrentJVMTemporary()) {
	    		totalTime += EST_COPY_TIME;
	    		activities++;
	    	}
	    }
	    String bundledJVM = extra.getBundledJVMResource();
		if (bundledJVM != null && bundledJVM.trim().length() > 0) {
	    	totalTime += EST_INSTALL_TIME;
			activities++;
	    }
	    if (extra.getJVMFileResources().length > 0) {
	    	totalTime += EST_SEARCH_TIME;
	    	activities++;
	    }
		return (activities > 0 ? totalTime/activities : 0);
	}
	catch (ServiceException se) {
		logEvent( this, "err", se);
		return 0;
	}
}
/**
 * Returns the estimated time to replace in seconds.
*/
public int getEstimatedTimeToReplace() {
	return getEstimatedTimeToInstall();
}
/**
 * Returns the first extra whose platform id matches; with duplicate platform ids, whichever the
 * enumeration yields first is used. platformId must be non-null.
 */
private JVMResolutionExtra getExtra(String platformId) {
	Dictionary d = getExtendedProperties();
	if (d != null) {
		Enumeration keys = d.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			Object value = d.get( key);
			if (value != null && value instanceof JVMResolutionExtra && platformId.equals( ((JVMResolutionExtra) value).getPlatformId()))
				return (JVMResolutionExtra) d.get( key);
		}
	}
	return null;
}
/**
 * Collects every JVMResolutionExtra value from the extended properties, in enumeration order.
 */
private Enumeration getExtras() {
	Vector v = new Vector();
	Dictionary d = getExtendedProperties();
	Enumeration keys = d.keys();
	while (keys.hasMoreElements()) {
		String id = (String) keys.nextElement();
		if (d.get( id) instanceof JVMResolutionExtra)
			v.addElement( d.get( id));
	}
	return v.elements();
}
/**
 * Get the installLocation
 * @return java.lang.String
 */
public String getInstallLocation() {
	return installLocation;
}
/**
 * The directory that the JVM has been installed to
 * @return java.lang.String
 */
public String getInstalledDirectory() {
	return installedDirectory;
}
public String getJVMId() {
	return jvmId;
}
/**
 * Get the replaceJVMResponse
 * @return java.lang.String
 */
public String getReplaceJVMResponse() {
	return replaceJVMResponse;
}
/**
 * @throws com.installshield.product.ProductException
 */
public RequiredBytesTable getRequiredBytes() throws ProductException {
	// Disk space is counted only at the absolute install location, and only when no JVM file named
	// "jvm" is already present in installedDirectory.
	RequiredBytesTable t = new RequiredBytesTable();
	try {
		long bytes;
		boolean associateCurrent = false;
		JVMService service = (JVMService)getService( "jvmService");
		JVMResolutionExtra extra = getExtra( service.getPlatformId());
		if (extra != null) {
			if (getUseInstalledJVM() && getInstalledDirectory() != null) {
				FileService fservice = (FileService)getService( "fileService");
				if (fservice.fileExists( CoreFileUtils.createFileName( getInstalledDirectory(), "jvm")))
					associateCurrent = true;

			}
			if (!associateCurrent) {
                String target = getAbsoluteInstallLocation();
                // The current-JVM size takes precedence; the bundled installer size is used only
                // when the current JVM does not apply. If both are -1, nothing is added.
                bytes = calculateRequiredBytesForCurrent(extra, service);
				if (bytes == -1L)
			    	bytes = calculateRequiredBytesForInstall(extra, service);
	            if (bytes != -1L)
		      		t.addBytes( target, bytes);
			}
		}
		return t;
	}
	catch (ServiceException se) {
		// Service failures are rethrown as ProductException, unlike install, which logs them.
		throw new ProductException( se);
	}
}
/**
 * @throws com.installshield.product.ProductException
 */
public RequiredBytesTable getRequiredBytesForReplace() throws ProductException {
	return getRequiredBytes();
}
/**
 * @return boolean
 */
public boolean getUseInstalledJVM() {
    return useInstalledJVM;
}
/**
 * @throws com.installshield.product.ProductException
 */
public void install(ProductActionSupport support) throws ProductException {
	
    // Computed once and passed to every strategy so that all progress updates share the same
    // total.
    int estimatedTime = getEstimatedTimeToInstall();
    support.getOperationState().resetUpdateCounter();
  
    boolean jvmFound = false;

    try {
    	JVMService service = (JVMService)getService( "jvmService");
   		JVMResolutionExtra extra = getExtra( service.getPlatformId());
   		if (extra != null) {
	    	// notify the service of the file resources
	    	service.setJVMSearchFileResources( jvmId, extra.getJVMFileResources());
	    	
			// the currently installed JVM will be used instead if attempted
	    	if (getUseInstalledJVM() && getInstalledDirectory() != null) {
				FileService fservice = (FileService)getService( "fileService");
				String installedJVM = CoreFileUtils.createFileName( getInstalledDirectory(), "jvm");
				// Reuse needs a file named "jvm" inside installedDirectory; if it is absent,
				// normal resolution runs.
				if (fservice.fileExists( installedJVM)) {
					logDebugEvent( "resolved to " + installedJVM);
		            service.associateJVM( getJVMId(), installedJVM);
		            jvmFound = true;
				}    
	    	}
	    	if (!jvmFound) {
		    	if (extra.getJVMResolution() == CURRENT_SEARCH_INSTALL) {
		            // The || short-circuits at the first strategy that succeeds. For example, with
		            // CURRENT_SEARCH_INSTALL and a non-temporary current JVM, useCurrentJVM
		            // associates it and no search or install is tried.
		            jvmFound = (useCurrentJVM( extra, service, support, estimatedTime) || searchForJVM( extra, service, support, estimatedTime) || installJVM( extra, service, support, estimatedTime));
		        }
		    	else if (extra.getJVMResolution() == SEARCH_CURRENT_INSTALL) {
		            jvmFound = (searchForJVM( extra, service, support, estimatedTime) || useCurrentJVM( extra, service, support, estimatedTime) || installJVM( extra, service, support, estimatedTime));
		        }
		    	else
		    		throw new ProductException( 601, LocalizedStringResolver.resolve( "com.installshield.product.i18n.ProductResources", "JVMResolution.extraNotFound"));
	    	}
   		}
   		else {
   			// With no extra for this platform the action counts as resolved and only logs a
   			// message, so the install does not fail.
   			jvmFound = true;
   			logEvent( this, "msg1", LocalizedStringResolver.resolve( "com.installshield.product.i18n.ProductResources", "JVMResolution.extraNotFound"));
   		}
    }
    catch (ServiceException se) {
    	// A ServiceException leaves jvmFound as it was, usually false, which leads to the
    	// ProductException below after progress is topped up. An unknown resolution mode throws
    	// before the top-up.
    	logEvent( this, "err", se.toString());
    }

	// make sure this sums up to a full 100 in case the actual time is less than the
	// estimate
	long counter = support.getOperationState().getUpdateCounter();
	// For example, an estimate of 23 with 10 already reported adds the remaining 13.
	long remaining = estimatedTime - counter;
	support.getOperationState().updatePercentComplete( estimatedTime, remaining, estimatedTime);
    
    if (!jvmFound)
        throw new ProductException( 601, LocalizedStringResolver.resolve( "com.installshield.product.i18n.ProductResources", "JVMResolution.jvmNotFound"));  
}
/**
 * Install the bundled JVM.
 * @return boolean true if the install was successful.
 */
protected boolean installJVM( JVMResolutionExtra extra, JVMService service, ProductActionSupport support, int estimatedTime) {
	// Returns false without acting once the operation is canceled, for example after a cancel
	// answer in promptToInstall.
	if (support.getOperationState().isCanceled())
		return false;
    if (extra.getBundledJVMResource() != null && extra.getBundledJVMResource().trim().length() != 0) {
    	support.getOperationState().setStatusDetail( resolveString( "$L(com.installshield.wizard.i18n.WizardResources, extracting)"));
        logDebugEvent( "installing the bundled JVM");
       	try {
       		String directory = getAbsoluteInstallLocation();
       		if (checkTarget( directory, support)) {
	         	// The service runs the install asynchronously; the returned key is polled below
	         	// until it ends or the timeout passes.
	         	OperationKey key = service.installJVM( jvmId, extra.getBundledJVMResource(), extra.getBundledJVMArguments(), directory);
	          	
		       	// keep track of the time spent
		       	int total = extra.getTimeout() * 1000;
		        long endTime = System.currentTimeMillis()+total;
	        	boolean timedout = false;
		       	int estimatedActualTime = 0;
				while (!timedout && !service.isOperationEnded( key)) {
					synchronized( key ) {
						try {
							// Waits at most one second per pass, so the timeout is checked about
							// once a second even when nothing notifies the key.
							key.wait( 1000);
							// Adds EST_COPY_TIME ticks until EST_INSTALL_TIME is reached, which is
							// two ticks of 10; later seconds add no progress.
							if (estimatedActualTime < EST_INSTALL_TIME) {
						    	support.getOperationState().updatePercentComplete( estimatedTime, EST_COPY_TIME, estimatedTime);
						    	estimatedActualTime += EST_COPY_TIME;
					    	}
					    	timedout = (System.currentTimeMillis() >= endTime);
						}
						catch (InterruptedException ie) {
								logEvent( this, "wrn", "JVM install operation timed out after " + (total/1000) + " seconds");
						}
					}
		        }
		        if (timedout)
		        	logEvent( this, "err", "JVM resolution timed out");
	        	// Success needs both no timeout and a JVM file that the service now records for
	        	// jvmId.
	        	boolean success = !timedout && (service.getJVMFile( jvmId) != null);
	        	if (success)
	        		// associate the current jvm with the current installed directory to be used later
		            setInstalledDirectory( directory);
	        	return success;
       		}
       	} catch (ServiceException se) {
        	logEvent( this, "wrn", "Install current JVM failed: " + se.getMessage());
        }
        // Reached when checkTarget refuses the target or the service fails; the status detail is
        // cleared and false is returned.
        support.getOperationState().setStatusDetail( "");
    }
    return false;
}
private void logDebugEvent( String msg) {
		logEvent( this, WizardLog.subclassEvent( "dbg", "jvm"), msg);
}
/**
 * Compares against the localized Yes, No and Cancel labels; any other text, including an
 * unresolved label, maps to "no".
 */
private String mapResponse( String response) {
	String rsp = null;
	if (response.equals( resolveString( YES)))
		rsp = YES_RESPONSE;
	else if (response.equals( resolveString( NO)))
		rsp = NO_RESPONSE;
	else if (response.equals( resolveString( CANCEL)))
		rsp = CANCEL_RESPONSE;
	else
		rsp = NO_RESPONSE;
	return rsp;
}
/**
 * @return boolean  true = copy/install it.  false = do not copy/install it.
 */
protected boolean promptToInstall( String target, ProductActionSupport support) {
	try {
    	// A value stored under OVERWRITE_JVM skips both the configured response and the prompt and
    	// is compared as a raw token.
    	String replaceJVM = (String)getServices().getValue( OVERWRITE_JVM);
    	if (replaceJVM == null) {
    		String yes = resolveString( YES);
        	String no = resolveString( NO);
        	String cancel = resolveString( CANCEL);
        	
        	replaceJVM = resolveString( getReplaceJVMResponse());
      	 	
        	// unspecified
        	if (replaceJVM == null || replaceJVM.equals( UNSPECIFIED)) {
	        	// Offers Yes, No and Cancel with No as the default; the answer is a localized
	        	// label, which mapResponse turns into a token.
	        	replaceJVM = (String)getServices().getUserInput(
	            		LocalizedStringResolver.resolve( "com.installshield.product.i18n.ProductResources", "JVMResolution.installJVM"), LocalizedStringResolver.resolve( "com.installshield.product.i18n.ProductResources", "JVMResolution.installJVMWarning", new String[]{target}),
	            		new Object[]{ yes, no, cancel }, no);
        	}
	    	replaceJVM = mapResponse( replaceJVM);
    	}
    	
    	if (replaceJVM.equals( YES_RESPONSE))
    		return true;
    	else
    	// cancel the whole operation
    	if (replaceJVM.equals( CANCEL_RESPONSE)) {
    		// Canceling the operation state makes later isCanceled checks in the other strategies
    		// return false.
    		support.getOperationState().cancel();
            logEvent( this, "wrn", "copy/install JVM canceled by user");
    		return false;
        }
        else
        	// just skip
        	support.logEvent( this, "wrn", "copy/install JVM declined by user");
        	logEvent( this, "wrn", "copy/install JVM declined by user");

    	return false;
	}
	catch (ServiceException e) {
	    logEvent( this, "err", "unable to prompt user for JVM replacement -- cannot copy/install JVM");
		return false;
	}
}
/**
 * @throws com.installshield.product.ProductException
 */
public void replace(ProductAction action, ProductActionSupport support) throws ProductException {
	// Replacement runs the same resolution as a fresh install.
	install( support);
}
/**
 * Search the system for an installed JVM that matches these requirements.
 * @return boolean true if the search was successful.
 */
protected boolean searchForJVM( JVMResolutionExtra extra, JVMService service, ProductActionSupport support, int estimatedTime) {
	
	logDebugEvent( "searching for a JVM");
	// A cancel stops the search before any service call.
	if (support.getOperationState().isCanceled())
		return false;
    try {
    	// make sure resources are provided to search with
    	if (service.getJVMSearchFileResources( jvmId) == null || service.getJVMSearchFileResources( jvmId).length == 0)
    		return false;
    }
    catch (ServiceException se) {
    	logEvent( this, "wrn", "an error occurred while searching for JVM: " + se);
    	return false;
    }
    try {
    	
    	// Starts an asynchronous search; the key is polled below in the same way as the bundled
    	// install.
    	OperationKey key = service.findJVM( jvmId, null);
    	
    	// keep track of the time spent
    	int total = extra.getTimeout() * 1000;
        long endTime = System.currentTimeMillis()+total;
    	boolean timedout = false;
    	int estimatedActualTime = 0;
		while (!timedout && !service.isOperationEnded( key)) {
			synchronized( key ) {
				try {
					key.wait( 1000);
		            // Adds up to four EST_COPY_TIME ticks, 40 seconds in all, matching
		            // EST_SEARCH_TIME; longer searches add no more progress.
		            if (estimatedActualTime < EST_SEARCH_TIME) {
				    	support.getOperationState().updatePercentComplete( estimatedTime, EST_COPY_TIME, estimatedTime);
				    	estimatedActualTime += EST_COPY_TIME;
				    }
			    	timedout = (System.currentTimeMillis() >= endTime);
				}
				catch (InterruptedException ie) {
						logEvent( this, "wrn", "JVM search operation timed out after " + (total/1000) + " seconds");
				}
			}
	    }
 	    if (timedout)
        	logEvent( this, "err", "JVM resolution timed out");
    	
    	logDebugEvent( "resolved to JVM file: " + service.getJVMFile( jvmId) + " with JVM_HOME = " + service.getJVMHome( jvmId));
	   	// A timed-out search fails even if the service later records a JVM file.
	   	return !timedout && (service.getJVMFile( jvmId) != null);
    }
    catch (ServiceException se) {
    	logEvent( this, "wrn", "an error occurred while searching for JVM: " + se);
    	return false;
    }
}
/**
 * Set the installLocation
 * @param installLocation java.lang.String
 */
public void setInstallLocation(String installLocation) {
	this.installLocation = installLocation;
}
/**
 * Set the installedDirectory property.  This is the absolute directory path
 * of the target install directory.  This directory is where the JVM has been
 * installed to.
 * @param installedDirectory java.lang.String
 */
public void setInstalledDirectory(String installedDirectory) {
	this.installedDirectory = installedDirectory;
}
public void setJVMId(String id) {
	jvmId = id;
}
/**
 * Set the replaceJVMResponse string.
 * @param replaceJVMResponse java.lang.String
 */
public void setReplaceJVMResponse(String replaceJVMResponse) {
	this.replaceJVMResponse = replaceJVMResponse;
}
/**
 * @param useInstalledJVM boolean
 */
public void setUseInstalledJVM(boolean useInstalledJVM) {
	this.useInstalledJVM = useInstalledJVM;
}
/**
 * @throws com.installshield.product.ProductException
 */
public void uninstall( ProductActionSupport support) throws ProductException {
    // Nothing is removed unless this action recorded a directory by copying or installing a JVM.
    if (getInstalledDirectory() != null) {
        try {
            // remove the jvm that was installed
            boolean delete = true;
            File countFile = new File( getInstalledDirectory(), "JVMCount");
            try {   
                // check the JVM usage
                if (countFile.exists()) {
                    FileReader fr = new FileReader( countFile);
                    // Reads at most 20 characters; the trimmed text must parse as an integer, or
                    // the resulting NumberFormatException is rethrown as ProductException by the
                    // outer catch.
                    char[] buf = new char[20];
                    fr.read( buf);
                    fr.close();
                
                    int count = Integer.parseInt( (new String( buf)).trim());
                    // Each product sharing the JVM holds one count. For example, "3" is rewritten
                    // as "2" and the directory is kept, while "1" drops to 0 and deletion
                    // proceeds.
                    if ((--count) > 0) {
                        FileWriter fw = new FileWriter( countFile);
                        fw.write( (new Integer(count)).toString());
                        fw.close();
                        delete = false;
                    }
                }
            }
            catch (IOException ioe) {
                throw new ProductException( ioe);
            }
            // Deletion also happens when there is no JVMCount file; it is scheduled for process
            // exit rather than done now, and only when an extra exists for this platform.
            if (delete) {
		    	JVMResolutionExtra extra = getExtra( ((JVMService)getService( "jvmService")).getPlatformId());
		    	if (extra != null) {
		            SystemUtilService service = (SystemUtilService)getService( "systemUtilService");
		            service.deleteDirectoryOnExit( getInstalledDirectory(), true);
		        }				
            }            
        } 
        catch (Exception se) {
            throw new ProductException( se);
        }
    }    
}
/**
 * Attempt to install the current JVM.  The JVMService may be holding a jvm temporarily.
 * This action will copy that temporary JVM into the install location.
 * @return boolean true if the current JVM could be used.
 */
protected boolean useCurrentJVM( JVMResolutionExtra extra, JVMService service, ProductActionSupport support, int estimatedTime) {
	// Returns false when the operation is canceled or the extra does not allow the current JVM, so
	// the next strategy can run.
	if (support.getOperationState().isCanceled())
		return false;
    if (!extra.getUseCurrentJVM())
    	return false;
    logDebugEvent( "attempting to use the current JVM");
    boolean success = false;
    try {          	
    	if (service.isCurrentJVMDefined()) {
        	// A temporary JVM must be copied into the install location; a permanent one is only
        	// associated, with no copy and no installedDirectory.
        	if (service.isCurrentJVMTemporary()) {
        		String directory = getAbsoluteInstallLocation();
        		// A refused or canceled overwrite ends this strategy without copying.
        		if (!checkTarget( directory, support))
               		return false;
	    		support.getOperationState().setStatusDetail( resolveString( "$L(com.installshield.wizard.i18n.WizardResources, extracting)"));
	        	logDebugEvent( "copying the current JVM");
	        	service.copyCurrentJVM( jvmId, directory);
	        	// Set before the progress update so that a later run or uninstall sees the copied
	        	// JVM.
	        	setInstalledDirectory( directory);
				support.getOperationState().updatePercentComplete( estimatedTime, EST_COPY_TIME, estimatedTime);
	    		support.getOperationState().setStatusDetail( "");
	        	success = true;
	        }
	        else {
	            	logDebugEvent( "resolved to the current jvm file: " + service.getJVMFile( jvmId) + " with JVM_HOME = " + service.getJVMHome( jvmId));
	            	service.associateCurrentJVM( jvmId);
	            	success = true;
	        }
	    }
    }
    catch (ServiceException se) {
    	// Any service error returns false, which lets install fall through to the next strategy.
    	logEvent( this, "wrn", "An error occurred attempting to copy the current JVM: " + se);
    }
    
    return success;
}
}
