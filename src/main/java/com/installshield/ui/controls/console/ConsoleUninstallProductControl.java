package com.installshield.ui.controls.console;

import com.installshield.ui.controls.swing.SwingUninstallProductControl;
import com.installshield.util.TTYDisplay;

/**
 * An uninstall product control on the console: its text, then the installed
 * product the uninstaller removes, where it is installed, and its features
 * that go with it, the lines the Swing control lists.
 */
public class ConsoleUninstallProductControl extends DefaultConsoleControl {

    public void consoleInteraction(TTYDisplay tty) {
        if (getText().length() > 0)
            tty.printLine(getText());
        // This reuses the Swing control's lines, so both interfaces list the same product,
        // location and features.
        String[] lines = SwingUninstallProductControl.getUninstallLines(getWizardServices());
        for (int i = 0; i < lines.length; i++)
            tty.printLine(lines[i]);
        tty.printLine();
    }
}
