/*
 * Mirrors each method of RegistryService with the same signature; PureJavaRegistryServiceImpl
 * implements them as synchronized calls that open its database afresh.
 */
package com.installshield.product.service.registry;

import com.installshield.database.runtime.ISVariable;
import com.installshield.product.SoftwareObject;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.ServiceImplementor;

/**
 * Implementation side of the "registryService": the methods of
 * RegistryService, which the service factory forwards here.
 */
public interface RegistryServiceImplementor extends ServiceImplementor {

    /**
     * A file already recorded keeps its other owners and gets its current size on disk.
     */
    public void addFiles(SoftwareObjectKey key, String[] fileNames) throws ServiceException;

    public void addFolders(SoftwareObjectKey key, String[] folders) throws ServiceException;

    public void addGlobalPersistedVariable(ISVariable variable) throws ServiceException;

    /**
     * The implementation holds each distinct variable with its key until cleanup, even while it
     * has no name.
     */
    public void addLocalPersistedVariable(SoftwareObjectKey key, ISVariable variable) throws ServiceException;

    public void addProductToSuite(SoftwareObjectKey suiteKey, SoftwareObjectKey productKey) throws ServiceException;

    /**
     * The key passed in is changed; for example, newest instance 2 at another location gives
     * instance 3.
     */
    public void addSoftwareObject(SoftwareObject so) throws ServiceException;

    /**
     * An unrecorded key gives an empty array, as for getFiles and getFolders.
     */
    public SoftwareObject[] getDependentSoftwareObjects(SoftwareObjectKey key) throws ServiceException;

    public String[] getFiles(SoftwareObjectKey key) throws ServiceException;

    public String[] getFolders(SoftwareObjectKey key) throws ServiceException;

    public ISVariable[] getGlobalPersistedVariables() throws ServiceException;

    public ISVariable[] getLocalPersistedVariables(SoftwareObjectKey key) throws ServiceException;

    public SoftwareObject getSoftwareObject(SoftwareObjectKey key) throws ServiceException;

    public SoftwareObject[] getSoftwareObjects(String uid) throws ServiceException;

    public SoftwareObject[] getSuiteProducts(SoftwareObjectKey suiteKey) throws ServiceException;

    public String getUnresolvedVPDLocation() throws ServiceException;

    public String getVpdFileName() throws ServiceException;

    /**
     * Also drops the variables held for the key, even when no object is recorded.
     */
    public void removeSoftwareObject(SoftwareObjectKey key) throws ServiceException;
}
