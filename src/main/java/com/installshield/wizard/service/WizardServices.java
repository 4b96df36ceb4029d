package com.installshield.wizard.service;

import com.installshield.archive.index.ArchiveIndexAccessor;
import com.installshield.database.runtime.ISDatabase;
import com.installshield.util.StringResolverException;
import com.installshield.util.StringResolverMethod;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;

/**
 * What wizard beans and services see of the wizard's services: services by name, resources of
 * the wizard's archives, string resolution, logging, values shared between beans and requests
 * to the user.
 */
public interface WizardServices {

    public Service getService(String name) throws ServiceException;

    public boolean isServiceAvailable(String name) throws ServiceException;

    /**
     * Returns the names of the defined services.
     */
    public Enumeration services();

    /**
     * Returns the services of the wizard at the given home (relative to this wizard's parent
     * directory or absolute).
     */
    public WizardServices getWizardServices(String home) throws ServiceException;

    public String getId();

    public String getHome();

    public void logEvent(Object source, String eventType, Object details);

    /**
     * This declares no checked exception; resolveStringWithValidation is the variant that reports
     * failures.
     */
    public String resolveString(String source);

    public String resolveStringWithValidation(String source) throws StringResolverException;

    public void addStringResolverMethod(StringResolverMethod method);

    public ISDatabase getISDatabase() throws ServiceException;

    /**
     * Of these lookups by id, only getResource has a variant in WizardServicesImpl with a flag
     * about the global resource locations.
     */
    public URL getResource(String id) throws IOException;

    public URL getApplicationResource(String id) throws IOException;

    public URL getServiceResource(String id) throws IOException;

    public ArchiveIndexAccessor getArchiveIndexAccessor() throws ServiceException, IOException;

    /**
     * These three indexed lookups have the same names and signatures as those of
     * IndexedResourceManager.
     */
    public URL getNormalResource(int index) throws ServiceException, IOException;

    public URL getIndexedResource(int index) throws ServiceException, IOException;

    public URL getExternalResource(int index) throws ServiceException, IOException;

    public void ensureResources(String resourceName, String mediaContext) throws ServiceException;

    public void displayUserMessage(String title, String message, int type) throws ServiceException;

    public Object getUserInput(String title, String prompt, Object[] responseOptions, Object defaultResponse)
        throws ServiceException;

    public void setValue(String name, Object value);

    public Object getValue(String name);
}
