package com.installshield.product.actions;

import com.installshield.boot.CoreFileUtils;
import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.ProductException;
import com.installshield.product.RequiredBytesTable;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.jvm.Instructions;
import com.installshield.util.jvm.JVMFile;
import com.installshield.util.jvm.JVMNotFoundMessage;
import com.installshield.util.jvm.LaunchScript;
import com.installshield.util.jvm.LauncherWriter;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServicesImpl;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizard.service.jvm.JVMService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Installs a native launcher for the platform whose LauncherExtra matches the JVM service platform
 * id. Each platform's settings are kept as a LauncherExtra in the extended properties; with no
 * match, install and uninstall do nothing, and getRequiredBytes returns an empty table.
 */
public class Launcher extends ProductAction {

    public static final int EST_TIME_TO_INSTALL = 10;

    // target property -- title of the launcher UI window
    private String title = "";

    // target property -- main class the JVM will run
    private String mainClass = "";

    // target property -- command line arguments passed to main class
    private String mainClassArgs = "";

    // target property -- class path used to run the main class
    private String[] classPath = new String[0];
 
    // target property -- system properties in name/value pairs
    private String[] systemProperties = new String[0];

    // target property -- other arguments passed to java command line
    private String javaArgs = "";

    // target property -- id of the JVM to use when running the main class
    private String jvmId = "jvm";

    // target property -- name of the installed file
    private String installedFileName = null;

    // wrapper used to create a proxy during build -- if set, the object specified here
    // will be used as the event source for all build-related logEvent() statements,
    // as opposed to using this object
    private Object wrapper = null; 

    // determines the directory where the specified file should be installed
    private byte launcherPurpose = 1;

/**
 * Default constructor for Launcher.
 */
public Launcher() {
}

/**
 * Internal constructor for Launcher.
 * @param wrapper proxy used to override the event source object during build.
 * If set, would be used as the event source for all build-related logEvent() statements.
 */
Launcher(Object wrapper) {
    this.wrapper = wrapper;
}

public void build(ProductBuilderSupport support) {
	// Build only logs these problems and carries on, so a missing JVM id surfaces at install time,
	// where install() throws ProductException 601.
	if ((jvmId == null) || (jvmId.trim().length() == 0)) {
		support.logEvent(getEventOrigin(), "wrn", "JVM Id is not specified -- this property must be specified to create a launcher");
	}

	if ((title == null) || (title.length() <= 0)) {
		support.logEvent(getEventOrigin(), "wrn", "Title is not specified -- the title bar in the launcher UI will be blank");
	}

   boolean extrasFound = false;
   Enumeration e = getExtras();
   while (e.hasMoreElements()) {
      // get the next platform-specific props
      LauncherExtra extra = (LauncherExtra)e.nextElement();

      // verify that the fileName property is specified
      if ( (extra.getFileName() == null) || (extra.getFileName().length() <= 0) ) {
         support.logEvent(getEventOrigin(), "err", "File Name for " + extra.getPlatformId() + " is not specified -- this property must be specified to create a launcher");
      }

      // Set for every extra found, even one without a file name, so the warning below only covers
      // the case of no extras at all.
      extrasFound = true;
   }

   // Inactive actions are skipped here because they produce no launcher anyway.
   if (isActive() && !extrasFound) {
      support.logEvent(getEventOrigin(), "wrn", "No platform specific launcher properties included -- will not create a launcher at runtime"); 
   }

   try {
       support.putPackage("com.installshield.util.jvm");
	    support.putRequiredService("jvmService");
       support.putRequiredService("fileService");

       // include the LauncherExtra class
       support.putClass(LauncherExtra.class.getName());
   }
   catch (IOException ioe) {
       support.logEvent(getEventOrigin(), "err", ioe);
   }
}

/**
 * Returns a string array representing the class path to place in the 
 * launch script.
 * @return java.lang.String[]
 */
public String[] getClassPath() {
	return classPath;
}

/* 
 * Implements the getEstimatedTimeToInstall() method in ProductAction.
 */
public int getEstimatedTimeToInstall() {
	return EST_TIME_TO_INSTALL;
}

/* 
 * Implements the getEstimatedTimeToReplace() method in ProductAction.
 */
public int getEstimatedTimeToReplace() {
	return getEstimatedTimeToInstall();
}

/**
 * Returns the event source object to use when logging messages.
 * This will either be the proxy object specified at construction time,
 * or the Launcher instance.
 */
private Object getEventOrigin() {
    // A wrapper set through the package constructor takes the place of this object as the source
    // of logged events.
    return (wrapper != null ? wrapper : this);
}

/**
 * Returns the platform-specific property group that corresponds
 * to the platform ID argument specified.
 */
private LauncherExtra getExtra(String platformId) {
    LauncherExtra rtn = null;
    Dictionary dict = getExtendedProperties();

    if(dict != null) {
        Enumeration e = dict.keys();
        // Stops at the first extra whose platform id matches; if several match, which one wins
        // depends on the dictionary's key order.
        while(e.hasMoreElements() && (rtn == null)) {
            Object attr = dict.get(e.nextElement());
            // Non-LauncherExtra extended properties are skipped, and so are null values.
            if( (attr != null) && (attr instanceof LauncherExtra) ) {
                // obtain the platform id property from this extra
                if(platformId.equals(((LauncherExtra)attr).getPlatformId())) {
                    rtn = (LauncherExtra)attr;
                }
            }
        }
    }
  
	// return the matching platform specific extra (may be null)
	return rtn;
}

/**
 * Returns a list of launcher class extension instances.
 */
private Enumeration getExtras() {
    Vector list = new Vector();

    // Unlike getExtra, this assumes getExtendedProperties() is non-null.
    Dictionary dict = getExtendedProperties();
    for(Enumeration e = dict.keys(); e.hasMoreElements(); ) {
        String attName = (String)e.nextElement();
        Object attr = dict.get(attName);
 
   	   if (attr instanceof LauncherExtra) {
   	       list.addElement(attr);
   	   }
    }

   return list.elements();
}

/**
 * Returns the name of the installed launcher file.
 * @return java.lang.String
 */
public String getInstalledFileName() {
	return installedFileName;
}

/**
 * Returns the Id of the JVM to use when starting the specified main class.
 * Returns a defined JVM Id whose JVM will be used to run the main class.
 * @return java.lang.String
 */
public String getJVMId() {
	return jvmId;
}

/**
 * Returns other arguments to place on the java command line to start main class.
 * @return java.lang.String
 */
public String getJavaArguments() {
	return javaArgs;
}

/**
 * Reveals the purpose of this launcher and the directory in which it will be installed.
 *
 * @return The launcher purpose as an equated byte.
 */
byte getLauncherPurpose() {
	return launcherPurpose;
}

/**
 * Returns the main class to run when launching the product.
 * @return java.lang.String
 */
public String getMainClass() {
	return mainClass;
}

/**
 * Returns the command line arguments to place on the java command line 
 * to start main class.
 * @return java.lang.String
 */
public String getMainClassArguments() {
	return mainClassArgs;
}

/* 
 * Implements the getRequiredBytes() method in ProductAction.
 */
public RequiredBytesTable getRequiredBytes() throws ProductException {
   try {
      // The target path is built the same way install() builds it, so the estimate is charged to
      // the directory the launcher is written to.
      LauncherExtra extra = getExtra( ((JVMService)getService("jvmService")).getPlatformId() );
      if(extra != null) {
         String installDir = getProductTree().getInstallLocation(this);
         File targetFile = new File(installDir, resolveString(extra.getFileName()));
         return getRequiredBytes(extra, targetFile.getAbsolutePath());
      }
      else {
         return new RequiredBytesTable();
      }
   }
   catch (ServiceException e) {
      throw new ProductException(e);
   }
}

/*
 * Calculates and returns the number of bytes required to install the resources
 * associated with the main installed file.
 * The name of the installed file is the required "filePath" argument.
 */
public RequiredBytesTable getRequiredBytes(LauncherExtra platformLauncher, String filePath) throws ProductException {
    // obtain the parent of the file to install
    String instDir = CoreFileUtils.getParent(filePath);

   RequiredBytesTable rtn = new RequiredBytesTable();
   try {
      WizardServicesImpl services = (WizardServicesImpl)getServices();

      // add the launcher stub
      URL stubURL = services.getServiceResource(platformLauncher.getPlatformLauncherResource());
      if (stubURL != null) {
         InputStream is = stubURL.openStream();
         // available() is used as the size of the resource, so the estimate is only as exact as
         // the stream's report. Stub and verify class are both charged to the launcher's parent
         // directory.
         rtn.addBytes(instDir, is.available());
         is.close();
      }

      // add the verify class
      URL vcURL = services.getServiceResource(platformLauncher.getVerifyClassResource());
      if (vcURL != null) {
         InputStream is = vcURL.openStream();
         rtn.addBytes(instDir, is.available());
         is.close();
      }
   }
   catch (IOException ioe) {
      throw new ProductException(ioe);
   }

   return rtn;
}

/**
 * Calculates and returns the number of bytes required to replace the launcher.
 */
public RequiredBytesTable getRequiredBytesForReplace() throws ProductException {
    // return the same thing as if we were installing a new launcher
    return getRequiredBytes();
}

/**
 * Returns the system properties, in name/value pairs, that will be
 * set when running the main class.
 * @return java.lang.String[]
 */
public String[] getSystemProperties() {
	return systemProperties;
}

/**
 * Returns the title to give the launcher UI window.
 * @return java.lang.String
 */
public String getTitle() {
	return title;
}

/* 
 * Implements the install() method in ProductAction.
 */
public void install(ProductActionSupport support) throws ProductException {
    try {
        LauncherExtra extra = getExtra( ((JVMService)getService("jvmService")).getPlatformId() );
        if(extra != null) {
            install(extra, support);
        }
        else {
            logEvent(this, "msg1",
                     LocalizedStringResolver.resolve("com.installshield.product.i18n.ProductResources", "Launcher.extraNotFound"));
        }

		// Reports progress as complete (10 of 10) even when no extra matched and nothing was
		// installed.
		support.getOperationState().updatePercentComplete(EST_TIME_TO_INSTALL, EST_TIME_TO_INSTALL, EST_TIME_TO_INSTALL);
    }
    catch ( ProductException pe ) {
		// Rethrown as is, so the catch below does not wrap it a second time.
		throw pe;
	}
	catch (Exception e) {
        logEvent(getEventOrigin(), "err", e);
		throw new ProductException(e);
	}
}

/*
 * Installs the file associated with this action, using the specified launcher properties.
 */
private void install(LauncherExtra extra, ProductActionSupport support) 
    throws ProductException, ServiceException, IOException {
    String installDir = getProductTree().getInstallLocation(this);
    File targetFile = new File(installDir, resolveString(extra.getFileName()));
    
    // install the file at its absolute location below the installation directory
    install(extra, targetFile.getAbsolutePath(), support);
}

/**
 * Installs the file associated with this action.
 * @param platformLauncher platform-specific launcher properties
 * @param filePath path of the file to install
 * @param support support object used to record installed directories
 */
public void install(LauncherExtra platformLauncher, String filePath, ProductActionSupport support)  throws ProductException, ServiceException, IOException {
	WizardServicesImpl services = (WizardServicesImpl)getServices();

    JVMService jvmService = (JVMService)getService("jvmService");
    if (!jvmService.isJVMDefined(jvmId)) {
        // installFailed always throws, so the steps below only run for a defined JVM.
        installFailed("jvm \"" + jvmId + "\" is not defined");
    }
	String jvmFilePath = jvmService.getJVMFile(jvmId);

    LauncherWriter writer = platformLauncher.createLauncherWriter();
    writer.setLauncherPurpose(launcherPurpose);
	writer.setFileName(filePath);
    writer.setLauncherStub(services.getServiceResource(platformLauncher.getPlatformLauncherResource()));
    writer.setVerifyClass(services.getServiceResource(platformLauncher.getVerifyClassResource()));
	LaunchScript script = platformLauncher.createLaunchScript();
	writer.setLaunchScript(script);
	script.setTitle(resolveString(title));
	script.setMainClass(resolveString(mainClass));
	script.setMainClassArgs(resolveString(mainClassArgs));

    // The platform script first reshapes the class path entries, and only then are variables in
    // them resolved.
    String[] tmpClassPath = script.createLaunchScriptClassPath(classPath); 
	script.setClassPath(resolveStrings(tmpClassPath));
    
    // Unlike the other values, system properties are not passed through resolveString here. Any
    // processing is left to the script, which is given the services.
    Dictionary tmpSysProps = script.createLaunchScriptSystemProperties(systemProperties, getServices());
    script.setSystemProperties(tmpSysProps);

	script.setOtherArgs(resolveString(javaArgs));
   script.setConsoleVisible(platformLauncher.getShowConsole());
   script.setAutoSetWorkingDir(false);
	// The primary JVM file goes in first. getLauncherEntryIndex below looks it up by type with
	// index 0, and the search files are added after it.
	JVMFile file = new JVMFile(jvmFilePath, getServices());
	writer.addJVMFile(file);

	String[] searchFiles = jvmService.getJVMSearchFiles(jvmId);
	if (searchFiles != null) {
		for (int i = 0; i < searchFiles.length; i++) {
			writer.addJVMFile(new JVMFile(searchFiles[i], getServices()));
		}
	}


   Instructions instructions = platformLauncher.createInstructions();
   writer.setInstructions(instructions);

   // Uses the entry index of the primary JVM file, so the instruction list first verifies and
   // launches that JVM before any search.
   platformLauncher.configureInstructions(
      instructions,
      platformLauncher.getLauncherUIDisplayTime(),
      writer.getLauncherEntryIndex(file.getType(), 0)
   );


   JVMNotFoundMessage message = null;
   String configuredMessage = platformLauncher.getJvmNotFoundMessage();
   // A null or blank configured message falls back to the default text.
   if ((configuredMessage != null) && (configuredMessage.trim().length() != 0)) {
      message = new JVMNotFoundMessage( platformLauncher.getJvmNotFoundMessage() );
   } else {
      message = new JVMNotFoundMessage("No Java Runtime Environment(JRE) was found on this system.");
   }

   message.setName("JVMNotFound.txt");
   writer.setJVMNotFoundMessage(message);

	// Each directory created for the launcher is recorded, so it is tracked alongside the file.
	String[] instDirs = CoreFileUtils.createDirs(new File(CoreFileUtils.getParent(filePath)));
	for (int i = 0; i < instDirs.length; i++) {
		support.putInstalledDirectory(instDirs[i]);
	}

	// keep track of the installed filename so uninstall() can remove it
	setInstalledFileName(filePath);

	writer.write();

    // mark the launcher executable so it can be started
    FileService fs = (FileService)getServices().getService("fileService");
    // Done after write(), because the file must exist before it can be marked executable.
    fs.setFileExecutable(filePath);
}

private void installFailed(String message) throws ProductException {
    // Error code 601 marks a launcher install failure, here an undefined JVM id.
    throw new ProductException(601, message);
}

/* 
 * Implements the replace() method in ProductAction.
 */
public void replace(ProductAction action, ProductActionSupport support) throws ProductException {

	// replacing a launcher is the same as installing it again
	install(support);
}

/**
 * Resolve the strings in the array contents.
 */
private String[] resolveStrings(String[] strings) {
	Vector rtn = new Vector();

	for (int i = 0; i < strings.length; i++) {
		rtn.addElement(resolveString(strings[i]));
	}

	String[] stringArray = new String[rtn.size()];
	rtn.copyInto(stringArray);

	return stringArray;
}

/**
 * Sets the class path to place in the launch script.
 * @param cp java.lang.String[]
 */
public void setClassPath(String[] cp) {
	classPath = cp;
}

/**
 * Stores the name of the installed launcher file.
 * @param newInstalledFileName String containing the file name that was installed.
 */
public void setInstalledFileName(String newInstalledFileName) {
	installedFileName = newInstalledFileName;
}

/**
 * Sets the Id of the JVM to use when starting the specified main class.
 * @param newJVMId java.lang.String
 */
public void setJVMId(String newJVMId) {
	jvmId = newJVMId;
}

/**
 * Sets other arguments to place on the java command line to start main class.
 * @param newJavaArgs java.lang.String
 */
public void setJavaArguments(String newJavaArgs) {
	javaArgs = newJavaArgs;
}

/**
 * Sets the purpose of this launcher and the directory to which it should be installed.
 *
 * @param purpose the launcher purpose as an equated byte.
 */
void setLauncherPurpose(byte purpose) {
	launcherPurpose = purpose;
}

/**
 * Sets the main class to run when launching the product.
 * @param newMainClass java.lang.String
 */
public void setMainClass(String newMainClass) {
	mainClass = newMainClass;
}

/**
 * Sets the command line arguments to place on the java command line 
 * to start main class.
 * @param newMainClassArgs java.lang.String
 */
public void setMainClassArguments(String newMainClassArgs) {
	mainClassArgs = newMainClassArgs;
}

/**
 * Sets the system properties, in name/value pairs, that will be
 * set when running the main class.
 * @param newSystemProperties java.lang.String[]
 */
public void setSystemProperties(String[] newSystemProperties) {
	systemProperties = newSystemProperties;
}

/**
 * Sets the title to give the launcher UI window.
 * @param newTitle java.lang.String
 */
public void setTitle(String newTitle) {
	title = newTitle;
}

/* 
 * Implements the uninstall() method in ProductAction.
 */
public void uninstall(ProductActionSupport support) {
	try {
        LauncherExtra extra = getExtra( ((JVMService)getService("jvmService")).getPlatformId() );
        if(extra != null) {
		    // Only a file recorded by a previous install is deleted. Directories created by
		    // install are not removed here.
		    if ( (installedFileName != null) && (installedFileName.length() > 0) ) {
		        FileService fs = (FileService)getService("fileService");
		        if ( fs.fileExists(installedFileName) ) {
                fs.deleteFile(installedFileName);
			    }
        }
		}
	}
	catch (ServiceException se) {
        support.logEvent(getEventOrigin(), "err", se);
	}
}


}
