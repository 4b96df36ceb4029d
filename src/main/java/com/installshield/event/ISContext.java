package com.installshield.event;

import com.installshield.wizard.service.WizardServices;

/**
 * What an event handler is handed: the services of the wizard the event
 * belongs to.
 */
public abstract class ISContext {
    /**
     * Set once by the subclass constructor; there is no setter.
     */
    private WizardServices services;

    protected ISContext(WizardServices services) {
        this.services = services;
    }

    public WizardServices getServices() {
        return services;
    }
}
