package com.installshield.ui.controls.console;

import com.installshield.database.designtime.ISDatabaseDef;
import com.installshield.database.designtime.ISFrameDef;
import com.installshield.ui.controls.ISFrame;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.service.WizardServices;

/**
 * A frame of the dialog database on the console: the heading of the panels
 * shown in it (the title of the panel shown, else its own) and its own
 * controls.
 */
public class ConsoleFrame extends DefaultConsoleContainer implements ISFrame {

    /**
     * The base constructor builds the frame's controls. Unlike a modal dialog, no title is set
     * here, so getTitle returns null.
     */
    public ConsoleFrame(Wizard wizard, WizardServices services, ISDatabaseDef db, ISFrameDef def) {
        super(wizard, services, db, def);
    }
}
