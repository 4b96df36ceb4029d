package com.installshield.wizard.service;

import com.installshield.archive.index.ArchiveIndexMapReader;

import java.io.IOException;
import java.net.URL;

/**
 * The wizard services as the engine sees them: besides the client view it sets the log, the
 * services and child services, the resource manager and the media locations, changes the
 * resource locations and shuts the services down.
 */
public interface WizardServicesImpl extends WizardServices {

    public void setWizardLog(WizardLog log);

    public void setService(String name, Service service);

    public void setWizardServices(String home, WizardServices services) throws ServiceException;

    public void setIndexedResourceManager(IndexedResourceManager manager);

    public void setArchiveIndexMapReader(ArchiveIndexMapReader reader);

    /**
     * This has the same signature as IndexedResourceManager.setMediaLocation.
     */
    public void setMediaLocation(String mediaContext, int mediaNumber, String location) throws ServiceException;

    public ServicesDefinition getServicesDefinition();

    /**
     * The flag decides whether the global resource locations of the services definition take part
     * in the lookup.
     */
    public URL getResource(String id, boolean ignoreGlobalResources) throws IOException;

    public void closeResourceArchive(String location) throws IOException;

    public void prependResourceLocation(String location);

    public void putResourceLocation(String location);

    public void removeResourceLocation(String location);

    public void shutdown();
}
