package com.installshield.wizard.service.system;

import com.installshield.boot.CoreFileUtils;
import com.installshield.util.FileUtils;
import com.installshield.util.LockedFilesHandler;
import com.installshield.util.ProcessExec;
import com.installshield.util.ProcessExecException;
import com.installshield.util.process.ExecuteProcessSupport;
import com.installshield.wizard.service.AbstractServiceImplementor;
import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * This implementor handles the SystemUtilService. It only handles operations that
 * can be done using only pure Java. Platform specific code is left to subclasses
 * of this class.
 */
public class PureJavaSystemUtilServiceImpl extends AbstractServiceImplementor 
	implements SystemUtilServiceImplementor, LockedFilesHandler {
	
	/**
	 * These flags and tables are static, so every instance of this implementor shares the same
	 * reboot, logout and delete-on-exit state.
	 */
	private static boolean rebootRequired = false;
	private static boolean logoutRequired = false;
	private static boolean rebootOnExit = false;
	
	// store information about "delete-on-exit" files and directories
	private static Hashtable filesToDeleteOnExit = new Hashtable();
	/**
	 * Keys are the paths as given; values are unused placeholders.
	 */
	private static Hashtable directoriesToRecursivelyDeleteOnExit = new Hashtable();
	
/**
 * Adds the specified command to the startup command list for the operating system.
 *
 * @param		cmd		the command to execute during system startup.
 *
 * @exception	ServiceException	if the command could not be added to the startup list.
 */
public void addSystemStartupCommand(String cmd) throws ServiceException {
	// 305 is the error code every platform-specific operation here throws; subclasses override
	// these methods.
	throw new ServiceException(305);
}

/**
 * Appends a directory to the specified environment variable.
 *
 * @param		name		the name of the environment variable.
 * @param		dir		the directory to append.
 * @param		separator	a string containing the directory separator.
 * @param		type		the type (system, process, or login-process) of environment variable.
 *
 * @exception	ServiceException	if the environment variable could not be modified.
 *
 * @see	#SYSTEM_ENVIRONMENT_VARIABLE
 * @see	#LOGIN_ENVIRONMENT_VARIABLE
 * @see	#PROCESS_ENVIRONMENT_VARIABLE
 */
public void appendEnvironmentVariable(String name, String dir, String separator, int type) throws ServiceException {
	throw new ServiceException(305);
}

/**
 * Cleans up any resources allocated by this service.
 *
 * @exception	ServiceException	if the service cleanup failed.
 */
public void cleanup() throws ServiceException {
	// nothing to do here
}

/**
 * Create and configure a process executor.
 */
private ProcessExec createProcessExec(ExecuteProcessSupport eps) {
	ProcessExec exec = new ProcessExec(eps.getCommand(),
									   eps.getArguments(),
									   eps.getStdOutDestination(),
									   eps.getStdErrDestination());
	// set the process output handler
	exec.setProcessOutputHandler(eps.getProcessOutputHandler());
	return exec;	
}

/**
 * Delete a directory.
 *
 * @param directoryName the path of the directory to delete.
 * @param recursive whether to recursively delete subdirectories.
 *
 * @return true if directory was deleted, else false.
 */
private boolean deleteDirectory(String directoryName, boolean recursive) {
	// normalize the directory name
	directoryName = CoreFileUtils.normalizeFileName(directoryName);
	
	// create a File object to represent the directory
	File directoryFile = new File(directoryName);
	
	// whether the directory was deleted or not
	boolean deleted = false;
	
	if (directoryFile.exists()) {
		// A directory without a parent is a root and is never deleted; deleted stays false so
		// callers keep or drop it by their own rules.
		if (directoryFile.getParent() != null) {		
			if (recursive) {
				// get a list of files that are in this directory
				String[] fileList = directoryFile.list();
			
				// File.list returns null if the directory cannot be read; its contents are then skipped.
				for (int i = 0; fileList != null && i < fileList.length; i++) {
					// create a File object to represent the file or directory
					File subFile = new File(directoryFile, fileList[i]);
				
					// Entries that are neither files nor directories are skipped, so the final
					// delete of this directory then fails and returns false.
					if (subFile.isFile()) {
						// delete the file
						deleteFile(subFile.getAbsolutePath());
					}
					else if (subFile.isDirectory()) {
						// delete all objects under the directory
						deleteDirectory(subFile.getAbsolutePath(), true);
					}
				}
			}
					
			// delete the directory
			deleted = directoryFile.delete();
		}	
	}
	
	// otherwise the directory must not exist, return true
	else {
		// A missing directory counts as deleted, so queued entries removed by someone else leave
		// the queue cleanly.
		deleted = true;
	}
	
	return deleted;
}

/**
 * Marks the specified directory to be deleted when the JavaVM exits.
 *
 * @param		dir		the directory that should be deleted on exit.
 * @param       recurse     a boolean value to recursively delete this directory.
 * 
 * @exception	ServiceException	if the file could not be marked as delete-on-exit.
 */
public void deleteDirectoryOnExit(String dir, boolean recurse) throws ServiceException {
	// check for recursive delete
	if (recurse) {
		// add the directory to our list
		directoriesToRecursivelyDeleteOnExit.put(dir, "");
	}
	else {
		// add the directory to our list
		filesToDeleteOnExit.put(dir, "");
	}
}

/**
 * Deletes the specified environment variable.
 *
 * @param	name the name of the variable.
 *
 * @exception	ServiceException	if the environment variable could not be deleted.
 */
public void deleteEnvironmentVariable(String name) throws ServiceException {
	throw new ServiceException(305);
}

/**
 * Deletes the specified environment variable.
 *
 * @param	name the name of the variable.
 * @param	type the type (system, process, or login-process) of environment variable.
 *
 * @exception	ServiceException	if the environment variable could not be deleted.
 * 
 * @see	#SYSTEM_ENVIRONMENT_VARIABLE
 * @see	#LOGIN_ENVIRONMENT_VARIABLE
 * @see	#PROCESS_ENVIRONMENT_VARIABLE
 */
public void deleteEnvironmentVariable(String name, int type) throws ServiceException {
	throw new ServiceException(305);
}

/**
 * Delete a file.
 *
 * @param fileName the path of the file to be deleted.
 *
 * @return true if the file was deleted successfully, else false.
 */
private boolean deleteFile(String fileName) {
	// create a File object to represent the file
	File fileObject = new File(fileName);

	// delete the file if it exists
	if (fileObject.exists()) {
		// delete the file
		return fileObject.delete();
	}
	
	// otherwise just return true, file has
	// already been deleted
	else {
		// A missing file counts as already deleted.
		return true;
	}
}

/**
 * Marks the specified file to be deleted when the JavaVM exits.
 *
 * @param		file		the file that should be deleted on exit (the full path to the file).
 * 
 * @exception	ServiceException	if the file could not be marked as delete-on-exit.
 */
public void deleteFileOnExit(String file) throws ServiceException {
	// add the file to the list
	filesToDeleteOnExit.put(file, "");
}

/**
 * Attempts to delete any files that were marked as "delete-on-exit" but could not be deleted.
 */
protected void deleteFilesAfterExit() {
	// list to holds directories
	Vector directoriesToDeleteOnExit = new Vector();
	
	// loop over list and delete files
	for (Enumeration e = filesToDeleteOnExit(); e.hasMoreElements(); ) {
		// Keys are enumerated from a snapshot-free Hashtable enumeration while entries are
		// removed; removal uses the same key string so the matching entry goes.
		String filePath = (String) e.nextElement();
		
		// normalize the file path
		File fileToDelete = new File(CoreFileUtils.normalizeFileName(filePath));
		
		// attempt to delete the file
		if (fileToDelete.exists()) {
			// Directories in the plain delete-on-exit table are deferred until after the recursive
			// directories are gone, since their children may live under those trees.
			if (fileToDelete.isFile()) {
				if (fileToDelete.delete()) {
					// file has been deleted, remove it from the list
					// remove with the key names, as it was query'd above
					removeFileToDeleteOnExit(filePath);
				}
			}
			else if (fileToDelete.isDirectory()) {
				// add item to Vector to be processed below
				directoriesToDeleteOnExit.addElement(filePath);
			}
		}
		
		// if the file does not exist, remove it from the list
		else {
			removeFileToDeleteOnExit(filePath);
		}	
	}
	
	// holds status of file deletion
	boolean directoryDeleted = true;
	
	// keep trying to delete files while any previous attempt succeeded
	while (directoryDeleted == true) {
		// reset status
		directoryDeleted = false;
		
		// loop over recursive directories to delete
		for (Enumeration e = directoriesToRecursivelyDeleteOnExit(); e.hasMoreElements(); ) {
			String directoryName = (String) e.nextElement();
			
			// get this files parent
			String parentDirectory = CoreFileUtils.getParent(directoryName);
			
			// check for nulls
			if (parentDirectory == null || parentDirectory.trim().length() == 0) {
				// a directory without a parent is not deleted, just remove it from the list
				// remove with the key names, as it was query'd above					
				removeDirectoryToRecursivelyDeleteOnExit(directoryName);
				
				continue;
			}
		
			// delete the directory recursively	
			if (deleteDirectory(directoryName, true)) {
				// directory has been deleted, remove it from the list
				// remove with the key names, as it was query'd above					
				removeDirectoryToRecursivelyDeleteOnExit(directoryName);
		
				// set status of deletion
				directoryDeleted = true;
			}
		}
	}
	
	// delete the directories that will be resident, even after the delete of the recursive directories
	do {
		directoryDeleted = false;
		
		// The loop condition stops at the first successful delete, so removeElementAt never shifts
		// an unvisited element past the index; the outer do-while then rescans from the start
		// until a full pass deletes nothing.
		for (int i = 0; directoryDeleted == false && i < directoriesToDeleteOnExit.size(); i++) {
			String fileToDelete = (String) directoriesToDeleteOnExit.elementAt(i);	
			
			// delete directory non-recursively, so delete will fail
			// if it still has children at this point
			if (deleteDirectory(fileToDelete, false)) {
				// remove this directory from the list
				directoriesToDeleteOnExit.removeElementAt(i);
			
				// remove from file queue
				removeFileToDeleteOnExit(fileToDelete);
				
				directoryDeleted = true;
			}
		}
	}while (directoryDeleted == true);
		
	// mark the temp directory for recursive deletion on exit
	try {
		// The universal temp directory is queued for the next cleanup pass rather than deleted
		// now; a failure to queue it is ignored.
		deleteDirectoryOnExit(FileUtils.getUniversalTempDir(), true);
	}
	catch (ServiceException ex) {	
	}
}

/**
 * Delete files that were locked.
 *
 * @param fileNames various files to be deleted.
 */
public void deleteLockedFiles(String[] fileNames) {
	// add the files to be deleted to our Hashtable
	for (int i = 0; i < fileNames.length; i++) {
		// Locked files join the shared delete-on-exit table; the table keys are paths, so
		// duplicates collapse to one entry.
		filesToDeleteOnExit.put(fileNames[i], "");
	}
	// run the same method as we would if the system shutdown below, this will attempt to delete
	// the files, if possible. The temp directory it queues is still in use, so a later call must
	// not delete it.
	deleteFilesAfterExit();
	removeDirectoryToRecursivelyDeleteOnExit(FileUtils.getUniversalTempDir());
	
	// verify that all files were deleted
	for (Enumeration e = filesToDeleteOnExit(); e.hasMoreElements(); ) {
		String filePath = (String) e.nextElement();
		// create the file object
		File toDelete = new File(filePath);
	
		if (toDelete.exists()) {
			System.err.println("WARNING: could not delete locked file " + filePath);
		}
	}
}

/**
 * Returns the list of directories that should be recursively removed when the java runtime exits. 
 */
protected final Enumeration directoriesToRecursivelyDeleteOnExit() {
	// Empty enumeration when the table is absent, so callers can iterate without a null check.
	if (directoriesToRecursivelyDeleteOnExit != null) {
		return directoriesToRecursivelyDeleteOnExit.keys();
	}
	return new Vector().elements();
}

/**
 * Executes the specified process waiting for it to complete.
 *
 * @param		eps				an object describing the process that will be executed.
 * @param		envVariables	a list of environment variables that should be defined on the machine
			that will be executing the process.
 *
 * @exception	ServiceException	if the process could not be executed.
 */
public void executeProcess(ExecuteProcessSupport eps, Properties envVariables) 
	throws ServiceException {
	// setProcessStarted runs before execution and setProcessFinished only on success; on
	// ProcessExecException the support object is marked with an error instead and the exception is
	// wrapped.
	try {
		// get the ProcessExec
		ProcessExec exec = createProcessExec(eps);

		// mark the process as started
		eps.setProcessStarted();

		// execute
		exec.executeProcess();
		
		// set process as finished
		eps.setProcessFinished();
		
		// mark the return code
		eps.setProcessReturnCode(exec.getExitCode());
		
		// add any directory info
		eps.addCreatedFilesOrDirectories(exec.getCreatedDirectories());	
	}
	catch (ProcessExecException e) {
		eps.setProcessError();
		
		throw new ServiceException(e);
	}	
}

/**
 * Returns the list of files that should be deleted when the java runtime exits. 
 */
protected final Enumeration filesToDeleteOnExit() {
	if (filesToDeleteOnExit != null) {
		return filesToDeleteOnExit.keys();
	}
	return new Vector().elements();
}

/**
 * Retrieves the contents of the specified environment variable.
 *
 * @param	name a string containing the name of the environment variable.
 *
 * @exception	ServiceException	if the environment variable could not be retrieved.
 */
public String getEnvironmentVariable(String name) throws ServiceException {
	throw new ServiceException(305);
}

/**
 * Gets the OS properties for this machine.
 *
 * @exception	ServiceException	if the operating system properties could not be obtained.
 */
public Properties getOSProperties() throws ServiceException {
	// Only properties the JVM actually reports are copied; absent ones are left out rather than
	// stored as null, which Properties would reject.
	Properties systemProperties = new Properties();
	
	// look up each operating system property
	String propValue = System.getProperty("os.name");
	
	// check for null
	if (propValue != null) {
		systemProperties.put("os.name", propValue);
	}
	
	propValue = System.getProperty("os.vendor");
	
	// check for null
	if (propValue != null) {
		systemProperties.put("os.vendor", propValue);
	}
	
	propValue = System.getProperty("os.version");
	
	// check for null
	if (propValue != null) {
		systemProperties.put("os.version", propValue);
	}
	
	propValue = System.getProperty("os.arch");
	
	if (propValue != null) {
		systemProperties.put("os.arch", propValue);
	}
	
	return systemProperties;
}

/**
 * Gets the OS service level.
 *
 * @return		returns a string containing the installed service level.
 *
 * @exception	ServiceException	if the service level could not be determined.
 */
public String getOSServiceLevel() throws ServiceException {
	throw new ServiceException(305);
}

/**
 * Gets the platform id string.
 *
 * @return		returns a string containing the platform id.
 *
 * @exception	ServiceException	if the platform id could not be obtained.
 */
public final String getPlatformId() throws ServiceException {
	return getPlatformIdImpl();
}

/**
 * Subclasses implement this method to specify the actual platform.
 */
protected String getPlatformIdImpl() {
	// An empty id means no specific platform; subclasses return their own id.
	return "";
}

/**
 * Retrieves the contents of the specified environment variable.
 *
 * @param	name a string containing the name of the environment variable.
 * @param	type the type (system, process, or login-process) of environment variable.
 *
 * @exception	ServiceException	if the environment variable could not be retrieved.
 * 
 * @see	#SYSTEM_ENVIRONMENT_VARIABLE
 * @see	#LOGIN_ENVIRONMENT_VARIABLE
 * @see	#PROCESS_ENVIRONMENT_VARIABLE
 */
public String getRawEnvironmentVariable(String name, int type) throws ServiceException {
	throw new ServiceException(305);
}

/**
 * Get whether a reboot on exit is required by the installation.
 *
 * @return		true if a reboot on exit is required.
 *
 * @see			#setRebootOnExit(boolean)
 *
 * @exception	ServiceException	if the global reboot on exit flag could not be accessed.
 */
public boolean getRebootOnExit() throws ServiceException {
	return rebootOnExit;
}

/**
 * Get a value that specifies the type of system that runs this implementation.
 *
 * @return     one of the values SYSTEM_UNKNOWN, SYSTEM_WIN32, SYSTEM_UNIX or SYSTEM_PURE_JAVA.
 *
 * @see        #SYSTEM_UNKNOWN
 * @see        #SYSTEM_WIN32
 * @see        #SYSTEM_UNIX
 * @see        #SYSTEM_PURE_JAVA
 */
public int getSystemCompatibility() {
	// Reports the pure-Java compatibility value for this implementor.
	return SYSTEM_PURE_JAVA;
}

/**
 * Get whether a logout is required by the installation.
 *
 * @return		true if a logout is required.
 *
 * @see			#setLogoutRequired(boolean)
 *
 * @exception	ServiceException	if the global logout required flag could not be accessed.
 */
public boolean isLogoutRequired() throws ServiceException {
	return logoutRequired;
}

/**
 * Get whether a reboot is required by the installation.
 *
 * @return		true if a reboot is required.
 *
 * @see			#setRebootRequired(boolean)
 *
 * @exception	ServiceException	if the global reboot required flag could not be accessed.
 */
public boolean isRebootRequired() throws ServiceException {
	return rebootRequired;
}

/**
 * Prepends a directory to the specified environment variable.
 *
 * @param		name		the name of the environment variable.
 * @param		dir		the directory to append.
 * @param		separator	a string containing the directory separator.
 * @param		type		the type (system, process, or login-process) of environment variable.
 *
 * @exception	ServiceException	if the environment variable could not be modified.
 * 
 * @see	#SYSTEM_ENVIRONMENT_VARIABLE
 * @see	#LOGIN_ENVIRONMENT_VARIABLE
 * @see	#PROCESS_ENVIRONMENT_VARIABLE
 */
public void prependEnvironmentVariable(String name, String dir, String separator, int type) throws ServiceException {
	throw new ServiceException(305);
}

/**
 * Registers this service as the handler for locked files.
 *
 * @exception	ServiceException	if the handler could not be registered.
 */
public void registerLockedFilesHandler() throws ServiceException {
	// register this object as the locked files handler
	FileUtils.setLockedFilesHandler(this);
	
}

/**
 * Removes the specified directory from our list.
 */
protected final void removeDirectoryToRecursivelyDeleteOnExit(String file) {
	if (directoriesToRecursivelyDeleteOnExit != null) {
		directoriesToRecursivelyDeleteOnExit.remove(file);
	}
}

/**
 * Removes the specified file from our list.
 */
protected final void removeFileToDeleteOnExit(String file) {
	if (filesToDeleteOnExit != null) {
		filesToDeleteOnExit.remove(file);
	}
}

/**
 * Removes the specified command from the system startup list.
 *
 * @param		cmd		the command that should no longer be executed during startup.
 *
 * @exception	ServiceException	if the command could not be removed from the startup list.
 */
public void removeSystemStartupCommand(String cmd) throws ServiceException {
	throw new ServiceException(305);
}

/**
 * Sets the specified environment variable to the given value.
 *
 * @param	name the name of the variable that will be set.
 * @param	value the value of the variable that will be set.
 *
 * @exception	ServiceException	if the environment variable could not be set.
 */
public void setEnvironmentVariable(String name, String value) throws ServiceException {
	throw new ServiceException(305);	
}

/**
 * Sets the specified environment variable to the given value of the given type (i.e. - system or per-user).
 *
 * @param	name the name of the variable that will be set.
 * @param	value the value of the variable that will be set.
 * @param	type the type (system, process, or login-process) of environment variable.
 *
 * @exception	ServiceException	if the environment variable could not be set.
 * 
 * @see	#SYSTEM_ENVIRONMENT_VARIABLE
 * @see	#LOGIN_ENVIRONMENT_VARIABLE
 * @see	#PROCESS_ENVIRONMENT_VARIABLE
 */
public void setEnvironmentVariable(String name, String value, int type) throws ServiceException {
	throw new ServiceException(305);	
}

/**
 * Specify whether a logout is required as a result of the installation.
 *
 * @param		logout		true if a logout is required.
 *
 * @see			#isLogoutRequired()
 *
 * @exception	ServiceException	if the global logout required flag could not be modified.
 */
public void setLogoutRequired(boolean logout) throws ServiceException {
	logoutRequired = logout;
}

/**
 * Specify whether a reboot on exit is required as a result of the installation.
 *
 * @param		rebootOnExit		true if a reboot on exit is required.
 *
 * @see			#getRebootOnExit()
 *
 * @exception	ServiceException	if the global reboot on exit flag could not be modified.
 */
public void setRebootOnExit(boolean rebootOnExit) throws ServiceException {
	PureJavaSystemUtilServiceImpl.rebootOnExit = rebootOnExit;
}

/**
 * Specify whether a reboot is required as a result of the installation.
 *
 * @param		reboot		true if a reboot is required.
 *
 * @see			#isRebootRequired()
 *
 * @exception	ServiceException	if the global reboot required flag could not be modified.
 */
public void setRebootRequired(boolean reboot) throws ServiceException {
	rebootRequired = reboot;
}

/**
 * Obtains the list of commands that will be executed on system startup.
 *
 * @return		an enumeration that iterates over the startup commands.
 *
 * @exception	ServiceException	if the list of commands could not be obtained.
 */
public Enumeration systemStartupCommands() throws ServiceException {
	throw new ServiceException(305);
}

/**
 * Un-appends a directory to the specified environment variable.
 *
 * @param		name		the name of the environment variable.
 * @param		dir		the directory to append.
 * @param		separator	a string containing the directory separator.
 * @param		type		the type (system, process, or login-process) of environment variable.
 *
 * @exception	ServiceException	if the environment variable could not be modified.
 *
 * @see	#SYSTEM_ENVIRONMENT_VARIABLE
 * @see	#LOGIN_ENVIRONMENT_VARIABLE
 * @see	#PROCESS_ENVIRONMENT_VARIABLE
 */
public void unAppendEnvironmentVariable(String name, String dir, String separator, int type) throws ServiceException {
	throw new ServiceException(305);
}

/**
 * Un-prepends a directory to the specified environment variable.
 *
 * @param		name		the name of the environment variable.
 * @param		dir		the directory to append.
 * @param		separator	a string containing the directory separator.
 * @param		type		the type (system, process, or login-process) of environment variable.
 *
 * @exception	ServiceException	if the environment variable could not be modified.
 *
 * @see	#SYSTEM_ENVIRONMENT_VARIABLE
 * @see	#LOGIN_ENVIRONMENT_VARIABLE
 * @see	#PROCESS_ENVIRONMENT_VARIABLE
 */
public void unPrependEnvironmentVariable(String name, String dir, String separator, int type) throws ServiceException {
	throw new ServiceException(305);
}
}
