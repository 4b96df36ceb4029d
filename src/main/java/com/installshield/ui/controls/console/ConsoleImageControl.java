package com.installshield.ui.controls.console;

import com.installshield.ui.controls.ISImageControl;
import com.installshield.util.TTYDisplay;

/**
 * An image control on the console: the image cannot be shown, so only its
 * text, if any, is printed.
 */
public class ConsoleImageControl extends DefaultConsoleControl implements ISImageControl {

    public void consoleInteraction(TTYDisplay tty) {
        String text = getText();
        // Without text nothing is printed, not even the blank separator line.
        if (text.length() > 0) {
            tty.printLine(text);
            tty.printLine();
        }
    }
}
