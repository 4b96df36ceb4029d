package com.installshield.wizard.service.jvm;

import com.installshield.wizard.service.OperationKey;
import com.installshield.wizard.service.Service;
import com.installshield.wizard.service.ServiceException;

/**
 * Client interface of the "jvmService": it resolves JVMs by id - the running
 * JVM, one found through JVM search files, or one a bundled installer installs -
 * and keeps the JVM file of each. A JVM copied or installed into a folder leaves
 * there its JVM file "jvm" and "JVMCount", the number of installs using it.
 * Mirrors JVMServiceImplementor.
 */
public interface JVMService extends Service {

    /**
     * Makes the running JVM the JVM of the id.
     */
    public void associateCurrentJVM(String jvmId) throws ServiceException;

    /**
     * Binds the id to the JVM file at the given path.
     */
    public void associateJVM(String jvmId, String jvmFile) throws ServiceException;

    public long calculateCurrentJVMSize(String jvmId) throws ServiceException;

    /**
     * Size of the bundled installer resource, used when sizing an install.
     */
    public long calculateJVMInstallerSize(String jvmId, String installerResource) throws ServiceException;

    /**
     * Copies the running JVM into the folder, leaving "jvm" there and raising "JVMCount" by one.
     */
    public void copyCurrentJVM(String jvmId, String targetDir) throws ServiceException;

    /**
     * Searches for a JVM with the search files (resource names); null: those
     * set for the id. When the operation ends, getJVMFile tells the JVM found.
     */
    public OperationKey findJVM(String jvmId, String[] searchFileResources) throws ServiceException;

    /**
     * Returns the JVM file of an id, or null when the id has no JVM.
     */
    public String getJVMFile(String jvmId) throws ServiceException;

    /**
     * The JVM_HOME recorded in the id's JVM file.
     */
    public String getJVMHome(String jvmId) throws ServiceException;

    public String[] getJVMSearchFileResources(String jvmId) throws ServiceException;

    /**
     * Returns the JVM search files of an id, as a launcher embeds them.
     */
    public String[] getJVMSearchFiles(String jvmId) throws ServiceException;

    public String getPlatformId() throws ServiceException;

    /**
     * Installs a JVM in the target folder by running a bundled installer
     * (a resource) with the arguments; when the operation ends, getJVMFile
     * tells the JVM installed.
     */
    public OperationKey installJVM(String jvmId, String installerResource, String arguments, String targetDir) throws ServiceException;

    /**
     * Tells whether the running JVM is usable as a JVM.
     */
    public boolean isCurrentJVMDefined() throws ServiceException;

    /**
     * Tells whether the running JVM lies in a temporary folder, to be copied
     * to stay.
     */
    public boolean isCurrentJVMTemporary() throws ServiceException;

    /**
     * True once the id has a JVM file bound to it.
     */
    public boolean isJVMDefined(String jvmId) throws ServiceException;

    /**
     * Polls a key from findJVM or installJVM; getJVMFile reflects the result only after this
     * returns true.
     */
    public boolean isOperationEnded(OperationKey key) throws ServiceException;

    /**
     * Sets the resources that findJVM uses when it is passed null.
     */
    public void setJVMSearchFileResources(String jvmId, String[] resources) throws ServiceException;
}
