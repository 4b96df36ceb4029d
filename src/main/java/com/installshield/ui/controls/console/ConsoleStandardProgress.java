package com.installshield.ui.controls.console;

import com.installshield.util.TTYDisplay;
import com.installshield.wizard.console.ConsoleWizardUI;

/**
 * A progress control on the console, on the panel an action shows while it
 * runs: its text, then the action's progress as the console shows it, its
 * status when it changes and a bar with the percent done.
 */
public class ConsoleStandardProgress extends DefaultConsoleControl {

    public void consoleInteraction(TTYDisplay tty) {
        if (getText().length() > 0)
            tty.printLine(getText());
        ConsoleWizardUI ui = (ConsoleWizardUI) getWizard().getUI();
        // The console UI switches to its default renderer, so the action's progress is printed
        // after this text.
        ui.setCurrentConsoleProgressRenderer(ui.getDefaultProgressRenderer());
    }
}
