package com.installshield.wizard.service;

/**
 * The implementation side of a service. ServiceFactory creates the implementor a services
 * definition names, hands it the services it works for and forwards the client's calls to it.
 */
public interface ServiceImplementor {
    public WizardServices getServices();

    /**
     * ServiceFactory calls this right after construction, before any call is forwarded.
     */
    public void setServices(WizardServices services);

    /**
     * Frees what the implementor holds; called when the services shut down.
     */
    public void cleanup() throws ServiceException;
}
