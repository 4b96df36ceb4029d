package com.installshield.wizard.service;

import com.installshield.archive.index.ResourceIndexRange;

import java.io.IOException;
import java.net.URL;

/**
 * Gives out the indexed resources of the install media and remembers where each media was
 * found. One manager serves every wizard of the JVM whose index is mapped onto it.
 */
public interface IndexedResourceManager {

    /**
     * A resource can be reached by index in three ways: normal, indexed or external. Each may fail
     * with a service error or an I/O error.
     */
    public URL getNormalResource(int index) throws ServiceException, IOException;

    public URL getIndexedResource(int index) throws ServiceException, IOException;

    public URL getExternalResource(int index) throws ServiceException, IOException;

    public String getExternalResourceLocation();

    public String getExternalResourcesHome();

    public String getMediaArchiveHome();

    public String getMediaLocation(String mediaContext, int mediaNumber) throws ServiceException;

    /**
     * Locations are kept per media context and media number, and getMediaLocation reads back what
     * this sets.
     */
    public void setMediaLocation(String mediaContext, int mediaNumber, String location) throws ServiceException;

    public void queueIndexedResources(ResourceIndexRange[] ranges) throws ServiceException, IOException;

    public void clearIndexedResourceQueue();
}
