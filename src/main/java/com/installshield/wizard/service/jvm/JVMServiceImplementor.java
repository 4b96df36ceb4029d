/*
 * Declares the implementation side of the JVM service, one method for each of JVMService's
 * seventeen with the same signature; PureJavaJVMServiceImpl implements it. findJVM and installJVM
 * return an OperationKey at once and finish later, so a caller polls isOperationEnded with that
 * key before reading getJVMFile or getJVMHome.
 */
package com.installshield.wizard.service.jvm;

import com.installshield.wizard.service.OperationKey;
import com.installshield.wizard.service.ServiceImplementor;
import com.installshield.wizard.service.ServiceException;

/**
 * Implementation side of the "jvmService"; see JVMService.
 */
public interface JVMServiceImplementor extends ServiceImplementor {

    public void associateCurrentJVM(String jvmId) throws ServiceException;

    public void associateJVM(String jvmId, String jvmFile) throws ServiceException;

    public long calculateCurrentJVMSize(String jvmId) throws ServiceException;

    public long calculateJVMInstallerSize(String jvmId, String installerResource) throws ServiceException;

    public void copyCurrentJVM(String jvmId, String targetDir) throws ServiceException;

    /**
     * searchFileResources may be null, meaning the resources stored for the id by
     * setJVMSearchFileResources.
     */
    public OperationKey findJVM(String jvmId, String[] searchFileResources) throws ServiceException;

    public String getJVMFile(String jvmId) throws ServiceException;

    public String getJVMHome(String jvmId) throws ServiceException;

    public String[] getJVMSearchFileResources(String jvmId) throws ServiceException;

    public String[] getJVMSearchFiles(String jvmId) throws ServiceException;

    public String getPlatformId() throws ServiceException;

    public OperationKey installJVM(String jvmId, String installerResource, String arguments, String targetDir) throws ServiceException;

    public boolean isCurrentJVMDefined() throws ServiceException;

    public boolean isCurrentJVMTemporary() throws ServiceException;

    public boolean isJVMDefined(String jvmId) throws ServiceException;

    /**
     * In PureJavaJVMServiceImpl a key it never handed out counts as ended.
     */
    public boolean isOperationEnded(OperationKey key) throws ServiceException;

    public void setJVMSearchFileResources(String jvmId, String[] resources) throws ServiceException;
}
