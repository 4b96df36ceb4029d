package com.installshield.product.service.registry;

import com.installshield.database.runtime.ISVariable;
import com.installshield.product.SoftwareObject;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.wizard.service.Service;
import com.installshield.wizard.service.ServiceException;

/**
 * The registry of installed software, shared by a wizard and its child
 * wizards: the installed software objects with their parents and
 * requirements, the files and folders they own, and persisted variables.
 */
public interface RegistryService extends Service {

    /**
     * Returns the installed instances of a UID, none as an empty array.
     */
    public SoftwareObject[] getSoftwareObjects(String uid) throws ServiceException;

    /**
     * Returns the installed software object of a key (UID, version and
     * instance), or null.
     */
    public SoftwareObject getSoftwareObject(SoftwareObjectKey key) throws ServiceException;

    /**
     * Returns the installed software objects that require the one of a key.
     */
    public SoftwareObject[] getDependentSoftwareObjects(SoftwareObjectKey key) throws ServiceException;

    /**
     * Records an installed software object (with its install location,
     * status, parents and requirements), replacing the record of the same key
     * and instance. The instance is the one recorded for the UID and version
     * at the object's install location, else one more than the newest one
     * recorded for them, else the key's own; the key is given that instance.
     */
    public void addSoftwareObject(SoftwareObject so) throws ServiceException;

    /**
     * Forgets an uninstalled software object, with its files, folders and
     * local persisted variables; a file or folder that another object owns
     * too stays recorded for that one.
     */
    public void removeSoftwareObject(SoftwareObjectKey key) throws ServiceException;

    /**
     * Records a product as installed with a suite; both are recorded.
     */
    public void addProductToSuite(SoftwareObjectKey suiteKey, SoftwareObjectKey productKey) throws ServiceException;

    /**
     * The products recorded as installed with a suite.
     */
    public SoftwareObject[] getSuiteProducts(SoftwareObjectKey suiteKey) throws ServiceException;

    /**
     * Records files (absolute paths) written for a recorded software object.
     */
    public void addFiles(SoftwareObjectKey key, String[] fileNames) throws ServiceException;

    /**
     * The files recorded for a software object.
     */
    public String[] getFiles(SoftwareObjectKey key) throws ServiceException;

    /**
     * Records folders (absolute paths) created for a recorded software
     * object.
     */
    public void addFolders(SoftwareObjectKey key, String[] folders) throws ServiceException;

    /**
     * The folders recorded for a software object.
     */
    public String[] getFolders(SoftwareObjectKey key) throws ServiceException;

    /**
     * Stores a global persisted variable, replacing the one of the same name.
     */
    public void addGlobalPersistedVariable(ISVariable variable) throws ServiceException;

    /**
     * The global persisted variables.
     */
    public ISVariable[] getGlobalPersistedVariables() throws ServiceException;

    /**
     * Keeps a local persisted variable of a software object. It is stored,
     * replacing the one of the same name, once it has a name and the object
     * is recorded: at once, when the object gets recorded, and again when the
     * service shuts down, so that later changes of the variable are stored
     * too.
     */
    public void addLocalPersistedVariable(SoftwareObjectKey key, ISVariable variable) throws ServiceException;

    /**
     * The local persisted variables stored for a software object.
     */
    public ISVariable[] getLocalPersistedVariables(SoftwareObjectKey key) throws ServiceException;

    /**
     * The location (folder) of the registry's database as configured, before
     * its macros are resolved.
     */
    public String getUnresolvedVPDLocation() throws ServiceException;

    /**
     * The file name of the registry's database.
     */
    public String getVpdFileName() throws ServiceException;
}
