package com.installshield.ui.controls.console;

import com.installshield.database.designtime.ISDatabaseDef;
import com.installshield.database.designtime.ISModalDialogDef;
import com.installshield.ui.controls.ISModalDialog;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.service.WizardServices;

/**
 * A modal dialog of the dialog database on the console: its title and
 * controls, shown while its console handler runs.
 */
public class ConsoleModalDialog extends DefaultConsoleContainer implements ISModalDialog {

    public ConsoleModalDialog(Wizard wizard, WizardServices services, ISDatabaseDef db, ISModalDialogDef def) {
        super(wizard, services, db, def);
        // The title is resolved, so $L and $V references show their values. A null title stays
        // null and no heading is printed.
        setTitle(resolveString(def.getTitle()));
    }
}
