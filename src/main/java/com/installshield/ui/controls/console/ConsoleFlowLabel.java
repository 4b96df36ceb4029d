package com.installshield.ui.controls.console;

import com.installshield.ui.controls.ISFlowLabel;
import com.installshield.util.TTYDisplay;

/**
 * A label on the console: prints its text.
 */
public class ConsoleFlowLabel extends DefaultConsoleControl implements ISFlowLabel {

    public void consoleInteraction(TTYDisplay tty) {
        tty.printLine(getText());
        // The empty line sets the label off from the control printed after it.
        tty.printLine();
    }
}
