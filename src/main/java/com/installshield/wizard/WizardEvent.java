package com.installshield.wizard;

import java.util.EventObject;

/**
 * An event of a running wizard.
 */
public class WizardEvent extends EventObject {

    public WizardEvent(Wizard wizard) {
        super(wizard);
    }

    public Wizard getWizard() {
        // The source is always the wizard given to the constructor.
        return (Wizard) getSource();
    }
}
