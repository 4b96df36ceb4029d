package com.installshield.event.ui;

import com.installshield.event.ISContext;
import com.installshield.ui.controls.ISPanel;
import com.installshield.wizard.Wizard;

/**
 * The context of a panel's events: the panel shown, with its controls.
 */
public class ISDialogContext extends ISContext {
    private Wizard wizard;
    private ISPanel panel;

    public ISDialogContext(Wizard wizard, ISPanel panel) {
        // The services are taken from the panel rather than the wizard, so the panel must not be
        // null; the wizard is only stored.
        super(panel.getWizardServices());
        this.wizard = wizard;
        this.panel = panel;
    }

    public ISPanel getISPanel() {
        return panel;
    }

    public Wizard getWizard() {
        return wizard;
    }
}
