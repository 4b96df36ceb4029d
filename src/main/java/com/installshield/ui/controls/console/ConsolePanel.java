package com.installshield.ui.controls.console;

import com.installshield.database.designtime.ISDatabaseDef;
import com.installshield.database.designtime.ISPanelDef;
import com.installshield.ui.controls.ISFrame;
import com.installshield.ui.controls.ISPanel;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.service.WizardServices;

/**
 * A panel of the dialog database on the console: its controls, shown in the
 * console frame it belongs to.
 */
public class ConsolePanel extends DefaultConsoleContainer implements ISPanel {
    private ConsoleFrame frame;

    public ConsolePanel(Wizard wizard, WizardServices services, ISDatabaseDef db, ISPanelDef def, ConsoleFrame frame) {
        super(wizard, services, db, def);
        // The frame comes from the caller and getISFrame returns it as is. The panel never prints
        // the frame's title itself.
        this.frame = frame;
    }

    public ISFrame getISFrame() {
        return frame;
    }
}
