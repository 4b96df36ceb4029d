package com.installshield.event.wizard;

import com.installshield.event.ISContext;
import com.installshield.wizard.Wizard;

/**
 * The context of a wizard's own events, onBegin and onEnd.
 */
public class WizardContext extends ISContext {
    private Wizard wizard;

    public WizardContext(Wizard wizard) {
        // The services are taken from the wizard, so it must not be null.
        super(wizard.getServices());
        this.wizard = wizard;
    }

    public Wizard getWizard() {
        return wizard;
    }
}
