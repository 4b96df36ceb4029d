package com.installshield.event;

import com.installshield.wizard.Wizard;
import com.installshield.wizard.service.WizardServices;

/**
 * A user interface that event handlers can show dialogs of the dialog
 * database through.
 */
public interface EventDialogHandler {

    /**
     * Shows a panel as a dialog and waits for it; returns 1 if it was
     * cancelled, else 0.
     */
    public int displayEventDialog(String panelId, Wizard wizard, WizardServices services);

    /**
     * Shows a dialog of the database by name; the second form also gives it the wizard and its
     * services.
     */
    public void displayModalDialog(String dialogName);

    public void displayModalDialog(String dialogName, Wizard wizard, WizardServices services);

    public void destroyModalDialog();
}
