package com.installshield.ui.controls;

import com.installshield.wizard.Wizard;
import com.installshield.wizard.service.WizardServices;

/**
 * A run-time container built from a container definition of the dialog
 * database, holding controls found by their names.
 */
public interface ISContainer {

    /**
     * Returns the control of the name, or null.
     */
    public ISControl getControl(String name);

    /**
     * May hold null entries for controls not built yet.
     */
    public ISControl[] getControls();

    public String getName();

    public Wizard getWizard();

    public WizardServices getWizardServices();
}
