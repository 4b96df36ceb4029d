/*
 * Holds the bean, wizard and user interface that an onHelp handler receives, with the services
 * taken from the wizard.
 */
package com.installshield.event.ui;

import com.installshield.event.ISContext;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardBean;
import com.installshield.wizard.WizardUI;

/**
 * The context of a user interface's onHelp event: the bean help is asked for.
 */
public class HelpContext extends ISContext {
    private WizardBean bean;
    private Wizard wizard;
    private WizardUI ui;

    public HelpContext(WizardBean bean, Wizard wizard, WizardUI ui) {
        // The wizard must not be null, since its services, not the bean's, become the context's
        // services.
        super(wizard.getServices());
        this.bean = bean;
        this.wizard = wizard;
        this.ui = ui;
    }

    public WizardBean getWizardBean() {
        return bean;
    }

    public Wizard getWizard() {
        return wizard;
    }

    public WizardUI getWizardUI() {
        return ui;
    }
}
