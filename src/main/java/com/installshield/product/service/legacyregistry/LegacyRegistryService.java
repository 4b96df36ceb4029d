package com.installshield.product.service.legacyregistry;

import com.installshield.product.LegacySoftwareObject;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.wizard.service.Service;
import com.installshield.wizard.service.ServiceException;

/**
 * The registry of an earlier engine generation, read only: the software
 * objects it recorded as installed, so that an install can find an earlier
 * version of its product and remove it. Service name "legacyregistryService".
 */
public interface LegacyRegistryService extends Service {

    /**
     * Reads the recorded software objects; lookups see what the last call
     * read.
     */
    public void initializeRegistry() throws ServiceException;

    /**
     * Returns the recorded software object of a UID with the highest version
     * (then instance), or null.
     */
    public LegacySoftwareObject getNewestSoftwareObject(String uid) throws ServiceException;

    /**
     * Returns the recorded software object of a key (UID, version and
     * instance), or null.
     */
    public LegacySoftwareObject getSoftwareObject(SoftwareObjectKey key) throws ServiceException;

    /**
     * Returns the full path of the uninstall archive of a recorded software
     * object, or null when it is the one its uninstaller value names.
     */
    public String getUninstallArchiveLocation(LegacySoftwareObject so) throws ServiceException;
}
