package com.installshield.event.ui;

import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardUI;

/**
 * The events of a wizard's user interface.
 */
public class UIEvent {

    /**
     * Returns the name, also used as UUID, of the onHelp event of a user
     * interface of a wizard; build and run time compute the same.
     */
    public static String getOnHelpEventUUID(Wizard wizard, WizardUI ui) {
        // For wizard id "w1" and ui name "main" this gives "w1.main.onHelp".
        return wizard.getId() + "." + ui.getName() + ".onHelp";
    }
}
