package com.installshield.wizardx.panels;

import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.console.ConsoleWizardPanelImpl;
import com.installshield.wizard.console.ConsoleWizardUI;

/**
 * The console side of a CustomDialog: the console interface shows the
 * dialog's panel from the dialog database, through the panel's console
 * events.
 */
public class CustomDialogConsoleImpl extends ConsoleWizardPanelImpl {

    public void entered(WizardBeanEvent event) {
        // The cast assumes the panel is a CustomDialog and the interface a ConsoleWizardUI. The
        // dialog is shown with its own services, not the event's.
        CustomDialog dialog = (CustomDialog) getPanel();
        ((ConsoleWizardUI) event.getUserInterface()).displayCustomDialog(dialog, event.getWizard(), dialog.getServices());
    }
}
