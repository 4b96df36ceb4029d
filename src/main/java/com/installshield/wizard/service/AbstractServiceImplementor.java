package com.installshield.wizard.service;

/**
 * Base of service implementors: keeps the services the implementor works for and has nothing
 * to clean up.
 */
public abstract class AbstractServiceImplementor implements ServiceImplementor {
    /**
     * This is null until setServices runs. ServiceFactory calls it only after the constructor, so
     * a constructor must not use it.
     */
    private WizardServices services = null;

    public AbstractServiceImplementor() {
    }

    public WizardServices getServices() {
        return services;
    }

    public void setServices(WizardServices services) {
        this.services = services;
    }

    public void cleanup() throws ServiceException {
    }
}
